/*
 * Drives a remote-session connection as a chain of step objects that run one at a time on a
 * dedicated looper thread, and reports the outcome to observers through a last-error code.
 * start3() creates the thread and queues InitState. Each step before ConnectState queues the next
 * through addState when it succeeds: group lookup, handshake probe, relay lookup, password check,
 * then native connect. A failing step stays in the map, usually with an error passed to
 * updateError, so resumeStates() can run it again. The caller fills the server list, status and
 * cloud context, which the steps read and rewrite; stop() cancels the steps, quits the looper and
 * resets to STOP on a helper thread. Static helpers push tracking data and app preferences to the
 * native library as numbered options.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galsario.remote.FeatureManager;
import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatusBean;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.cloud.xml.FulongRelay;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.TaskWaiter;
import com.galsario.remote.cloud2.task.fulong.GetRelaysTask;
import com.galsario.remote.policy.FpsPolicy;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.codec.SecureStringCipher;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.StKeyManager;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.utils.TypeConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import junit.framework.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observers are told of changes only by updateError and addObserver, always with a null argument,
 * so they read getLastError() and getLastErrorMessage() rather than the update argument.
 */
public class SessionConnContext extends Observable {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Built lazily by getInstance; the constructor is public too, so objects built directly are
     * separate from this shared one.
     */
    private static SessionConnContext instance;

    /**
     * A new thread is made by each start3 and quit by stop; post() dereferences it, so nothing can
     * be queued before the first start3.
     */
    private HandlerThread looperThread;
    private MessageHandler handler;
    /**
     * Most recent code accepted by updateError, or null after resumeStates or the stop cleanup;
     * while it holds -2, updateError drops every other code except -21.
     */
    private Integer lastError;
    private String lastErrorMessage;

    /**
     * Steps are keyed by their class's simple name, so the map holds at most one step of each
     * class; put, getPendingStates and the cancel loop in stop lock the map itself.
     */
    private Map<String, ConnState> stateMap;

    public enum CONN_STATUS {
        STARTED,
        STOPPING,
        STOP
    }

    /**
     * STOP allows start3, STARTED covers a live run, and STOPPING lasts from stop() until its
     * helper thread has joined the looper; start3 reports -21 in both non-STOP states.
     */
    private CONN_STATUS status;
    /**
     * Set true by the video-shown message and reset to false by the stop cleanup; passed to each
     * new VideoListener at once.
     */
    private boolean connected;

    /**
     * Synchronized so concurrent first calls still create a single shared instance.
     */
    public static synchronized SessionConnContext getInstance() {
        if (instance == null) {
            instance = new SessionConnContext();
        }
        return instance;
    }

    /**
     * Work is dropped with a warning once the looper thread's interrupt flag is set, which stop()
     * does, so steps queued during shutdown never run.
     */
    public void post(Runnable runnable) {
        if (looperThread.isInterrupted()) {
            LOG.warn("Running looper executor had interrupted");
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Starts idle with an empty step map; the looper thread and handler exist only after start3.
     */
    public SessionConnContext() {
        stateMap = new HashMap<String, ConnState>();
        status = CONN_STATUS.STOP;
    }

    public synchronized void start3() {
        LOG.trace("+");
        // Any state other than STOP means a run is active or still being torn down; -21 gets
        // through even when lastError is -2, because updateError always accepts it.
        if (CONN_STATUS.STOP != status) {
            // ERROR_CONNECT_JAVA_BUSY
            updateError(Integer.valueOf(-21), null);
            LOG.trace("-");
            return;
        }
        status = CONN_STATUS.STARTED;
        // A fresh thread is needed for each run because a Java Thread can be started only once and
        // stop() quits the previous one.
        looperThread = new HandlerThread("Connecting");
        looperThread.start();
        handler = new MessageHandler(looperThread.getLooper());
        // The native library receives this handler, and MessageHandler processes its messages on
        // the same thread that runs the steps.
        JNILib.setHandler(handler);
        // InitState is queued rather than run here, so it executes on the looper thread and not on
        // the caller's.
        addState(new InitState());
        LOG.trace("-");
    }

    public synchronized void stop() {
        LOG.trace("");
        // A second stop, or a stop before any start3, returns here, so the cancel error and the
        // cleanup happen once per run.
        if (status == CONN_STATUS.STOP || status == CONN_STATUS.STOPPING) {
            LOG.info("already idle or in stopping");
            return;
        }
        if (looperThread != null && looperThread.isInterrupted()) {
            LOG.warn("close looper executor had interrupted");
            return;
        }
        // ERROR_CANCEL
        updateError(Integer.valueOf(-2), null);
        // lastError is now -2, so codes reported by steps failing as they are cancelled are
        // dropped by updateError; STOPPING keeps start3 and resumeStates out until the cleanup
        // thread has finished.
        status = CONN_STATUS.STOPPING;
        // quit() discards runnables that are queued but not started, and interrupt() wakes a step
        // sleeping on the looper thread, such as ConnectState's delay, and makes post() refuse new
        // work.
        looperThread.quit();
        looperThread.interrupt();
        // Cancelling and joining happen on a separate thread, so stop() returns without waiting
        // for the step that is running now.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LOG.trace("close runnable+");
                synchronized (stateMap) {
                    Iterator<Map.Entry<String, ConnState>> itr = stateMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry<String, ConnState> entry = itr.next();
                        ConnState state = entry.getValue();
                        // Each step's cancel checks its own flags: GroupState and RelayState
                        // cancel their task only while execute is in progress, and ConnectState
                        // always stops the native session.
                        state.cancel();
                    }
                }
                try {
                    // join waits until the looper thread's current step returns, and only after
                    // that are the map cleared and status set to STOP, so a new start3 cannot
                    // overlap the old thread.
                    looperThread.join();
                    stateMap.clear();
                    lastError = null;
                    lastErrorMessage = null;
                    status = CONN_STATUS.STOP;
                    connected = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LOG.trace("close runnable-");
            }
        }).start();

    }

    /**
     * True only once the stop cleanup has finished, not as soon as stop() returns.
     */
    public boolean isStopped() {
        return CONN_STATUS.STOP == status;
    }

    /**
     * Messages share the looper thread with the steps, so a message waits behind any step that is
     * still executing.
     */
    private final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Session-state changes with arg1 of -1, 0 or 1 are only logged, and other
                    // values are ignored.
                    switch (msg.arg1) {
                        case -1:
                        case 0:
                        case 1:
                            LOG.trace("native session statue changed to SESSION_ST_IDLE");
                            break;

                        default:
                            break;
                    }
                    break;
                }

                case 2: {
                    int duration = msg.arg1;
                    LOG.trace("MSG_VIDEO_SHOWUP, dration:{}", duration);
                    // onVideoShowUp has an empty body; the visible effect of this message is the
                    // connected flag and the listener call.
                    onVideoShowUp(duration);
                    notifyConnected(true);
                    break;
                }

                case 6: {
                    // arg1 and arg2 carry the display width and height; listener exceptions are
                    // swallowed so they cannot propagate out of handleMessage into the looper.
                    int nDispW = msg.arg1;
                    int nDispH = msg.arg2;
                    try {
                        if (videoListener != null) {
                            videoListener.onVideoSizeChanged(nDispW, nDispH);
                        }
                    } catch (Exception e) {
                    }
                }
                break;

                default:
                    // Unhandled codes go to Handler's default handleMessage, which does nothing.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // ********************************************************
    // ******************** updateError ***********************
    // ********************************************************
    public synchronized void updateError(Integer error, String message) {
        LOG.trace("last error:{}, error:{}({}), str:{}", lastError, error, errorCodeToString(error), message);
        // -21 is always stored and announced, even when it repeats or when lastError is -2; the ==
        // checks compare boxed references, which agree for equal values from -128 to 127 because
        // Integer.valueOf caches that range.
        if (Integer.valueOf(-21) == error) {
            lastError = error;
            lastErrorMessage = message;
            setChanged();
            notifyObservers();
        } else {
            // A repeat of the stored code is dropped, so a step that reports -94 twice without
            // resumeStates clearing lastError in between notifies observers once.
            if (lastError == error) {
                return;
            }
            // Once stop() has stored -2, other codes are logged and dropped until lastError is
            // reset, so nothing reported by a step cut short by cancel reaches observers.
            if (Integer.valueOf(-2) == lastError) {
                LOG.warn("skip error:{}, because the state had set to CANCELED", error);
            } else {
                lastError = error;
                lastErrorMessage = message;
                setChanged();
                notifyObservers();
            }
        }
    }

    public Integer getLastError() {
        return lastError;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    @Override
    public void addObserver(Observer observer) {
        // A new observer is called at once with a null argument, so it can read the current
        // lastError without waiting for the next change.
        super.addObserver(observer);
        if (observer != null) {
            setChanged();
            observer.update(this, null);
        }
    }

    /**
     * A null code maps to ERROR_NONE, and any unlisted code, including the 0 that ConnectState
     * reports on success, maps to ERROR_UNKNOWN; within this class the text only feeds the log.
     */
    public static String errorCodeToString(Integer error) {
        String str = "ERROR_NONE";
        if (error != null) {
            switch (error) {
                case 1: {
                    str = "ACK_AUTH_REJECT";
                }
                break;

                case 2: {
                    str = "ACK_AUTH_BUSY";
                }
                break;

                case -72: {
                    str = "ERROR_NOT_ALLOWED";
                }
                break;

                case 13: {
                    str = "ACK_AUTH_WRONG_PSC";
                }
                break;

                case 12: {
                    str = "ACK_AUTH_WRONG_OSC";
                }
                break;

                case 3: {
                    str = "ACK_AUTH_FEAT_NOT_SUPPORT";
                }
                break;

                case 23: {
                    str = "ACK_AUTH_HELLO_REJECT";
                }
                break;

                case -20: {
                    str = "ERROR_CONNECT_INVALID_TOKEN";
                }
                break;

                case -21: {
                    str = "ERROR_CONNECT_JAVA_BUSY";
                }
                break;

                case -2: {
                    str = "ERROR_CANCEL";
                }
                break;

                case -95: {
                    str = "ERROR_NEED_RELAY";
                }
                break;

                case -1: {
                    str = "ERROR_CONNECT_NATIVE_FAILED";
                }
                break;

                case -90: {
                    str = "ERROR_CONNECT_JAVA_FAILED";
                }
                break;

                case -91: {
                    str = "ERROR_HANDSHAKE_FAILED";
                }
                break;

                case -94: {
                    str = "ERROR_EMPTY_PWD";
                }
                break;

                case -93: {
                    str = "ERROR_BAD_PWD";
                }
                break;

                case -96: {
                    str = "ERROR_BE_BASE_AUTH_FAILED";
                }
                break;

                case -71: {
                    str = "ERROR_NEED_OSC";
                }
                break;

                case -70: {
                    str = "ERROR_NEED_REFRESH";
                }
                break;

                case -98: {
                    str = "ERROR_STREAMER_NOT_SUPPORT";
                }
                break;

                default: {
                    str = "ERROR_UNKNOWN";
                }
                break;
            }
        }

        return str;
    }

    // **********************************************************************************
    // ***************************** Native Session Connect *****************************
    // **********************************************************************************
    public void resumeStates() {
        // Resuming needs a live run; the stored error is cleared so that a step failing the same
        // way again notifies observers again.
        if (status == CONN_STATUS.STOP || status == CONN_STATUS.STOPPING) {
            LOG.info("already idle or in stopping");
            return;
        }
        lastError = null;
        lastErrorMessage = null;
        // The pending list is built on the looper thread, so it reflects every step that ended
        // before this runnable started.
        post(new Runnable() {
            @Override
            public void run() {
                // Pending means the step returned without finishing, that is, it failed; a step
                // still waiting on a callback, like RelayState, has running false and is skipped.
                List<ConnState> pendings = getPendingStates();
                if (pendings != null) {
                    Iterator<ConnState> itr = pendings.iterator();
                    while (itr.hasNext()) {
                        ConnState state = itr.next();
                        state.execute(SessionConnContext.this);
                    }
                }
            }
        });
    }

    /**
     * Steps are queued and never run on the caller's thread. If a step of the same class is
     * already in the map, the new object is discarded: the existing one runs again only if it had
     * failed, and otherwise nothing happens, so a second PasswordCheckState after one that passed
     * is ignored.
     */
    public void addState(final ConnState state) {
        // junit's Assert throws AssertionFailedError on the caller's thread if the step is null.
        Assert.assertNotNull(state);
        post(new Runnable() {
            @Override
            public void run() {
                final String name = state.getClass().getSimpleName();
                if (stateMap.containsKey(name)) {
                    LOG.warn("already contain such ConnState:{}", name);
                    ConnState existed = stateMap.get(name);
                    if (!existed.isFinished() && existed.isRunning()) {
                        // resume
                        existed.execute(SessionConnContext.this);
                    }
                } else {
                    synchronized (stateMap) {
                        stateMap.put(name, state);
                    }
                    state.execute(SessionConnContext.this);
                }
            }
        });
    }

    /**
     * Returns null rather than an empty list when nothing is pending; the list is built under the
     * map lock, so callers can iterate it while steps are being added.
     */
    public List<ConnState> getPendingStates() {
        List<ConnState> pendings = null;
        synchronized (stateMap) {
            Set<Map.Entry<String, ConnState>> set = stateMap.entrySet();
            Iterator<Map.Entry<String, ConnState>> itr = set.iterator();
            while (itr.hasNext()) {
                Map.Entry<String, ConnState> entry = itr.next();
                ConnState state = entry.getValue();
                if (!state.isFinished() && state.isRunning()) {
                    if (pendings == null) {
                        pendings = new ArrayList<ConnState>();
                    }
                    pendings.add(state);
                }
            }
        }
        return pendings;
    }

    /**
     * Base for the connection steps. Each execute sets running false on entry and running true
     * when it returns with an outcome, with finished true only on success; RelayState sets both
     * from its task callback instead. So running true with finished false marks a failed step that
     * resumeStates runs again, and running false marks one in progress or not yet run, which is
     * when cancel acts.
     */
    private abstract static class ConnState {
        private boolean finished;
        private boolean running;
        /**
         * Milliseconds the step took; only GroupState, HandshakeState, RelayState and ConnectState
         * set it, so it stays 0 for the others.
         */
        private long elapsed;

        protected void setFinished(boolean finished) {
            this.finished = finished;
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isRunning() {
            return running;
        }

        protected void setRunning(boolean running) {
            this.running = running;
        }

        protected void setElapsed(long elapsed) {
            this.elapsed = elapsed;
        }

        public long getElapsed() {
            return elapsed;
        }

        public abstract void execute(SessionConnContext context);

        public abstract void cancel();
    }

    /**
     * Requires the native session state to be -1; otherwise it reports -21. A null or empty server
     * list reports -90, because firstServer() throws for both. On success it picks the next step:
     * a group goes to GroupState, a required handshake to HandshakeState. Otherwise the lowest
     * work-type server becomes the target, and work type 2 or isSteProduct() goes through
     * RelayState before PasswordCheckState. A shared first server takes the same steps.
     */
    private static class InitState extends ConnState {
        @Override
        public void execute(SessionConnContext context) {
            LOG.trace("");
            this.setRunning(false);

            if (-1 == JNILib.nativeGetSessionST()) {
                // setNativeSessionFlag(true) writes 0 to native option -1 before the server list
                // is checked.
                setNativeSessionFlag(true);

                try {
                    if (firstServer(context.getServerList()) == null) {
                        context.updateError(Integer.valueOf(-90), null);
                        LOG.warn("failed, no peer to connect");
                        this.setFinished(false);
                        this.setRunning(true);
                        return;
                    }
                } catch (NullPointerException e) {
                    context.updateError(Integer.valueOf(-90), null);
                    LOG.warn("failed, no peer to connect");
                    this.setFinished(false);
                    this.setRunning(true);
                    return;
                }
            } else {
                context.updateError(Integer.valueOf(-21), null);
                this.setFinished(false);
                this.setRunning(true);
                return;
            }

            this.setFinished(true);
            this.setRunning(true);
            // This second firstServer call cannot throw, because the same list was checked
            // non-empty above on this thread.
            final ServerBean init_server = firstServer(context.getServerList());
            if (init_server.isGroup()) {
                // group
                context.addState(new GroupState());
            } else if (context.getServerStatus() != null && context.getServerStatus().bHandshakeRequired) {
                context.addState(new HandshakeState());
            } else {
                // The target is the lowest work-type server, but the relay test below reads the
                // first server's work type, and the two can differ when the list mixes work types.
                ServerBean selectedServerBean = selectServerByWorkType(context.getServerList());
                context.setServerBean(selectedServerBean);
                if (2 != init_server.getMacWorkType()
                        && !ProductPolicy.resolver.isSteProduct()) {
                    context.addState(new PasswordCheckState());
                } else {
                    context.addState(new RelayState());
                }
            }
        }

        @Override
        public void cancel() {
            ;
        }
    }

    /**
     * Blocks the looper thread in await() until the group lookup returns or cancel() cancels it. A
     * result whose taskId is not 100 ends the step as failed without reporting an error. Status
     * 1 with a non-empty list replaces the server list with the group's members, status 2 reports
     * -96, and anything else reports -90.
     */
    private static class GroupState extends ConnState {
        private TaskWaiter groupTask;

        @Override
        public void execute(SessionConnContext context) {
            LOG.trace("");
            this.setRunning(false);
            long startTime = System.currentTimeMillis();
            ServerBean gBean = firstServer(context.getServerList());
            // The cast needs the first server to be a GroupBean; InitState queues this step only
            // when that server reports isGroup().
            CloudAccessTask task = context.getFulongContext().newTask(100, ((GroupBean) gBean).getGid());
            groupTask = new TaskWaiter(task);
            // While this waits, the looper thread is held, so handler messages and queued
            // runnables, including resumeStates, wait until the lookup ends.
            CloudAccessTask.TaskResult result = groupTask.await();
            boolean isSuccess = false;
            if (result == null) {
                context.updateError(Integer.valueOf(-90), null);
            } else if (100 == result.taskId) {
                switch (result.status) {
                    case 1: {
                        if (result.bundle == null) {
                            LOG.warn("bad xml to connect");
                            context.updateError(Integer.valueOf(-90), null);
                        } else {
                            List<ServerBean> serverList = (List<ServerBean>) result.bundle.getSerializable("BUNDLE_KEY_SEVERS");
                            if (serverList != null && serverList.size() > 0) {
                                // Group credentials are copied onto the members before the list is
                                // swapped in, because later steps read passwords and OS accounts
                                // from the chosen member.
                                copyCredentials(serverList, gBean);
                                context.setServerList(serverList);
                                isSuccess = true;
                                if (context.getServerStatus() != null) {
                                    // Setting the flag sends the new members through
                                    // HandshakeState below; with no status bean the code falls
                                    // back to picking a member by work type.
                                    context.getServerStatus().bHandshakeRequired = true;
                                }
                            } else {
                                LOG.warn("no peer to connect");
                                context.updateError(Integer.valueOf(-90), null);
                            }
                        }
                    }
                    break;

                    case 2: {
                        context.updateError(Integer.valueOf(-96), null);
                    }
                    break;

                    default:
                        context.updateError(Integer.valueOf(-90), null);
                        break;
                }
            }

            this.setElapsed(System.currentTimeMillis() - startTime);

            if (isSuccess) {
                this.setFinished(true);
                this.setRunning(true);
                if (context.getServerStatus() != null && context.getServerStatus().bHandshakeRequired) {
                    context.addState(new HandshakeState());
                } else {
                    ServerBean selectedServerBean = selectServerByWorkType(context.getServerList());
                    context.setServerBean(selectedServerBean);
                    // Unlike InitState, the relay test here reads the work type of the server that
                    // was actually selected.
                    if (2 != selectedServerBean.getMacWorkType()
                            && !ProductPolicy.resolver.isSteProduct()) {
                        context.addState(new PasswordCheckState());
                    } else {
                        context.addState(new RelayState());
                    }
                }
            } else {
                this.setFinished(false);
                this.setRunning(true);
            }
        }

        @Override
        public void cancel() {
            LOG.trace("+");

            // The task is cancelled only while execute is still in progress, which is while await
            // holds the looper thread.
            if (!this.isRunning() && groupTask != null) {
                groupTask.cancel();
            }

            LOG.trace("-");
        }
    }

    /**
     * Probes the candidate servers and adopts the entry picked by pickHandshakeServer as the
     * target; a null pick reports -91 and leaves the step for resumeStates. Work type 2 or an Ste
     * product then goes through RelayState before PasswordCheckState.
     */
    private static class HandshakeState extends ConnState {
        @Override
        public void execute(SessionConnContext context) {
            LOG.trace("");
            this.setRunning(false);
            long startTime = System.currentTimeMillis();
            ServerBean oBean = pickHandshakeServer(context.getServerList());
            this.setElapsed(System.currentTimeMillis() - startTime);
            if (oBean != null) {
                this.setFinished(true);
                this.setRunning(true);
                context.setServerBean(oBean);
                if (2 == oBean.getMacWorkType()
                        || ProductPolicy.resolver.isSteProduct()) {
                    context.addState(new RelayState());
                } else {
                    context.addState(new PasswordCheckState());
                }
            } else {
                LOG.warn("handshake failed");
                context.updateError(Integer.valueOf(-91), null);
                this.setFinished(false);
                this.setRunning(true);
            }
        }

        @Override
        public void cancel() {
            LOG.trace("isIdle:{}", this.isRunning());
            // The native handshake is closed and re-initialised only while execute is still in
            // progress.
            if (!this.isRunning()) {
                JNILib.nativeHandshakeClose();
                JNILib.nativeHandshakeInit();
            }
        }
    }

    /**
     * Looks up relay data for the chosen server through a cloud task and finishes in the task
     * callback rather than in execute, so after execute returns the step still counts as in
     * progress until onResult runs.
     */
    private static class RelayState extends ConnState {
        private CloudAccessTask relayTask;
        /**
         * Kept in a field because the callback computes the elapsed time after execute has
         * returned.
         */
        private long startTime;

        @Override
        public void execute(SessionConnContext context) {
            LOG.trace("");
            startTime = System.currentTimeMillis();
            this.setRunning(false);
            ServerBean serverBean = context.getServerBean();
            if (serverBean == null) {
                context.updateError(Integer.valueOf(-90), null);
                this.setFinished(false);
                this.setRunning(true);
            } else {
                // The relay key is cleared first, so a retry never carries a key from an earlier
                // lookup; only a successful relay entry sets it again.
                serverBean.setMacRelayKey("");
                // For products other than Ste, ensureRelayReady starts the feature task and
                // requires anywhere access; without it the step ends with -95.
                if (ProductPolicy.resolver.isSteProduct() || ensureRelayReady(context.getFulongContext())) {
                    requestRelay(context);
                } else {
                    context.updateError(Integer.valueOf(-95), null);
                    this.setFinished(false);
                    this.setRunning(true);
                }
            }
        }

        @Override
        public void cancel() {
            LOG.trace("+");

            // The task is cancelled only while the step waits for its callback, since running
            // stays false until then.
            if (!this.isRunning() && relayTask != null) {
                relayTask.cancel();
            }

            LOG.trace("-");
        }

        private boolean ensureRelayReady(FulongContext context) {
            FeatureManager.getInstance().ensureTaskStarted();
            return FeatureManager.getInstance().hasAnywhereAccess();
        }

        private void requestRelay(final SessionConnContext context) {
            final ServerBean serverBean = context.getServerBean();
            // Task 4 is created with the server's uid; the callback casts it to GetRelaysTask to
            // read the result.
            relayTask = context.getFulongContext().newTask(4, serverBean.getMacUid());
            // This code does not choose the thread that calls onResult; the next step is still
            // queued through addState, which posts to the looper thread.
            relayTask.addStatusListener(new CloudAccessTask.CaTaskStatusListener() {
                @Override
                public void onResult(CloudAccessTask task, CloudAccessTask.TaskResult result) {
                    boolean isSuccess = false;
                    if (result != null) {
                        switch (result.status) {
                            case 1: {
                                GetRelaysTask relayTask = (GetRelaysTask) task;
                                FulongRelays relays = relayTask.getRelays();
                                if (relays != null) {
                                    final String connectPWD = relays.getConnectPWD();
                                    // For Ste products the connect password is stored even when
                                    // empty; ConnectState builds the hello key from it only when
                                    // it is non-empty.
                                    if (ProductPolicy.resolver.isSteProduct()) {
                                        serverBean.setMacRSAConnectPwd(connectPWD);
                                    }

                                    // Only work type 2 servers take an address and keys from the
                                    // relay list, and only the first relay entry is used.
                                    if (2 == serverBean.getMacWorkType()) {
                                        List<FulongRelay> fulongRelays = relays.getRelayList();
                                        FulongRelay fulongRelay = null;
                                        if (fulongRelays != null && fulongRelays.size() > 0) {
                                            fulongRelay = fulongRelays.get(0);
                                        }
                                        if (fulongRelay != null) {
                                            // An Ste product keeps its own address when the relay
                                            // asks for the API address; in every other case the
                                            // server gets the relay's IP and port, then
                                            // updateMacIP is called.
                                            if (!ProductPolicy.resolver.isSteProduct() || !fulongRelay.useAPIAddr()) {
                                                serverBean.setMacAddr(fulongRelay.getIPAddr());
                                                serverBean.setMacPort(fulongRelay.getPort());
                                                serverBean.updateMacIP();
                                            }

                                            serverBean.setMacRelayKey(fulongRelay.getSrcKey());

                                            // The group key comes from the relay only for group
                                            // servers with a non-empty value; a conversion failure
                                            // is printed, the previous group key stays, and the
                                            // step still succeeds.
                                            if (!TextUtils.isEmpty(fulongRelay.getSrsKey()) && serverBean.isGroup()) {
                                                try {
                                                    serverBean.setMacGroupKey(TypeConversion.toBytes(fulongRelay.getSrsKey()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            LOG.warn("NO RELAY INFO");
                                        }
                                    }
                                    // Success needs only a relays object, so a work type 2 server
                                    // with no relay entry still moves on.
                                    isSuccess = true;
                                } else {
                                    context.updateError(Integer.valueOf(-90), null);
                                }
                            }
                            break;

                            case 2: {
                                context.updateError(Integer.valueOf(-96), null);
                            }
                            break;

                            default: {
                                context.updateError(Integer.valueOf(-90), null);
                            }
                            break;
                        }
                    } else {
                        context.updateError(Integer.valueOf(-90), null);
                    }

                    RelayState.this.setElapsed(System.currentTimeMillis() - startTime);

                    // A successful lookup always leads to PasswordCheckState; a failure leaves
                    // this step pending for resumeStates.
                    if (isSuccess) {
                        RelayState.this.setFinished(true);
                        RelayState.this.setRunning(true);
                        context.addState(new PasswordCheckState());
                    } else {
                        RelayState.this.setFinished(false);
                        RelayState.this.setRunning(true);
                    }

                }

                @Override
                public void onFinished(CloudAccessTask task) {
                }
            });

            relayTask.start();
        }
    }

    /**
     * Checks that the chosen server holds the credentials its flags ask for before connecting. The
     * checks are exclusive and tried in the order OSC, security, password, so a server that needs
     * OSC is never checked for a password here.
     */
    private static class PasswordCheckState extends ConnState {
        @Override
        public void execute(SessionConnContext context) {
            LOG.trace("");
            this.setRunning(false);

            // An earlier step must have called setServerBean; the bean is read here without a null
            // check.
            ServerBean serverBean = context.getServerBean();
            boolean conditionMet = false;
            if (serverBean.isOscRequired()) {
                // OSC needs an OS account or a domain, plus an OS password; for example, a domain
                // with an empty OS password fails with -71.
                if ((!TextUtils.isEmpty(serverBean.getMacOsAcct()) || !TextUtils.isEmpty(serverBean.getMacOsDomain()))
                        && !TextUtils.isEmpty(serverBean.getMacOsPwd())) {
                    conditionMet = true;
                } else {
                    context.updateError(Integer.valueOf(-71), null);
                    conditionMet = false;
                }
            } else if (serverBean.isSeurityRequired()) {
                if (!TextUtils.isEmpty(serverBean.getMacPwd())) {
                    conditionMet = true;
                } else {
                    context.updateError(Integer.valueOf(-94), null);
                    conditionMet = false;
                }
            } else if (serverBean.isPWDRequired()) {
                if (!TextUtils.isEmpty(serverBean.getMacPwd())) {
                    // Only Ste product groups compare the password with the account's login
                    // password, where a mismatch gives -93; an empty password gives -94 in both
                    // password branches.
                    if (ProductPolicy.resolver.isSteProduct()) {
                        if (serverBean.isGroup()) {
                            // A group password must match the account's login password
                            if (context.getFulongContext().getPassword().equals(serverBean.getMacPwd())) {
                                conditionMet = true;
                            } else {
                                context.updateError(Integer.valueOf(-93), null);
                                conditionMet = false;
                            }
                        } else {
                            conditionMet = true;

                        }
                    } else {
                        conditionMet = true;
                    }
                } else {
                    context.updateError(Integer.valueOf(-94), null);
                    conditionMet = false;
                }
            } else {
                conditionMet = true;
            }

            // Passing queues ConnectState; failing leaves this step pending, so resumeStates can
            // check again once the credentials are filled in.
            if (conditionMet) {
                this.setFinished(true);
                this.setRunning(true);
                context.addState(new ConnectState());
            } else {
                this.setFinished(false);
                this.setRunning(true);
            }
        }

        @Override
        public void cancel() {
            ;
        }
    }

    /**
     * Builds the authentication keys and calls the native connect synchronously on the looper
     * thread; its result code always goes to updateError, so a success is announced as code 0.
     */
    private static class ConnectState extends ConnState {
        @Override
        public void execute(SessionConnContext context) {
            LOG.trace("");
            long startTime = System.currentTimeMillis();
            this.setRunning(false);
            ServerBean serverBean = context.getServerBean();
            ServerStatusBean serverStatusBean = context.getServerStatus();
            ServerInfoBean serverInfo = new ServerInfoBean();

            String username = context.getFulongContext().getUsername();
            String loginPwd = context.getFulongContext().getPassword();
            String pwdSaltValue = serverBean.getMacPwd();
            // The auth key combines the server, the cloud username, the login password and the
            // server password as salt; the RSA hello key below uses the same factory with the
            // relay's connect password in place of the login password.
            byte[] authKey = StKeyManager.sha1AuthFactory.createAuthKey(serverBean,
                    username, loginPwd, pwdSaltValue);
            serverBean.setMacAuthKey(authKey);
            serverBean.calculateWidthAndHeight();

            if (serverStatusBean != null && serverStatusBean.bNeedDelay) {
                try {
                    // The 4-second wait is a sleep on the looper thread; stop() interrupts that
                    // thread, which ends the wait, restores the interrupt flag and fails the step.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    this.setFinished(false);
                    this.setRunning(true);
                    return;
                }
            }

            // The resolution setting decides the client-native flag passed to the native connect.
            boolean bClientNative = serverBean.getMacResolution().equals("client_native");

            if (ProductPolicy.resolver.isSteProduct()) {
                byte[] helloAuthKey = authKey;
                // Hello key for Ste products: the relay's group key for groups, a key built from
                // the RSA connect password when RelayState stored one, and otherwise the normal
                // auth key.
                if (serverBean.isGroup()) {
                    helloAuthKey = serverBean.getMacGroupKey();
                } else {
                    String rsaNouce = serverBean.getMacRSAConnectPwd();
                    if (!TextUtils.isEmpty(rsaNouce)) {
                        LOG.info("RSA connect mode");
                        helloAuthKey = StKeyManager.sha1AuthFactory.createAuthKey(serverBean,
                                username, rsaNouce, pwdSaltValue);
                    }
                }
                serverBean.setMacSCUUID(context.getFulongContext().getSessionId());
                serverBean.setMacHelloKey(helloAuthKey);
            }

            // nativeConnectToServer fills serverInfo and returns the auth result, which is stored
            // in serverInfo and reported as the error code; 0 is the only success value.
            serverInfo.mAuthResult = JNILib.nativeConnectToServer(serverBean,
                    bClientNative,
                    serverInfo);

            context.setServerInfo(serverInfo);
            boolean isSuccess = false;
            int authResult = serverInfo.mAuthResult;
            switch (serverInfo.mAuthResult) {
                case 0:
                    isSuccess = true;
                    break;
                default:
                    break;
            }

            this.setElapsed(System.currentTimeMillis() - startTime);

            context.updateError(authResult, null);

            if (isSuccess) {
                this.setFinished(true);
                this.setRunning(true);
            } else {
                this.setFinished(false);
                this.setRunning(true);
            }
        }

        @Override
        public void cancel() {
            LOG.trace("+");
            // Unlike the other steps, cancel stops the native session whether or not execute is
            // still in progress.
            JNILib.nativeSessionStop();
            LOG.trace("-");
        }
    }

    // **********************************************************************************
    // **************************************** Others **********************************
    // **********************************************************************************
    private ServerBean serverBean = null;
    /**
     * The caller sets this list before start3, and GroupState replaces it with the group's member
     * servers.
     */
    private List<ServerBean> serverList = null;
    /**
     * May be null; when set, bHandshakeRequired sends the run through HandshakeState and
     * bNeedDelay adds ConnectState's 4-second pause.
     */
    private ServerStatusBean serverStatus = null;
    /**
     * GroupState, RelayState, PasswordCheckState and ConnectState read this without a null check,
     * so it must be set before start3.
     */
    private FulongContext fulongContext = null;
    /**
     * Written by ConnectState with the output of the native connect.
     */
    private ServerInfoBean serverInfo = null;

    public ServerBean getServerBean() {
        return serverBean;
    }

    public List<ServerBean> getServerList() {
        return serverList;
    }

    public ServerStatusBean getServerStatus() {
        return serverStatus;
    }

    public FulongContext getFulongContext() {
        return fulongContext;
    }

    public ServerInfoBean getServerInfo() {
        return serverInfo;
    }

    public void setServerBean(ServerBean serverBean) {
        this.serverBean = serverBean;
    }

    public void setServerList(List<ServerBean> serverList) {
        this.serverList = serverList;
    }

    public void setServerStatus(ServerStatusBean serverStatus2) {
        this.serverStatus = serverStatus2;
    }

    public void setFulongContext(FulongContext fulongContext) {
        this.fulongContext = fulongContext;
    }

    public void setServerInfo(ServerInfoBean serverInfo) {
        this.serverInfo = serverInfo;
    }

    // *****************************************************
    // ************ MSG_VIDEO_SHOWUP **********************
    // *****************************************************
    private void onVideoShowUp(int duration) {
    }

    // **********************************************************************************
    // **************************************** VideoListener ***************************
    // **********************************************************************************
    private VideoListener videoListener;

    /**
     * A listener set late still learns the connection state, because it is called with the stored
     * flag at once; exceptions it throws are swallowed.
     */
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
        if (videoListener != null) {
            try {
                this.videoListener.onConnectionChanged(this.connected);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called only with true, from the video-shown message; the stop cleanup resets the field
     * directly without calling the listener.
     */
    private void notifyConnected(boolean connected) {
        this.connected = connected;
        try {
            if (videoListener != null) {
                this.videoListener.onConnectionChanged(this.connected);
            }
        } catch (Exception e) {
        }
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height);

        void onConnectionChanged(boolean connected);
    }

    /**
     * Picks the server with the smallest work type and keeps the earliest one on ties, because the
     * comparison is strict; for work types [2, 1, 1] it returns the second entry. A null or empty
     * list gives null.
     */
    private static final ServerBean selectServerByWorkType(List<ServerBean> serverList) {
        ServerBean serverBean = null;

        if (serverList != null && serverList.size() > 0) {
            for (ServerBean server : serverList) {
                if (serverBean == null || server.getMacWorkType() < serverBean.getMacWorkType()) {
                    serverBean = server;
                }
            }
        }

        return serverBean;
    }

    /**
     * Copies the array into a list so the same lowest-work-type rule picks among the handshake
     * responders.
     */
    private static final ServerBean selectServer(ServerBean[] bSortArray) {
        return selectServerByWorkType(new ArrayList<ServerBean>(Arrays.asList(bSortArray)));
    }

    /**
     * A null or empty list throws NullPointerException instead of returning null; InitState
     * catches it to report -90, while GroupState calls it after InitState has already checked the
     * same list.
     */
    private static final ServerBean firstServer(List<ServerBean> serverList) {
        ServerBean oBean = null;

        if (serverList != null && serverList.size() > 0) {
            oBean = serverList.get(0);
        }

        if (oBean == null) {
            throw new NullPointerException("empty server list");
        }

        return oBean;
    }

    /**
     * true writes 0 and false writes 1 to native option -1.
     */
    private static void setNativeSessionFlag(Boolean bSessionST) {
        JNILib.nativeSetOption(-1, bSessionST ? 0 : 1);
    }

    /**
     * Copies the group's credentials and session settings to every station in the list.
     */
    private static void copyCredentials(List<ServerBean> serverList, ServerBean groupBean) {
        LOG.debug("STSessionConnectThread::updateSessionServerList");
        Assert.assertNotNull(serverList);
        Assert.assertNotNull(groupBean);

        Iterator<ServerBean> itr = serverList.iterator();
        while (itr.hasNext()) {
            ServerBean it = itr.next();
            it.setMacPwd(groupBean.getMacPwd());
            it.setMacResolution(groupBean.getMacResolution());
            it.setMacSessionTouchMode(groupBean.getMacSessionTouchMode());
            it.setMacOsAcct(groupBean.getMacOsAcct());
            it.setMacOsPwd(groupBean.getMacOsPwd());
            it.setMacOsDomain(groupBean.getMacOsDomain());
            it.setMacPersonalCode(groupBean.getMacPersonalCode());
            it.setSharedCredential(groupBean.getSharedCredential());
            it.setIsShared(groupBean.isShared());
        }
    }

    /**
     * Probes the entries with liteHandshake, picks the lowest work type among the servers that
     * answered, and returns the matching input entry (same uid, IP and port) after copying the
     * probe's force-auth, LAN SSL and work type onto it and marking it online. Returns null if
     * nothing answered or no entry matches; an empty list fails the assertion.
     */
    private static final ServerBean pickHandshakeServer(List<ServerBean> entries) {
        ServerBean oBean = null;
        Assert.assertNotNull(entries);
        Assert.assertTrue(entries.size() > 0);
        LOG.debug("+ <Count:{}>", entries.size());

        for (ServerBean e : entries) {
            LOG.debug("[ " + e.getMacIP() + " : " + e.getMacPort() + " ]");
        }

        ServerBean[] bSortedList = ServerListProbe.liteHandshake(entries, 5, false);
        if (bSortedList != null) {
            for (int i = 0; i < bSortedList.length; i++) {
                LOG.debug("[ " + bSortedList[i].getMacIP() + " : " + bSortedList[i].getMacPort() + " ] - Ok");
            }
        }

        if (bSortedList != null) {
            ServerBean bSort = selectServer(bSortedList);
            Iterator<ServerBean> itr = entries.iterator();
            while (itr.hasNext()) {
                ServerBean it = itr.next();
                // The returned bean is the caller's own entry, so credentials already copied onto
                // the list, as GroupState does, travel with it.
                if (it.isSameUid(bSort)) {
                    if (it.isSameIp(bSort) && it.isSamePort(bSort)) {
                        oBean = it;
                        oBean.setMacForceAuth(bSort.getMacForceAuth());
                        oBean.setMacIsLanSSL(bSort.getMacIsLanSSL());
                        oBean.setMacWorkType(bSort.getMacWorkType());
                        oBean.setMacOnline(true);
                        break;
                    }
                }
            }
        }

        LOG.debug("<Count:{}> <Size:{}>", entries.size(), (bSortedList != null ? bSortedList.length : 0));
        LOG.debug("- ret:{}", oBean == null ? oBean : oBean.toLessString());

        return oBean;
    }

    /**
     * Sends ten tracking fields to the native library, among them the device id, package name,
     * cloud username and app version name, which stays empty if the package lookup fails.
     */
    public static void initTracking(Context context) {
        FulongContext fc = FulongContext.getInstance(context);
        String appVer = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String[] param = new String[]{
                SystemInfo.getUniqueId(context), /* DeviceId */
                context.getPackageName(),
                appVer, /* Version */
                String.valueOf(2),
                "0000000000000000",
                "",
                "",
                "",
                fc.getUsername(),
                ""
        };
        JNILib.nativeInitTrackingParam(param);
    }

    /**
     * Pushes user preferences and product policy into native options; settings behind a Common
     * feature flag are skipped entirely when that flag is off.
     */
    public static void applyNativeOptions(Context context) {
        AppPreferences userPref = new AppPreferences(context);

        if (Common.isFeatureIOn()) {
            JNILib.nativeSetOption(12, userPref
                    .getNetworkDegradation() ? 1 : 0);
        }

        if (Common.isFeatureLOn()) {
            // Proxy
            String proxyHost = android.net.Proxy.getDefaultHost();
            if (!TextUtils.isEmpty(proxyHost)) {
                String name = userPref.getProxyName();
                String pwd = userPref.getProxyPwd();
                // Stays null when no password is stored or decryption throws, and string
                // concatenation then writes it as the text null.
                String pwdString = null;
                if (!TextUtils.isEmpty(pwd)) {
                    try {
                        pwdString = SecureStringCipher.getInstance(context
                                .getApplicationContext()).decrypt(pwd);
                    } catch (Exception e) {
                        LOG.error("e:" + e.toString());
                    }
                }

                String address = android.net.Proxy.getDefaultHost();
                if ("localhost".equalsIgnoreCase(address)) {
                    address = "127.0.0.1";
                }
                String paramString = "HOST=" + address + ":PORT="
                        + android.net.Proxy.getDefaultPort() + ":NAME=" + name
                        + ":PASSWD=" + pwdString;
                JNILib.nativeSetOptionValue(16, paramString);
            } else {
                JNILib.nativeSetOption(16,
                        1);
            }
        }

        JNILib.nativeSetOption(20, 1);

        // Policy Resolver.
        int eType = Common.getProductType().ordinal();
        // The native policy receives the product type's enum ordinal, so reordering that enum
        // changes the value sent.
        JNILib.nativeSetPolicy(eType);

        FulongContext fulongContext = FulongContext.getInstance(context);
        JNILib.nativeSetOption(24, fulongContext.sslProbe ? 1 : 0);

        // Frame rate: the policy value, capped by the Fulong option value when both are set
        if (ProductPolicy.resolver.isSteProduct()) {
            // The cast requires the Ste product's policy object to be an FpsPolicy.
            FpsPolicy fpsPolicy = (FpsPolicy) ProductPolicy.resolver.getPolicy();
            final FulongOptions opt = fulongContext.getOptions();
            // A missing options object counts as 30 fps.
            final int optFps = (opt == null) ? 30 : opt.getFps();
            final int policyFps = fpsPolicy.getFps();

            // Worked cases: policy 60 with option 30 gives 30, policy 0 with option 24 gives 24,
            // and policy 0 with option 0 falls back to 30; options 3 and 4 always get the same
            // value.
            if (policyFps > 0) {
                int finalFps = policyFps;
                if (optFps > 0) {
                    finalFps = Math.min(optFps, policyFps);
                }
                LOG.debug("Set fps from Policy Control - policyFPS=" + policyFps + ", optionFPS=" + optFps
                        + ", finalFPS=" + finalFps);
                JNILib.nativeSetOption(3, finalFps);
                JNILib.nativeSetOption(4, finalFps);
            } else if (optFps > 0) {
                LOG.debug("-- Set fps from optionFPS - optionFPS=" + optFps);
                JNILib.nativeSetOption(3, optFps);
                JNILib.nativeSetOption(4, optFps);
            } else {
                JNILib.nativeSetOption(3, 30);
                JNILib.nativeSetOption(4, 30);
            }
        } else {
            JNILib.nativeSetOption(3, 30);
            JNILib.nativeSetOption(4, 30);
        }
        SessionContext.setCompatibleMode(userPref.getCompatibleMode());
        JNILib.nativeSetOption(22,
                userPref.getLowLatencyAudioSupport() ? 1 : 0);
    }
}
