/*
 * Keeps a map of server list items keyed by server UID and refreshes it from up to three probe
 * sources: a scan of the device's site-local addresses, a handshake with stored IP/port pairs, and
 * a cloud query for the account's registered servers. startProbe stamps a ProbeRequest with one
 * bit per active source. Worker threads and cloud callbacks each post a result message to a
 * Handler, and when the last bit clears, the handler drops stale items, notifies observers and
 * ends the probe. A separate fetch thread pulls servers from the native layer and posts them to
 * the same handler, which copies sharing and key data from the registered list before updating
 * items. Stored pairs only take part in a probe after reload has loaded them.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.database.DataSetObservable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.IPPortPairBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.StKeyManager;
import com.galsario.remote.utils.ThreadHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observers receive each surviving ServerListItem, the string "probe-finished" and failed cloud
 * TaskResults through notifyObservers, while list views listen on dataSetObservable instead.
 */
public class ServerListProbe extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Probe");

    /**
     * Message codes for messageHandler; WHAT_PROBE_RESULT carries the reporting source bit in arg1
     * and the ProbeRequest in obj.
     */
    private final static int WHAT_PROBE_RESULT = 0;
    private final static int WHAT_SERVER_UPDATE = 1;
    private final static int WHAT_LIST_REFRESH = 2;

    /**
     * Source bits are OR-ed into a ProbeRequest; each is a distinct power of two, so clearFlag can
     * clear one without touching the others.
     */
    private static final int SOURCE_NONE = 0;
    private static final int SOURCE_CLOUD_PROBE = 1;
    private static final int SOURCE_CLOUD_TASK = 2;
    private static final int SOURCE_EXTRA_PROBE = 4;

    private static final String CLOUD_PROBE_TAG = "[CloudProbe]";
    private static final String LOCAL_PROBE_TAG = "[LocalProbe]";
    private static final String EXTRA_PROBE_TAG = "[ExtraProbe]";

    private final Context context;
    private final FulongContext fulongContext;

    private String account;
    private String secondaryAccount;

    /**
     * Set by startProbe and cleared only when a request's last source reports, so calls to
     * startProbe in between do nothing.
     */
    private boolean probing = false;

    /**
     * Reused across reload calls; a new thread is started only when none exists or the previous
     * one has ended.
     */
    private ServerFetchThread fetchThread = null;

    /**
     * Opened and closed within reload to read the account's stored IP/port pairs.
     */
    private final ServerStore pairStore = new ServerStore();

    /**
     * Carries coarse list notifications: notifyChanged after updates, notifyInvalidated when
     * clearItems empties the map.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    /**
     * Keyed by server UID; structural changes happen inside synchronized blocks on the map itself.
     */
    private final HashMap<String, ServerListItem> serverItemMap = new HashMap<String, ServerListItem>();

    // Filled on a cloud thread while the main thread iterates it.
    private final List<ServerBean> registeredServers = new CopyOnWriteArrayList<ServerBean>();

    /**
     * Servers built from the stored pairs; rebuilt by each reload and copied into the extra probe
     * thread at probe start.
     */
    private final List<ServerBean> pairServers = new ArrayList<ServerBean>();

    /**
     * Shared instance for getInstance; the constructor stays public, so other instances can still
     * be made.
     */
    private static ServerListProbe sInstance = null;

    /**
     * new Handler() binds to the Looper of the thread that creates this object, so handleMessage
     * runs there, one message at a time.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PROBE_RESULT: {
                    final ProbeRequest request = (ProbeRequest) msg.obj;
                    // clearFlag returns the bits still pending; only the message that clears the
                    // last one, or a zero-source request sent with arg1 0, finishes the probe.
                    // With flags 7 (all three sources), reports of 1, 4 and 2 leave 6, 2 and then
                    // 0; a repeated 4 returns -1 and is ignored.
                    if (0 == request.clearFlag(msg.arg1)) {
                        synchronized (serverItemMap) {
                            Iterator<ServerListItem> itemIt = serverItemMap.values().iterator();
                            while (itemIt.hasNext()) {
                                ServerListItem item = itemIt.next();
                                // Items not refreshed since this probe started are treated as gone
                                // and dropped, as are items left with no server (refreshed in the
                                // same millisecond the probe cleared them). Every other item is
                                // reported to observers.
                                if (null == item.updateAll() || item.getLastUpdate() < request.getTimestamp()) {
                                    itemIt.remove();
                                } else {
                                    setChanged();
                                    notifyObservers(item);
                                }
                            }
                        }

                        // Fires once for the whole sweep, after the per-item observer calls.
                        dataSetObservable.notifyChanged();


                        // Cleared before the finish notification, so an observer can start a new
                        // probe from within it.
                        probing = false;

                        setChanged();
                        notifyObservers("probe-finished");

                        JNILib.nativeDebugDumpAlloc();
                    }
                    break;
                }
                case WHAT_SERVER_UPDATE: {
                    // Sharing and key fields are copied onto this fetched server from any
                    // registered entry with the same UID; with several matches the last one wins.
                    ServerBean server = (ServerBean) msg.obj;

                    if (ProductPolicy.PolicyResolver.getPolicy().isLegacyMode()) { // Legacy mode, take the MAC name from the registered list
                        for (ServerBean regServer : registeredServers) {
                            if (server.isSameUid(regServer)) {
                                server.setMacName(regServer.getMacName());
                            }
                        }
                    }


                    for (ServerBean regServer : registeredServers) {
                        if (server.isSameUid(regServer)) {
                            server.setIsShared(regServer.isShared());
                            server.setSharedSpid(regServer.getSharedSpid());
                            server.setSharedToken(regServer.getSharedToken());
                            server.setMacProbeKey(regServer.getMacProbeKey());
                            server.setMacBeServerPack(regServer.getMacBeServerPack());

                            // A UID match at another address leaves the fetched server's own relay
                            // key in place.
                            if (server.isSameIp(regServer) && server.isSamePort(regServer)) {
                                server.setMacRelayKey(regServer.getMacRelayKey());
                            }
                        }
                    }

                    updateServerItem(server, true);
                    break;
                }
                case WHAT_LIST_REFRESH: {
                    // Items are updated silently here, and a single change notification follows
                    // the loop.
                    for (ServerBean server : registeredServers) {
                        updateServerItem(server, false);
                    }
                    dataSetObservable.notifyChanged();
                    break;
                }
                default: {
                }
                break;
            }
        }

        /*
         * Servers are identified by their UUID.
         */
        private void updateServerItem(final ServerBean server, boolean isNotify) {
            final ServerListItem exist = findItem(server);
            if (null != exist) {
                exist.updateServer(server, getContext());
            } else {
                final ServerListItem item = new ServerListItem(getContext(), server);
                synchronized (serverItemMap) {
                    serverItemMap.put(server.getMacUid(), item);
                }
            }

            if (isNotify) {
                dataSetObservable.notifyChanged();
            }
        }
    };


    /**
     * Lazily creates the shared instance; synchronized on the class, so concurrent first calls
     * build only one.
     */
    public synchronized static ServerListProbe getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ServerListProbe(context);
        }
        return sInstance;
    }


    private Context getContext() {
        return context;
    }

    public ServerListProbe(Context context) {
        this.context = context;
        fulongContext = FulongContext.getInstance(context);
    }

    /**
     * Returns whether the username, and on STE products also the session id, is a different object
     * from the one stored by the last call, then stores the current values. A first call that sees
     * null both stored and current reports no change.
     */
    private boolean accountChanged() {
        String current = fulongContext.getUsername();
        boolean changed;

        if (!ProductPolicy.PolicyResolver.isSteProduct()) {
            changed = (account != current);
            account = current;
        } else {
            String currentSecondaryAccount = fulongContext.getSessionId();
            changed = (secondaryAccount != currentSecondaryAccount) || (account != current);
            account = current;
            secondaryAccount = currentSecondaryAccount;
        }

        return changed;
    }

    public void reload() {
        LOG.trace("");
        // Read before accountChanged stores the fields; this local, not the field, drives the
        // store lookup below.
        final String account = fulongContext.getUsername();

        if (accountChanged()) {
            LOG.debug("account changed");
            // Items from the previous account are dropped before the new account's pairs load.
            clearItems();
        }

        if (!TextUtils.isEmpty(account)) {
            ServerListItem.setAccount(account);
            // The store is open only for this one read and is closed straight after.
            pairStore.open(getContext(), account);
            List<IPPortPairBean> storeList = pairStore.getAddedIpList();
            pairStore.close();

            // Cleared only when an account exists; with an empty account the previous pairs stay
            // in place.
            pairServers.clear();

            if (storeList != null) {
                for (IPPortPairBean ip : storeList) {
                    pairServers.add(ip.toServerBean());
                }
            }
        } else {
            LOG.error("account should not NULL");
        }

        if (ProductPolicy.PolicyResolver.getPolicy().isWebAccessEnabled()
                || ProductPolicy.PolicyResolver.getPolicy().isMobileAccessEnabled()) {
            // Keeps at most one fetcher from this object; a thread that ended because the native
            // call returned false is replaced.
            if (fetchThread == null || !fetchThread.isAlive()) {
                fetchThread = new ServerFetchThread();
                fetchThread.start();
            }
        }
    }

    public void stop() {
    }

    /**
     * Returns the map's live values view, not a copy; it changes as probes add and drop items.
     */
    public Collection<ServerListItem> getServerItems() {
        return serverItemMap.values();
    }

    public DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    /**
     * Expects an item already registered under the server's UID; findItem returns null otherwise.
     */
    public void applyTouchMode(ServerBean server) {

        ServerListItem item = findItem(server);


        item.setTouchMode(server.getMacSessionTouchMode(), getContext());
    }

    /**
     * Receives the merged server and group list from the cloud query. Entries are appended to
     * registeredServers, which startProbe empties and the handler reads later.
     */
    private void handleRegisteredList(final List<ServerBean> list) {

        LOG.trace("+");
        if (null == list || 0 == list.size()) {
            LOG.trace("- list empty");
            return;
        }

        List<ServerBean> listToProbe = new ArrayList<ServerBean>();

        for (ServerBean server : list) {

            // Groups are kept without the UID check that plain servers must pass.
            if (server.isGroup()) {
                GroupBean group = (GroupBean) server;
                LOG.trace("[onGetRegistedList] G" + group.toLessString());
                registeredServers.add(server);
            } else {
                if (TextUtils.isEmpty(server.getMacUid())) {
                    LOG.warn("skip empty UUID server name=" + server.getMacName());
                    continue;
                } else {
                    LOG.trace("[onGetRegistedList]" + server.toLessString());
                }

                // STE products set each server's probe key from the session id and the server UID.
                if (ProductPolicy.PolicyResolver.isSteProduct()) {
                    FulongContext fulongContext = FulongContext.getInstance(getContext());
                    server.setMacProbeKey(StKeyManager.probeKeyFactory.createKey(
                            StKeyManager.probeKeyFactory.PROBE_TYPE.PROBE_TYPE_MASK_SC_SRS, null,
                            fulongContext.getSessionId(), server.getMacUid()));
                }

                registeredServers.add(server);
            }

            // Any entry reported as running, group or not, goes to the handshake list.
            if (server.getMacServerStatus()) {
                listToProbe.add(server);
            }


            // Without web access no handshake runs below, so the cloud status stands as the online
            // flag.
            if (!ProductPolicy.PolicyResolver.getPolicy().isWebAccessEnabled()) {
                server.setMacOnline(server.getMacServerStatus());
            }
        } //end of for

        // Posted before the handshake, so the list shows the registered entries without waiting on
        // it.
        messageHandler.obtainMessage(WHAT_LIST_REFRESH).sendToTarget();

        if (ProductPolicy.PolicyResolver.getPolicy().isWebAccessEnabled()) {
            LOG.debug(CLOUD_PROBE_TAG + "+ <Count:" + listToProbe.size() + ">");
            // Runs synchronously; the returned array is only logged here.
            final ServerBean[] result = liteHandshake(listToProbe, 15, true);
            if (LOG.isTraceEnabled()) logProbeResults(listToProbe, result, CLOUD_PROBE_TAG);
            LOG.debug(CLOUD_PROBE_TAG + "- <Count:" + listToProbe.size() + "> <Size:" + (null != result ? result.length : 0) + ">");
        }

        LOG.trace("-");
    }

    /**
     * Logs every result as a success, then logs each probed server with no result at the same IP
     * and port as a failure; a null probeList logs successes only.
     */
    private void logProbeResults(final List<ServerBean> probeList, final ServerBean[] result, final String label) {
        if (null != result) {
            for (ServerBean server : result) {
                LOG.trace(label + ":" + server.toLessString() + " [Succ]");
            }
        }

        if (null != probeList) {
            for (ServerBean probe : probeList) {
                boolean found = false;
                if (null != result) {
                    for (ServerBean server : result) {
                        if (probe.getMacIP().equals(server.getMacIP())
                                && probe.getMacPort() == server.getMacPort()) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    LOG.trace(label + ":" + probe.toLessString() + " [Fail]");
                }
            }
        }
    }

    /**
     * Hands a fetched server to the handler thread, where registeredServers is merged in.
     */
    private void postServerUpdate(ServerBean server) {
        messageHandler.obtainMessage(WHAT_SERVER_UPDATE, server).sendToTarget();
    }

    private ServerListItem findItem(ServerBean server) {
        return serverItemMap.get(server.getMacUid());
    }

    /**
     * Ignored while a probe is running. Silent mode skips the cloud query, so only the
     * mobile-access sources take part.
     */
    public void startProbe(boolean silentMode) {
        if (!probing) {
            // Emptying each item's servers lets the finish step drop items that no source
            // refreshes during this probe.
            synchronized (serverItemMap) {
                for (ServerListItem item : serverItemMap.values()) {
                    item.clearServerMap();
                }
            }

            // Refilled by this probe's cloud query, if one runs.
            synchronized (registeredServers) {
                registeredServers.clear();
            }

            probing = true;

            int flag = 0;

            // With mobile and web access and silentMode false, the flags are 1|4|2 = 7; with only
            // web access and silentMode true, they are 0.
            if (ProductPolicy.PolicyResolver.getPolicy().isMobileAccessEnabled()) {
                flag |= (SOURCE_CLOUD_PROBE | SOURCE_EXTRA_PROBE);
            }

            if (ProductPolicy.PolicyResolver.getPolicy().isWebAccessEnabled() && !silentMode) {
                flag |= SOURCE_CLOUD_TASK;
            }

            // Items last updated before this elapsed-realtime stamp are dropped when the probe
            // ends.
            final long startTime = SystemClock.elapsedRealtime();
            final ProbeRequest reqest = new ProbeRequest(flag, startTime);

            if (ProductPolicy.PolicyResolver.getPolicy().isMobileAccessEnabled()) {
                CloudProbeThread cprobe = new CloudProbeThread();
                cprobe.setRequest(reqest);
                cprobe.start();

                ExtraProbeThread eprobe = new ExtraProbeThread();
                eprobe.setRequest(reqest);
                // The thread copies the current pair list, so a later reload that rebuilds
                // pairServers does not change this probe's list.
                eprobe.addServers(pairServers);
                eprobe.start();
            }

            if (!silentMode) {
                // Runs even when web access is off; its result then carries a bit that is not set,
                // which clearFlag ignores.
                queryCloudTasks(reqest);
            }
            // With no source at all the probe ends at once.
            if (0 == flag) {
                messageHandler.obtainMessage(WHAT_PROBE_RESULT, 0, 0, reqest).sendToTarget();
            }
        }
    }

    /**
     * Turns off credential saving on each item and clears its V3 credentials; the items stay in
     * the map.
     */
    public void clearCredentials() {
        LOG.debug("");
        synchronized (serverItemMap) {
            for (ServerListItem item : serverItemMap.values()) {
                item.setSaveOsc(false);
                item.clearV3Credentials(context);
            }
        }
    }

    /**
     * Uses notifyInvalidated, not notifyChanged, to tell list observers the old data is gone.
     */
    public void clearItems() {
        LOG.debug("");
        synchronized (serverItemMap) {
            serverItemMap.clear();
        }
        dataSetObservable.notifyInvalidated();
    }

    /**
     * Scans the device's own private networks; the result array is only logged.
     */
    private void localProbe(String account) {
        if (null == account || 0 == account.length()) {
            return;
        }

        byte[] probeKey = null;

        try {
            // The probe key is the SHA-1 of the account bytes in the platform charset; if
            // digesting throws, null goes to the native call.
            probeKey = Digests.sha1Digest(account.getBytes());
        } catch (Exception ignored) {
        }

        try {
            // For all interfaces
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // For all IPs
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // Keeps only site-local addresses, such as 10.x, 172.16-31.x and 192.168.x,
                    // and skips loopback and link-local ones.
                    if (!inetAddress.isLinkLocalAddress()
                            && !inetAddress.isLoopbackAddress()
                            && inetAddress.isSiteLocalAddress()) {

                        final String strAddr = inetAddress.getHostAddress();
                        long iAddr;

                        final String[] elems = strAddr.split("\\.");
                        if (elems.length <= 4) {
                            // The int cast keeps the low 32 bits of ipToLong's value and
                            // sign-extends them into iAddr, so a value of 3232235796 arrives as
                            // -1062731500.
                            iAddr = (int) NetworkHelper.ipToLong(strAddr);

                            LOG.debug(LOCAL_PROBE_TAG + "+ <Addr:" + strAddr + ">");
                            ServerBean[] result = JNILib.nativeLocalProbeServer(iAddr, 15, probeKey);
                            logProbeResults(null, result, LOCAL_PROBE_TAG);
                            LOG.debug(LOCAL_PROBE_TAG + "- <Size:" + (null != result ? result.length : 0) + ">");
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            LOG.error("Failed to get network address", ex);
        } catch (NullPointerException ex) {
            LOG.error("Failed to get network address", ex);
        }
    }

    /**
     * Returns null for a null or empty list without calling native code; callers count a null
     * result as zero results.
     */
    public static ServerBean[] liteHandshake(List<ServerBean> list, int timeout, boolean enableready) {

        if (null == list || 0 == list.size())
            return null;
        return JNILib.nativeLiteHandshake(list.toArray(new ServerBean[list.size()]), timeout, enableready);
    }

    private void queryCloudTasks(final ProbeRequest request) {

        // Task type 5 runs with a listener that ignores its result; nothing here waits for it.
        CloudAccessTask taskGetCredits = fulongContext.newTask(5);
        taskGetCredits.setStatusListener(new CloudAccessTask.CaTaskStatusListener() {
            @Override
            public void onTaskStart(CloudAccessTask task) {
            }

            @Override
            public void onTaskComplete(CloudAccessTask task, CloudAccessTask.TaskResult result) {
            }
        });
        taskGetCredits.execute();

        // Query our computers list
        CloudAccessTask taskGetList = fulongContext.newTask(3);
        taskGetList.setStatusListener(new CloudAccessTask.CaTaskStatusListener() {

            // Per-listener slot that holds the first STB relogin result (code 8) until a second
            // one arrives.
            private CloudAccessTask.TaskResult pendingResult = null;

            @Override
            public void onTaskStart(CloudAccessTask task) {
            }

            @Override
            public void onTaskComplete(CloudAccessTask task, CloudAccessTask.TaskResult result) {
                if (null != result) {
                    if (result.resultCode == 1) {
                        // Server and group lists come from the result bundle; groups are appended
                        // onto the server list object itself before both are handled together.
                        List<ServerBean> serverlist = (List<ServerBean>) result.bundle.getSerializable("BUNDLE_KEY_SEVERS");
                        List<ServerBean> grouplist = (List<ServerBean>) result.bundle.getSerializable("BUNDLE_KEY_GROUPS");

                        if (null != serverlist) {
                            if (null != grouplist) {
                                serverlist.addAll(grouplist);
                            }
                            handleRegisteredList(serverlist);
                        } else if (null != grouplist) {
                            handleRegisteredList(grouplist);
                        }

                        //check update configuration options
                        FulongContext fulongContent = FulongContext.getInstance(getContext());
                        FulongOptions options = fulongContent.getOptions();
                        // A follow-up config task 103 runs only when the update policy is 1 and
                        // relogin is not 1; its listener releases the task on completion.
                        if (null != options
                                && 1 == options.getUpdatePolicy()
                                && 1 != options.getRelogin()) {
                            CloudAccessTask taskUpdateConfig = fulongContext.newTask(103);
                            taskUpdateConfig.setStatusListener(new CloudAccessTask.CaTaskStatusListener() {
                                @Override
                                public void onTaskStart(CloudAccessTask atask) {
                                }

                                @Override
                                public void onTaskComplete(CloudAccessTask atask, final CloudAccessTask.TaskResult aresult) {
                                    atask.release();
                                }
                            });
                            taskUpdateConfig.execute();
                        }
                    } else {
                        // Hold back the first relogin result and report it on the next one
                        if (ProductPolicy.PolicyResolver.isStbProduct()
                                && result.resultCode == 8) {
                            // The early return skips the probe-result message below, so the
                            // cloud-task bit stays set for this request and the probe does not
                            // finish on this call.
                            if (null == pendingResult) {
                                pendingResult = result;
                                return;
                            } else {
                                // On the second code 8, the first stored result is reported in its
                                // place.
                                result = pendingResult;
                            }
                        }

                        // Failed results go to observers as the TaskResult object.
                        setChanged();
                        notifyObservers(result);
                    }
                }
                // Reached for null results, successes and reported failures; on success it is
                // posted only after handleRegisteredList, including its handshake, has returned.
                messageHandler.obtainMessage(WHAT_PROBE_RESULT, SOURCE_CLOUD_TASK, 0, request).sendToTarget();
            }
        });
        taskGetList.execute();
    }

    /*
     * Fetches servers from the native layer in a separate thread.
     */

    private class ServerFetchThread extends ThreadHelper {
        @Override
        public void run() {
            while (!isInterrupted()) {
                ServerBean server = new ServerBean();
                if (!JNILib.nativeGetServerItem(server)) {
                    break;
                } else {
                    // Entries without a UID cannot be keyed in the item map, so they are dropped.
                    if (TextUtils.isEmpty(server.getMacUid())) {
                        LOG.warn("skip server:" + server.toString());
                        continue;
                    }
                }

                postServerUpdate(server);
            }
        }
    }


    /**
     * Handshakes with the servers built from stored IP/port pairs, then reports
     * SOURCE_EXTRA_PROBE.
     */
    private class ExtraProbeThread extends ThreadHelper {
        private ProbeRequest request;
        private List<ServerBean> extraServers = new ArrayList<ServerBean>();

        public void setRequest(ProbeRequest request) {
            this.request = request;
        }

        /**
         * Copies references only; the ServerBeans themselves stay shared with pairServers.
         */
        public void addServers(List<ServerBean> servers) {
            for (ServerBean server : servers) {
                extraServers.add(server);
            }
        }

        @Override
        public void run() {
            Iterator<ServerBean> iterator = extraServers.iterator();

            while (iterator.hasNext()) {
                ServerBean serverBean = iterator.next();
                // A bean without an IP is asked to fill it in; if it still has none, it is removed
                // from this thread's copy.
                if (TextUtils.isEmpty(serverBean.getMacIP())) {
                    serverBean.updateMacIP();
                }

                if (TextUtils.isEmpty(serverBean.getMacIP())) {
                    iterator.remove();
                }

                try {
                    // Each bean gets the SHA-1 of the current username as its probe key; a null
                    // username throws here and is only printed.
                    serverBean.setMacProbeKey(Digests.sha1Digest(fulongContext.getUsername().getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LOG.debug(EXTRA_PROBE_TAG + "+ <Count:" + extraServers.size() + ">");
            final ServerBean[] result = liteHandshake(extraServers, 15, true);
            if (LOG.isTraceEnabled()) logProbeResults(extraServers, result, EXTRA_PROBE_TAG);
            LOG.debug(EXTRA_PROBE_TAG + "- <Count:" + extraServers.size() + "> <Size:" + (null != result ? result.length : 0) + ">");

            // Posted after the handshake returns, whether or not it produced results.
            messageHandler.obtainMessage(WHAT_PROBE_RESULT, SOURCE_EXTRA_PROBE, 0, request).sendToTarget();
        }
    }

    /**
     * Runs the local network scan, then reports SOURCE_CLOUD_PROBE for the request.
     */
    private class CloudProbeThread extends ThreadHelper {
        private ProbeRequest request;

        public void setRequest(ProbeRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            localProbe(fulongContext.getUsername());
            messageHandler.obtainMessage(WHAT_PROBE_RESULT, SOURCE_CLOUD_PROBE, 0, request).sendToTarget();
        }
    }


    /**
     * Pending-source bitmask for one probe, plus the start time used to judge stale items; every
     * thread reporting on that probe shares it, and clearFlag is called only on the handler
     * thread.
     */
    class ProbeRequest {
        private int flags;
        private long timestamp;

        public ProbeRequest(int flag, long timestamp) {
            this.flags |= flag;
            this.timestamp = timestamp;
        }

        /**
         * Clears one source bit and returns what is left; flag 0 changes nothing and just returns
         * the current bits, which is how a zero-source request finishes.
         */
        public int clearFlag(int flag) {
            // A source that already reported (a second result) does not end the probe again.
            if (0 != flag && 0 == (this.flags & flag)) {
                return -1;
            }
            return this.flags &= ~flag;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "<mFlag:" + Integer.toHexString(flags) + " mTimestamp:" + timestamp + ">";
        }
    }

}
