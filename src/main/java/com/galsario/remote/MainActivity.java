/*
 * Runs the server-list screen: it shows servers found by ServerListProbe, refreshes that list on a
 * timer and on network changes, follows the cloud login state, and starts remote desktop sessions.
 * A server click goes to connectToServer, which posts message 1 to handler; restoreSession then
 * starts SessionConnContext. Each result comes back through sessionErrorObserver as message 4.
 * handleSessionError then either asks for credentials, whose answers come back through
 * sessionHandler and resume the connection, or launches DesktopActivity, whose result
 * onActivityResult handles. Most work runs on handler, with selectedItem, selectedServer and
 * refreshPending shared between steps. Observers and the network receiver are attached and
 * detached in matching lifecycle pairs.
 */
package com.galsario.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.GroupBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatusBean;
import com.galsario.remote.cloud.xml.FulongInfo;
import com.galsario.remote.cloud.xml.FulongNotification;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.cloud.xml.FulongUser;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.dialog.ConnectionProgressDialog;
import com.galsario.remote.dialog.FailedDialogFragment;
import com.galsario.remote.dialog.PasswordDialog;
import com.galsario.remote.dialog.PasswordDialog2;
import com.galsario.remote.dialog.PersonalCodeDialog;
import com.galsario.remote.dialog.RatingDialog;
import com.galsario.remote.dialog.LoginErrorDialog;
import com.galsario.remote.dialog.LoginTimeoutDialog;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.player.AudioPlayerThread;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.XPadTestActivity;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.AutoConnectPreferences;
import com.galsario.remote.preference.pad.PreferenceMore;
import com.galsario.remote.preference.pad.PreferenceSettings;
import com.galsario.remote.progress.LoginHandler;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.progress.SessionConnContext;
import com.galsario.remote.progress.WakeUpAgent;
import com.galsario.remote.serverlist.ServerListAdapter;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.serverlist.ServerListView;
import com.galsario.remote.session.hints.HintsDialog;
import com.galsario.remote.session.support.IdleDetector;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.NetworkHelper;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.dialog.XpadWizardDialog;
import com.galsario.remote.whiteboard.dialog.HelpDialog;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.policy.ProductPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as an Observer of ServerListProbe, whose notifications reach update() and are dispatched by
 * payload type. It also supplies handler messages through getMessage() for GetMessageInterface.
 */
public class MainActivity
  extends FragmentActivity
  implements GetMessageInterface, Observer
{
  /**
   * Ids for the managed dialogs used with showDialog. Other dialog ids (3, 5, 6, 10, 12, 15, 23,
   * 27, 29) appear only as literal numbers in onCreateDialog, onPrepareDialog and their callers.
   */
  private static final int DIALOG_PROGRESS = 100;
  private static final int DIALOG_STREAMER_OCCUPIED = 101;
  private static final int DIALOG_SESSION_SHARE = 102;
  private static final int DIALOG_AUTO_CONNECT_FAILED = 103;
  private static final int DIALOG_XPAD_WIZARD = 106;
  private static final int DIALOG_WAKE_CONFIRM = 108;
  private static final int DIALOG_WAKE_FAILED = 109;
  private static final int DIALOG_CLOUD_TIMEOUT = 110;
  private static final int DIALOG_LOGIN_TIMEOUT = 111;
  private static final int DIALOG_SSL_WARNING = 112;
  private static final int DIALOG_NOT_ALLOWED = 113;
  private static final int MODE_NONE = 0;
  private static final int MODE_ONE = 1;
  private static final int MSG_UNUSED = 0;
  /**
   * Sending this to handler runs resetSession. The wake-up timeout and a cancelled progress dialog
   * both send it.
   */
  private static final int MSG_RESET = 2;
  private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
  private static final long DELAY_MS = 5000L;
  private com.galsario.remote.progress.SessionConnContext sessionConn;
  /**
   * The target of a wake-up or auto-connect. onAutoConnectMatch compares probe results with it by
   * uid, and wakeupTimeoutRunnable checks whether it has come online.
   */
  private ServerBean selectedServer;
  /**
   * The item being connected. The credential messages in sessionHandler write into it, and
   * reconnectSelected and onActivityResult reuse it.
   */
  private ServerListItem selectedItem;
  private ServerStatusBean selectedOption;
  private AudioPlayerThread sessionThread;
  private Handler handler;
  private MessageHandler sessionHandler;
  /**
   * Wall-clock ms when the last probe started. 0 means no probe has run yet, and the network
   * receiver uses it for its 5 s window.
   */
  private long lastRefreshTime = 0L;
  private boolean sessionPending = false;
  private MenuItem filterMenuItem;
  private EmptyStateView emptyViewController = null;
  private ServerListView serverListView = null;
  private ServerListAdapter serverListAdapter = null;
  private ServerListProbe serverListManager = null;
  private ServerListItem.OfflineFilter itemSelection = null;
  private ServerListItem.TypeFilter filterSelection = null;
  /**
   * True while a refresh or login is in flight. onPrepareOptionsMenu reads it to show the spinner
   * instead of the refresh icon. It is cleared by onResumeCheck or by a login state other than
   * ST_LOGIN.
   */
  private boolean refreshPending = false;
  private final int loginTimeoutMs = 180000;
  private final int maxRetries = 5;
  private final SessionContext.VideoMode sessionConfig = new SessionContext.VideoMode(1, 1);
  /**
   * Saved and restored with the instance state. disableRating clears it.
   */
  private boolean ratingDialogShown = true;
  /**
   * Set by exitToLogin so that a delayed checkLoginState does not start another login while the
   * activity is closing.
   */
  private Boolean finishing = Boolean.valueOf(false);
  private GroupBean currentGroup = null;
  private IFlavorConst flavorConfig;
  private RelativeLayout mainLayout = null;
  private AppPreferences appPreferences = null;
  private AutoConnectPreferences serverPreferences = null;
  private WakeUpTask wakeTask;
  /**
   * Written by WakeUpTask on its background thread and cancelled by resetSession on the main
   * thread.
   */
  private WakeUpAgent progressTracker = null;
  /**
   * Together with autoConnectPending, this lets onAutoConnectMatch connect when the target server
   * shows up online. The progress dialog's dismiss listener clears it.
   */
  private boolean wakeupInProgress = false;
  private boolean autoConnectPending = false;
  /**
   * Starts true and may be replaced by the launching intent's extra in onCreate. onResume uses it
   * once for auto-connect and then sets it false, so auto-connect is tried only on the first
   * resume after creation or a restore.
   */
  private boolean autoSignIn = true;
  private final int wakeupTimeoutMs = 120000;
  private final int idleTimeoutMs = 600000;
  private FulongContext fulongContext;
  private LoginManager loginStateManager;
  /**
   * Set when the user leaves the app or state is saved on a Ste product. It makes the next onStop
   * skip its own setPageTransfer call once.
   */
  private boolean leftApp = false;
  private boolean filterEnabled = false;
  private boolean windowHasFocus = false;
  /**
   * Set when a reconnect is requested while the window lacks focus. onWindowFocusChanged then
   * performs the reconnect.
   */
  private boolean autoConnectWhenFocused = false;
  /**
   * Marks a reconnect after result code 3. reconnectSelected consumes it and restores
   * savedPassword into the item.
   */
  private boolean autoConnectPreLogin = false;
  /**
   * The password taken from selectedItem when a session ends. reconnectSelected restores it only
   * for a pre-login reconnect.
   */
  private String savedPassword = null;
  private FeatureShop.OnPurchaseDoneListener purchaseListener = new FeatureShop.OnPurchaseDoneListener()
  {
    @Override
    public void onPurchaseSucceeded() {}
    
    @Override
    public void onPurchaseCancelled() {}
    
    @Override
    public void onPurchaseFailed() {}
  };
  
  /**
   * Runs the item's wake-up off the main thread and keeps the returned agent so resetSession can
   * cancel it. When it finishes, a refresh is scheduled so the probe can see the server come
   * online, and onAutoConnectMatch then connects.
   */
  class WakeUpTask
    extends AsyncTask<ServerListItem, Integer, Void>
  {
    WakeUpTask() {}
    
    @Override
    protected Void doInBackground(ServerListItem... wakeList)
    {
      // Only the first item passed to execute is woken.
      ServerListItem item = wakeList[0];
      progressTracker = item.doWakeUp(getApplicationContext());
      return null;
    }
    
    @Override
    protected void onPostExecute(Void unused)
    {
      onWakeFinished(unused);
    }
    
    protected void onWakeFinished(Void unused)
    {
      // A 10 s delay gives the woken machine time before the next probe. schedule replaces any
      // refresh already queued.
      refreshScheduler.schedule(10000L);
    }
  }
  
  RefreshScheduler refreshScheduler = new RefreshScheduler();
  private final int slowRefreshMs = 60000;
  private final int fastRefreshMs = 30000;
  /**
   * The delay used by schedule(-1). setWakeupInProgress switches it between 30 s during a wake-up
   * and 60 s otherwise.
   */
  private int currentRefreshMs = 60000;
  /**
   * True between startLoginTimeout and cancelLoginTimeout. A logout without error code 2 re-arms
   * the timeout only while this is set.
   */
  boolean waitingForLogin = false;
  
  // Switches between the empty hint, the refreshing hint and the server list.
  private class EmptyStateView
  {
    private View emptyView;
    private View refreshingView;
    private View listView;
    private ViewState state;
    
    /**
     * Starts in HiddenState, so the empty view, the hint and the list are all invisible until the
     * first transition.
     */
    public EmptyStateView(View empty, View hint, View list)
    {
      emptyView = empty;
      refreshingView = hint;
      listView = list;
      setState(new HiddenState());
    }
    
    /**
     * Each of these three entry points asks the current state for the transition. Every state
     * class decides what the event means for it.
     */
    public void enterRefreshing()
    {
      state.enterRefreshing(this);
    }
    
    public void enterEmpty()
    {
      state.enterEmpty(this);
    }
    
    public void enterListLoaded()
    {
      state.enterListLoaded(this);
    }
    
    public void setState(ViewState s)
    {
      state = s;
      state.apply(this);
    }
    
    public void setEmptyVisibility(int visibility)
    {
      // 0 is View.VISIBLE. The extra offline header is updated only when the empty view is being
      // shown on a product that is not StE. It is shown when login is allowed and set to GONE (8)
      // otherwise.
      if ((visibility == 0) && (!Common.isStEProduct()))
      {
        LinearLayout extraHeader = (LinearLayout)emptyView.findViewById(R.id.hint_extra_offline);
        if (LoginManager.isLoginAllowed()) {
          extraHeader.setVisibility(0);
        } else {
          extraHeader.setVisibility(8);
        }
      }
      emptyView.setVisibility(visibility);
    }
    
    public void setRefreshingVisibility(int visibility)
    {
      refreshingView.setVisibility(visibility);
    }
    
    public void setListVisibility(int visibility)
    {
      listView.setVisibility(visibility);
    }
    
    /**
     * Despite its name, apply shows the list and hides the empty view and the hint (4 is
     * INVISIBLE). A new refresh or a loaded list keeps this state, so the list stays on screen
     * during a refresh, and an empty result moves to ListVisibleState.
     */
    private class RefreshingState
      extends ViewState
    {
      private RefreshingState()
      {
        super();
      }
      
      @Override
      public void apply(MainActivity.EmptyStateView v)
      {
        v.setEmptyVisibility(4);
        v.setRefreshingVisibility(4);
        v.setListVisibility(0);
      }
      
      @Override
      public void enterEmpty(MainActivity.EmptyStateView state)
      {
        state.setState(new ListVisibleState());
      }
      
      @Override
      public void enterListLoaded(MainActivity.EmptyStateView state)
      {
        super.enterListLoaded(state);
      }
      
      @Override
      public void enterRefreshing(MainActivity.EmptyStateView state)
      {
        super.enterRefreshing(state);
      }
    }
    
    /**
     * apply shows only the empty view, whatever the class name says. A refresh moves to
     * HintVisibleState and a loaded list to RefreshingState. enterEmpty reapplies the same
     * visibilities without a new state object, which also updates the offline header again.
     */
    private class ListVisibleState
      extends ViewState
    {
      private ListVisibleState()
      {
        super();
      }
      
      @Override
      public void apply(MainActivity.EmptyStateView v)
      {
        v.setEmptyVisibility(0);
        v.setRefreshingVisibility(4);
        v.setListVisibility(4);
      }
      
      @Override
      public void enterRefreshing(MainActivity.EmptyStateView state)
      {
        state.setState(new HintVisibleState());
      }
      
      @Override
      public void enterEmpty(MainActivity.EmptyStateView state)
      {
        state.setEmptyVisibility(0);
        state.setRefreshingVisibility(4);
        state.setListVisibility(4);
      }
      
      @Override
      public void enterListLoaded(MainActivity.EmptyStateView state)
      {
        state.setState(new RefreshingState());
      }
    }
    
    /**
     * Shows only the refreshing hint. Another refresh changes nothing, an empty result shows the
     * empty view via ListVisibleState, and a loaded list shows the list via RefreshingState.
     */
    private class HintVisibleState
      extends ViewState
    {
      private HintVisibleState()
      {
        super();
      }
      
      @Override
      public void apply(MainActivity.EmptyStateView v)
      {
        v.setEmptyVisibility(4);
        v.setRefreshingVisibility(0);
        v.setListVisibility(4);
      }
      
      @Override
      public void enterRefreshing(MainActivity.EmptyStateView state)
      {
        super.enterRefreshing(state);
      }
      
      @Override
      public void enterEmpty(MainActivity.EmptyStateView state)
      {
        state.setState(new ListVisibleState());
      }
      
      @Override
      public void enterListLoaded(MainActivity.EmptyStateView state)
      {
        state.setState(new RefreshingState());
      }
    }
    
    /**
     * Initial state, with everything hidden. An empty result here is ignored, so the screen stays
     * blank until the first refresh. Trace: doRefresh moves to HintVisibleState, three items
     * arrive and the adapter count is above 0, so enterListLoaded shows the list.
     */
    private class HiddenState
      extends ViewState
    {
      private HiddenState()
      {
        super();
      }
      
      @Override
      public void apply(MainActivity.EmptyStateView v)
      {
        v.setEmptyVisibility(4);
        v.setRefreshingVisibility(4);
        v.setListVisibility(4);
      }
      
      @Override
      public void enterRefreshing(MainActivity.EmptyStateView state)
      {
        state.setState(new HintVisibleState());
      }
      
      @Override
      public void enterEmpty(MainActivity.EmptyStateView state)
      {
        super.enterEmpty(state);
      }
      
      @Override
      public void enterListLoaded(MainActivity.EmptyStateView state)
      {
        state.setState(new RefreshingState());
      }
    }
    
    /**
     * Base class whose three transitions do nothing by default. Each state overrides only the
     * events that change the screen.
     */
    private abstract class ViewState
    {
      private ViewState() {}
      
      public abstract void apply(MainActivity.EmptyStateView view);
      
      public void enterRefreshing(MainActivity.EmptyStateView state) {}
      
      public void enterEmpty(MainActivity.EmptyStateView state) {}
      
      public void enterListLoaded(MainActivity.EmptyStateView state) {}
    }
  }
  
  /**
   * Despite the name, this runs checkLoginState. startLoginTimeout posts it with a delay to start
   * or retry the login action.
   */
  private Runnable refreshRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      MainActivity.this.checkLoginState();
    }
  };
  /**
   * Adapter changes are not applied inside the callback. They are posted to handler, and one
   * shared runnable picks the list view when the adapter count is above 0 and the empty view
   * otherwise.
   */
  private DataSetObserver dataObserver = new DataSetObserver()
  {
    private Runnable updateRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        if (serverListAdapter.getCount() > 0) {
          emptyViewController.enterListLoaded();
        } else {
          emptyViewController.enterEmpty();
        }
      }
    };
    
    @Override
    public void onChanged()
    {
      handler.post(updateRunnable);
      super.onChanged();
    }
    
    @Override
    public void onInvalidated()
    {
      handler.post(updateRunnable);
      super.onInvalidated();
    }
  };
  /**
   * Runs 120 s after a wake-up starts. It does nothing if the wake-up has already ended or the
   * target reports online. Otherwise it closes the progress dialog, whose dismiss listener clears
   * the wake flags, resets the session through MSG_RESET and shows the wake-failed dialog.
   */
  private Runnable wakeupTimeoutRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if ((!wakeupInProgress) || ((selectedServer != null) && (selectedServer.getMacOnline()))) {
        return;
      }
      try
      {
        MainActivity.this.dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      handler.sendEmptyMessage(MSG_RESET);
      
      Bundle bd = new Bundle();
      bd.putString("ExtraStr", null);
      MainActivity.this.showDialog(DIALOG_WAKE_FAILED, bd);
    }
  };
  
  /**
   * Manual refresh. When login is allowed and guest login is off, the probe is not started here.
   * The login is started at once instead, and the ST_LOGIN callback schedules the probe. Otherwise
   * the probe is queued immediately.
   */
  private void refresh()
  {
    serverListAdapter.collapseOthers(null);
    refreshPending = true;
    refreshScheduler.cancel();
    if ((LoginManager.isLoginAllowed()) && (!ProductPolicy.PolicyResolver.getPolicy().isGuestLoginEnabled()))
    {
      startLoginTimeout(0L);
      refreshMenu();
    }
    else
    {
      refreshScheduler.schedule(0L);
    }
  }
  
  /**
   * Keeps at most one refreshTask queued on handler, because schedule removes the previous one
   * first. The scheduled flag records whether periodic refresh is armed.
   */
  private class RefreshScheduler
  {
    private boolean scheduled = false;
    
    private RefreshScheduler() {}
    
    private Runnable refreshTask = new Runnable()
    {
      @Override
      public void run()
      {
        doRefresh();
      }
    };
    
    /**
     * Periodic refresh is re-armed only while armed and the policy's isSessionRecordingEnabled
     * flag is on.
     */
    public boolean shouldRefresh()
    {
      return (scheduled) && (ProductPolicy.PolicyResolver.getPolicy().isSessionRecordingEnabled());
    }
    
    public void schedule(long delayMs)
    {
      scheduled = true;
      // -1 means the current period. For example, during a wake-up currentRefreshMs is 30000, so
      // the next probe runs in 30 s.
      long delay = delayMs == -1L ? currentRefreshMs : delayMs;
      handler.removeCallbacks(refreshTask);
      handler.postDelayed(refreshTask, delay);
    }
    
    public void cancel()
    {
      scheduled = false;
      handler.removeCallbacks(refreshTask);
    }
    
    /**
     * Shows the refreshing state. Without a network it clears the items and may return to login.
     * With a network it starts the probe, passing whether login is allowed, and records the start
     * time that the network receiver compares against.
     */
    private void doRefresh()
    {
      emptyViewController.enterRefreshing();
      refreshPending = true;
      if (!NetworkHelper.isNetworkAvailable(MainActivity.this))
      {
        handleDisconnect();
      }
      else
      {
        serverListManager.startProbe(LoginManager.isLoginAllowed());
        lastRefreshTime = new Date().getTime();
        refreshMenu();
      }
    }
    
    /**
     * Despite its name, update() calls this when the probe reports "probe-finished". It clears the
     * spinner, may restart to login when the Ste options ask for relogin, re-arms periodic
     * refresh, and reports auto-connect failure if no matching item cleared autoConnectPending
     * during the probe.
     */
    public void onResumeCheck()
    {
      if (refreshPending)
      {
        refreshPending = false;
        refreshMenu();
        if (ProductPolicy.PolicyResolver.isSteProduct())
        {
          FulongOptions fulongOptions = FulongContext.getInstance(MainActivity.this.getApplicationContext()).getOptions();
          if ((fulongOptions != null) && (fulongOptions.getRelogin() == 1)) {
            handler.post(new Runnable()
            {
              @Override
              public void run()
              {
                Common.restartToLogin(MainActivity.this, false, false);
              }
            });
          }
        }
      }
      if (shouldRefresh()) {
        schedule(-1L);
      }
      if (autoConnectPending)
      {
        try
        {
          MainActivity.this.dismissDialog(DIALOG_PROGRESS);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        try
        {
          MainActivity.this.showDialog(DIALOG_AUTO_CONNECT_FAILED);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        autoConnectPending = false;
      }
    }
  }
  
  /**
   * Reacts to cloud login changes. ST_LOGIN stops the login timer, probes now and broadcasts
   * online mode. ST_LOGOUT with error code 2 broadcasts an auth failure, but only with a message
   * and a network; any other logout re-arms the 180 s timer while waitingForLogin is set.
   * ST_UNKNOWN returns to login.
   */
  private LoginManager.LoginObserver loginStateListener = new LoginManager.LoginObserver()
  {
    @Override
    protected void onLoginStateChanged(LoginManager.CloudLoginState loginState, STLoginState.State newState)
    {
      MainActivity.LOG.trace("OOBELoginActivity::onLoginStateChanged state:" + newState);
      switch (newState)
      {
      case ST_LOGIN: 
        cancelLoginTimeout();
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            refreshScheduler.schedule(0L);
            sendOfflineModeBroadcast(false);
          }
        });
        break;
      case ST_LOGOUT: 
        if (2 == loginState.getErrorCode())
        {
          final String errorMessage = loginState.getErrorMessage();
          if ((errorMessage != null) && (NetworkHelper.isNetworkAvailable(getApplicationContext()))) {
            handler.post(new Runnable()
            {
              @Override
              public void run()
              {
                sendAuthFailedBroadcast(errorMessage);
              }
            });
          }
        }
        else if (waitingForLogin)
        {
          startLoginTimeout(-1L);
        }
        break;
      case ST_UNKNOWN: 
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            exitToLogin(false, false);
          }
        });
      }
      // Any outcome other than ST_LOGIN ends the pending refresh, so the menu spinner stops.
      if ((newState != STLoginState.State.ST_LOGIN) && (refreshPending)) {
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            refreshPending = false;
            refreshMenu();
          }
        });
      }
    }
  };
  /**
   * Turns each connection notification into message 4, with the error code in arg1 and the text in
   * obj, so handleSessionError runs on handler. A null code is only logged.
   */
  private Observer sessionErrorObserver = new Observer()
  {
    @Override
    public void update(Observable o, Object data)
    {
      String errorStr = ((SessionConnContext)o).getLastErrorMessage();
      Integer error = ((SessionConnContext)o).getLastError();
      MainActivity.LOG.trace("error:{}, errorStr:{}", error, errorStr);
      if (null == error) {
        MainActivity.LOG.warn("Invalid session connection error state");
      } else {
        handler.obtainMessage(4, error.intValue(), 0, errorStr).sendToTarget();
      }
    }
  };
  /**
   * The OK button of the idle-timeout dialog sends message 7, which calls flavorConfig.initialize
   * and then finishes the activity.
   */
  private DialogInterface.OnClickListener idleTimeoutClickListener = new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      handler.obtainMessage(7).sendToTarget();
    }
  };
  private final String idleTimeoutTag = "SessionIdleTimeout";
  /**
   * Acts only on TIMEOUT, since the condition is false for every other state. It shows the idle
   * dialog, or finishes at once when a page transfer is active.
   */
  private Observer idleObserver = new Observer()
  {
    @Override
    public void update(Observable o, Object data)
    {
      final IdleDetector.State state = ((IdleDetector)o).getState();
      MainActivity.LOG.trace("state:{}", state);
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if ((IdleDetector.State.ACTIVE != state) && (IdleDetector.State.IDLE != state) && (IdleDetector.State.TIMEOUT == state)) {
            if (!Common.isPageTransferActive()) {
              MainActivity.this.showIdleTimeoutDialog(null, MainActivity.this.getString(R.string.idle_timeout_notification));
            } else {
              MainActivity.this.finish();
            }
          }
        }
      });
    }
  };
  
  /**
   * The order matters. FulongContext is read before AutoConnectPreferences because those
   * preferences are keyed by username, and initHandlers runs before initViews and initServerList
   * because the adapter setup and dataObserver post to handler. The login check comes after the
   * list is ready.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    JNILib.nativeDiscoveryInit();
    
    this.fulongContext = FulongContext.getInstance(getApplicationContext());
    this.flavorConfig = ((RemoteApp)getApplicationContext()).getFlavorConst();
    
    this.appPreferences = new AppPreferences(getApplicationContext());
    this.serverPreferences = new AutoConnectPreferences(getApplicationContext(), this.fulongContext.getUsername());
    
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    Common.setDisplayMetrics(displayMetrics);
    logDisplayMetrics(displayMetrics);
    
    ViewUtil.initDisplay(getWindowManager().getDefaultDisplay(), getApplicationContext());
    try
    {
      // If the intent has no extras, the resulting exception is swallowed and autoSignIn stays
      // true.
      if (this.autoSignIn) {
        this.autoSignIn = getIntent().getExtras().getBoolean("IS_AUTO_SIGNIN", false);
      }
    }
    catch (Exception ignored) {}
    setContentView(R.layout.main);
    
    ActionBarHelper actionBar = new ActionBarHelper(this);
    actionBar.setTitleEnabled(false);
    
    actionBar.disableHomeAsUp(this);
    
    this.loginStateManager = LoginManager.getInstance(getApplicationContext());
    
    this.serverListManager = ServerListProbe.getInstance(getApplicationContext());
    this.serverListManager.addObserver(this);
    
    this.itemSelection = new ServerListItem.OfflineFilter();
    // The adapter shares the probe's item list and observable. dataObserver then switches the
    // empty/list views whenever it changes.
    this.serverListAdapter = new ServerListAdapter(this, this.serverListManager.getServerItems(), this.serverListManager.getDataSetObservable());
    this.serverListAdapter.registerDataSetObserver(this.dataObserver);
    this.serverListAdapter.setWolListener(new ServerListAdapter.OnWolListener()
    {
      @Override
      public void onWakeOnLan(ServerListItem item)
      {
        MainActivity.this.serverListAdapter.collapseOthers(null);
        MainActivity.this.wakeUpAndConnect(item);
      }
    });
    // On Ste products a TypeFilter wraps the offline filter, so both apply. Other products use
    // only the offline filter.
    if (ProductPolicy.PolicyResolver.isSteProduct())
    {
      this.filterSelection = new ServerListItem.TypeFilter(this.itemSelection);
      this.serverListAdapter.setFilter(this.filterSelection);
    }
    else
    {
      this.serverListAdapter.setFilter(this.itemSelection);
    }
    this.serverListAdapter.setSelectListener(new ServerListAdapter.OnSelectListener()
    {
      // A single scroll runnable is reused. lastPosition is updated on every selection, so a post
      // that is still queued scrolls to the newest selection plus one.
      private Runnable r = null;
      private int lastPosition = 0;
      
      private Runnable getScrollRunnable(int position)
      {
        if (this.r == null) {
          this.r = new Runnable()
          {
            @Override
            public void run()
            {
              serverListView.smoothScrollToPosition(lastPosition + 1);
            }
          };
        }
        lastPosition = position;
        return this.r;
      }
      
      @Override
      public void onSelect(int position)
      {
        handler.post(getScrollRunnable(position));
      }
    });
    this.serverListAdapter.setRefreshListener(new ServerListAdapter.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        refreshScheduler.schedule(0L);
      }
    });
    this.sessionConn = SessionConnContext.getInstance();
    
    initHandlers();
    
    initViews();
    
    initServerList();
    
    SessionConnContext.applyNativeOptions(getApplicationContext());
    SessionConnContext.initTracking(getApplicationContext());
    
    checkInitialLogin();
    // The idle detector starts with 600000 ms (10 minutes). On timeout it finishes the activity
    // only when a page transfer is active.
    if (this.flavorConfig.isSupported())
    {
      IdleDetector idleDetector = new IdleDetector()
      {
        @Override
        protected void onTimeout()
        {
          super.onTimeout();
          LOG.trace("");
          if (Common.isPageTransferActive())
          {
            MainActivity.this.flavorConfig.initialize(MainActivity.this);
            MainActivity.this.finish();
          }
        }
      };
      ((RemoteApp)getApplicationContext()).setIdleDetector(idleDetector);
      idleDetector.start(600000L, 0L);
    }
    // Registered in paused mode, so connectivity events before onResume are only recorded.
    registerNetworkReceiver(true);
    
    LOG.trace("-");
  }
  
  /**
   * Logs the well-known densityDpi constants by name: 120 low, 160 medium, 213 TV, 240 high and
   * 320 xhigh. Any other value is logged as a number.
   */
  private void logDisplayMetrics(DisplayMetrics displayMetrics)
  {
    LOG.debug("density:" + displayMetrics.density);
    switch (displayMetrics.densityDpi)
    {
    case 240: 
      LOG.debug("densityDpi:DENSITY_HIGH");
      break;
    case 160: 
      LOG.debug("densityDpi:DENSITY_MEDIUM");
      break;
    case 120: 
      LOG.debug("densityDpi:DENSITY_LOW");
      break;
    case 320: 
      LOG.debug("densityDpi:DENSITY_XHIGH");
      break;
    case 213: 
      LOG.debug("densityDpi:DENSITY_TV");
      break;
    default: 
      LOG.debug("densityDpi:" + displayMetrics.densityDpi);
    }
    LOG.debug("width:" + displayMetrics.widthPixels + " height:" + displayMetrics.heightPixels);
  }
  
  /**
   * -1 means 180000 ms (3 minutes), and 0 runs checkLoginState on the next handler turn. Any
   * earlier pending attempt is replaced. Each call also broadcasts offline mode, which stays until
   * ST_LOGIN broadcasts false.
   */
  private void startLoginTimeout(long timeoutMs)
  {
    this.waitingForLogin = true;
    long delay = timeoutMs == -1L ? 180000L : timeoutMs;
    this.handler.removeCallbacks(this.refreshRunnable);
    this.handler.postDelayed(this.refreshRunnable, delay);
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        sendOfflineModeBroadcast(true);
      }
    });
  }
  
  private void cancelLoginTimeout()
  {
    this.waitingForLogin = false;
    this.handler.removeCallbacks(this.refreshRunnable);
  }
  
  /**
   * The list starts invisible (4). A ViewStub can be inflated only once, so this runs once per
   * activity. The empty layout depends on the product.
   */
  private void initViews()
  {
    this.mainLayout = ((RelativeLayout)findViewById(R.id.main_layout));
    this.serverListView = ((ServerListView)findViewById(R.id.list_view));
    this.serverListView.setVisibility(4);
    
    View hintView = findViewById(R.id.refreshing_hint);
    
    ViewStub emptyTarget = (ViewStub)findViewById(R.id.empty_view);
    if (Common.isStEProduct()) {
      emptyTarget.setLayoutResource(R.layout.server_list_empty_ste);
    } else {
      emptyTarget.setLayoutResource(R.layout.server_list_empty);
    }
    View emptyView = emptyTarget.inflate();
    this.emptyViewController = new EmptyStateView(emptyView, hintView, this.serverListView);
    if (!Common.isStEProduct())
    {
      Resources res = getResources();
      String hintLabel = res.getString(R.string.home_page_hints_1_context);
      String text = res.getString(R.string.home_page_hints_1_title, new Object[] { hintLabel });
      int hintColor = res.getColor(R.color.empty_server_list_link);
      
      // Puts a colored link on the hint label inside the first hint line of the empty view.
      ViewUtil.setLinkText((TextView)emptyView.findViewById(R.id.home_page_hints_1_text), text, hintLabel, hintColor);
    }
  }
  
  /**
   * Servers that support wake-on-LAN go through the confirm dialog, whose OK calls
   * wakeUpAndConnect. Others connect at once with a default ServerStatusBean.
   */
  private void initServerList()
  {
    this.serverListView.setupAdapter(this.serverListAdapter, this.handler);
    
    this.serverListView.setServerClickListener(new ServerListView.OnServerClickListener()
    {
      @Override
      public void onServerClick(ServerListItem item)
      {
        ServerStatusBean option = new ServerStatusBean();
        if (item.isSupportWakeOnLAN())
        {
          selectedItem = item;
          showDialog(DIALOG_WAKE_CONFIRM);
        }
        else
        {
          connectToServer(item, option);
        }
      }
    });
  }
  
  /**
   * Invalidating the menu makes the system call onPrepareOptionsMenu again, which redraws the
   * spinner and the notification icon.
   */
  private void refreshMenu()
  {
    invalidateOptionsMenu();
  }
  
  /**
   * The refresh action view shows the progress bar while refreshPending is set and the refresh
   * icon otherwise. The notification item follows PortalHandler. When login is allowed, it is then
   * forced visible with the fatal icon, overriding the earlier choice.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (!this.refreshPending)
    {
      menu.findItem(R.id.menu_refresh).getActionView().findViewById(R.id.f_progressbar).setVisibility(4);
      menu.findItem(R.id.menu_refresh).getActionView().findViewById(R.id.f_refresh).setVisibility(0);
    }
    else
    {
      menu.findItem(R.id.menu_refresh).getActionView().findViewById(R.id.f_progressbar).setVisibility(0);
      menu.findItem(R.id.menu_refresh).getActionView().findViewById(R.id.f_refresh).setVisibility(4);
    }
    if (PortalHandler.hasNotification())
    {
      menu.findItem(R.id.menu_notification).setIcon(R.drawable.user_notification_hint);
      menu.findItem(R.id.menu_notification).setVisible(true);
    }
    else
    {
      menu.findItem(R.id.menu_notification).setVisible(false);
    }
    if (LoginManager.isLoginAllowed())
    {
      menu.findItem(R.id.menu_notification).setIcon(R.drawable.user_notification_hint_fatal);
      menu.findItem(R.id.menu_notification).setVisible(true);
    }
    menu.findItem(R.id.menu_share_this).setVisible(false);
    if (Common.isStEProduct())
    {
      menu.findItem(R.id.menu_contact).setVisible(false);
    }
    if (menu.findItem(R.id.menu_test) != null) {
      menu.findItem(R.id.menu_test).setVisible(false);
    }
    return true;
  }
  
  /**
   * The menu resource comes from the policy. The refresh item uses a custom action view, so its
   * click is wired here straight to refresh().
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(ProductPolicy.PolicyResolver.getPolicy().getActionBarMenuId(), menu);
    
    menu.findItem(R.id.menu_refresh).getActionView().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        MainActivity.this.refresh();
      }
    });
    // On Ste products the filter menu is hidden and disabled unless filterEnabled is set. When it
    // is set, stored filter codes 0 to 4 check all, computer, group, rdp or rds.
    if (ProductPolicy.PolicyResolver.isSteProduct())
    {
      this.filterMenuItem = menu.findItem(R.id.menu_filter);
      if (this.filterEnabled)
      {
        int filterType = this.appPreferences.getSteListFilter();
        switch (filterType)
        {
        case 0: 
          menu.findItem(R.id.filter_all).setChecked(true);
          break;
        case 1: 
          menu.findItem(R.id.filter_computer).setChecked(true);
          break;
        case 2: 
          menu.findItem(R.id.filter_group).setChecked(true);
          break;
        case 3: 
          menu.findItem(R.id.filter_rdp).setChecked(true);
          break;
        case 4: 
          menu.findItem(R.id.filter_rds).setChecked(true);
          break;
        default: 
          break;
        }
      }
      else
      {
        this.filterMenuItem.setVisible(false);
        
        this.filterMenuItem.setEnabled(false);
      }
    }
    return true;
  }
  
  /**
   * Expanded rows are collapsed before any item is handled. On Ste products the pending page
   * transfer flag is set before opening settings screens. The filter items store the same codes 0
   * to 4 through setFilter.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    this.serverListAdapter.collapseOthers(null);
    switch (item.getItemId())
    {
    case R.id.menu_notification: 
    {
      if (ProductPolicy.PolicyResolver.isSteProduct()) {
        Common.setPendingPageTransfer(true);
      }
      Intent i = new Intent(this, PreferenceSettings.class);
      Bundle extras = new Bundle();
      extras.putBoolean("showNotification", true);
      i.putExtras(extras);
      startActivity(i);
      break;
    }
    case R.id.menu_refresh: 
      refresh();
      break;
    case R.id.menu_settings: 
      if (ProductPolicy.PolicyResolver.isSteProduct()) {
        Common.setPendingPageTransfer(true);
      }
      startActivity(new Intent(this, PreferenceSettings.class));
      break;
    case R.id.menu_share_this: 
      if (Common.isXpadTestEnabled()) {
        startActivity(new Intent(this, XPadTestActivity.class));
      } else {
        shareApp();
      }
      break;
    case R.id.menu_contact: 
      contactSupport();
      break;
    case R.id.menu_more: 
    {
      if (ProductPolicy.PolicyResolver.isSteProduct()) {
        Common.setPendingPageTransfer(true);
      }
      Intent i = new Intent(this, PreferenceMore.class);
      startActivity(i);
      break;
    }
    case R.id.menu_test: 
      HelpDialog helpDialog = new HelpDialog();
      helpDialog.setShowClose(false);
      helpDialog.show(getSupportFragmentManager(), "DIALOG_WB_HELP");
      break;
    case R.id.filter_all: 
      item.setChecked(true);
      setFilter(0);
      break;
    case R.id.filter_computer: 
      item.setChecked(true);
      setFilter(1);
      break;
    case R.id.filter_group: 
      item.setChecked(true);
      setFilter(2);
      break;
    case R.id.filter_rdp: 
      item.setChecked(true);
      setFilter(3);
      break;
    case R.id.filter_rds: 
      item.setChecked(true);
      setFilter(4);
    }
    return true;
  }
  
  /**
   * Stores the code. Code 0 turns the type filter off so every type shows, and any other code
   * turns it on. Without a TypeFilter, which is the case on non-Ste products, only the preference
   * changes.
   */
  private void setFilter(int filterType)
  {
    this.appPreferences.setSteListFilter(filterType);
    if (this.filterSelection != null)
    {
      this.filterSelection.setFilterType(filterType);
      if (filterType != 0) {
        this.filterSelection.setEnabled(true);
      } else {
        this.filterSelection.setEnabled(false);
      }
      this.serverListAdapter.notifyIfNotEmpty();
    }
  }
  
  /**
   * Sends a plain-text share through a chooser. The subject, body and chooser title are filled in
   * with the app name taken from the policy.
   */
  public void shareApp()
  {
    String appName = getResources().getString(ProductPolicy.PolicyResolver.getPolicy().getAppNameResId());
    String appLink = "http://market.android.com/details?id=YOUR_APP_PACKAGE";
    String shareThisContent = String.format(getString(R.string.share_this_content), new Object[] { appName, appLink });
    String shareThisChooserTitle = String.format(getString(R.string.share_this_chooser_title), new Object[] { appName });
    
    Intent sendIntent = new Intent("android.intent.action.SEND");
    sendIntent.setType("text/plain");
    sendIntent.putExtra("android.intent.extra.SUBJECT", String.format(getString(R.string.share_this_subject), new Object[] { appName }));
    sendIntent.putExtra("android.intent.extra.TEXT", shareThisContent);
    sendIntent.addFlags(1073741824);
    startActivity(Intent.createChooser(sendIntent, shareThisChooserTitle));
  }
  
  private void contactSupport()
  {
    FeedbackMailer.sendMail(this, null);
  }
  
  /**
   * Clearing the items empties the adapter, so dataObserver switches to the empty state. Periodic
   * refresh is re-armed if active, and StE products return to login.
   */
  private void handleDisconnect()
  {
    LOG.trace("");
    this.serverListManager.clearItems();
    if (this.refreshScheduler.shouldRefresh()) {
      this.refreshScheduler.schedule(-1L);
    }
    if (Common.isStEProduct()) {
      exitToLogin(false, false);
    }
  }
  
  /**
   * The boolean is inverted: true passes 0 and false passes 1 to native option -1.
   */
  private void setDiscoveryOption(Boolean state)
  {
    JNILib.nativeSetOption(-1, state.booleanValue() ? 0 : 1);
  }
  
  /**
   * A null item is ignored. With bHandshakeRequired every candidate server is sent; otherwise a
   * one-element ArrayList holding the item's server is sent, as a Serializable list. handler
   * message 1 then runs restoreSession with this bundle.
   */
  private void connectToServer(ServerListItem item, ServerStatusBean option)
  {
    if (item != null)
    {
      LOG.debug("object:{}, item:{}", Integer.valueOf(item.hashCode()), item);
      LOG.debug("option:{}", option.toString());
      
      this.selectedItem = item;
      this.selectedOption = option;
      
      item.syncWithDB(getApplicationContext());
      
      Message message = this.handler.obtainMessage(1);
      
      Bundle bundle = new Bundle();
      if ((option != null) && (option.bHandshakeRequired)) {
        bundle.putSerializable(ServerBean.class.getCanonicalName(), (Serializable)this.selectedItem.getCandidates());
      } else {
        bundle.putSerializable(ServerBean.class.getCanonicalName(), new ArrayList(Arrays.asList(new ServerBean[] { this.selectedItem.getServer() })));
      }
      bundle.putSerializable(ServerStatusBean.class.getCanonicalName(), option);
      
      message.setData(bundle);
      
      this.handler.sendMessage(message);
    }
  }
  
  /**
   * Called for each item the probe reports. It connects only while a wake-up or auto-connect is
   * active, the item is online and its uid matches selectedServer. Clearing autoConnectPending
   * stops onResumeCheck from reporting failure. wakeupInProgress is cleared later, when the
   * progress dialog closes.
   */
  public void onAutoConnectMatch(ServerListItem item)
  {
    if (item != null)
    {
      ServerBean mb = item.getServer();
      if (((this.wakeupInProgress) || (this.autoConnectPending)) && (mb.getMacOnline()) && (mb.isSameUid(this.selectedServer)))
      {
        LOG.debug("MATCH mb:" + mb.toLessString());
        if (this.autoConnectPending) {
          this.autoConnectPending = false;
        }
        if (this.selectedServer.getMacResolution() != null) {
          item.setResolution(this.selectedServer.getMacResolution(), getApplicationContext());
        }
        connectToServer(item, new ServerStatusBean());
      }
    }
  }
  
  /**
   * Builds a target ServerBean that holds only the uid, with the address and resolution possibly
   * null, and waits with the progress dialog. The connection starts only when a probe reports a
   * matching online item.
   */
  private void autoConnectToServer(String uuid, byte[] mac, String res)
  {
    if (uuid != null)
    {
      LOG.debug("uuid:" + uuid);
      this.selectedServer = new ServerBean();
      
      this.selectedServer.setMacUid(uuid);
      this.selectedServer.setMacHWAddr(mac);
      this.selectedServer.setMacResolution(res);
      
      this.autoConnectPending = true;
      
      Bundle bd = new Bundle();
      bd.putBoolean("AutoConnect", true);
      try
      {
        showDialog(DIALOG_PROGRESS, bd);
      }
      catch (Exception e)
      {
        LOG.error("MainActivity::doAutoConnectToServer", e);
      }
    }
  }
  
  /**
   * During a wake-up the periodic refresh runs every 30 s instead of every 60 s.
   */
  private void setWakeupInProgress(boolean aState)
  {
    LOG.debug("<" + aState + ">");
    this.wakeupInProgress = aState;
    this.currentRefreshMs = (aState ? 30000 : 60000);
  }
  
  /**
   * Replaces any pending timeout with a fresh one of 120000 ms (2 minutes).
   */
  private void startWakeupTimeout()
  {
    this.handler.removeCallbacks(this.wakeupTimeoutRunnable);
    this.handler.postDelayed(this.wakeupTimeoutRunnable, 120000L);
  }
  
  private void cancelWakeupTimeout()
  {
    this.handler.removeCallbacks(this.wakeupTimeoutRunnable);
  }
  
  /**
   * The server is cloned, so later changes to the list item do not alter the wake target. After
   * the wake task, probes continue until onAutoConnectMatch connects or wakeupTimeoutRunnable
   * gives up.
   */
  private void wakeUpAndConnect(ServerListItem item)
  {
    if ((item == null) || (item.getServer() == null))
    {
      LOG.error("no peer to wakeup");
      return;
    }
    this.selectedServer = ((ServerBean)item.getServer().clone());
    this.wakeTask = new WakeUpTask();
    this.wakeTask.execute(new ServerListItem[] { item });
    
    Bundle bd = new Bundle();
    bd.putBoolean("WakeConnect", true);
    try
    {
      showDialog(DIALOG_PROGRESS, bd);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    setWakeupInProgress(true);
    startWakeupTimeout();
  }
  
  /**
   * Request code 0 is the desktop session started by startDesktopSession. Cleanup restarts the
   * idle detector that was stopped at launch, counts the use, stops the connection and the audio
   * thread, saves the uid for auto-connect and applies any returned touch mode. The password is
   * moved into savedPassword for a possible pre-login reconnect.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 0: 
      LOG.debug("REQUEST_CODE_DESKTOP_SESSION, resultCode:{}", Integer.valueOf(resultCode));
      
      IdleDetector detector = ((RemoteApp)getApplicationContext()).getIdleDetector();
      if (detector != null) {
        detector.start(600000L, 0L);
      }
      this.appPreferences.setTimes(this.appPreferences.getTimes() + 1);
      this.sessionConn.stop();
      try
      {
        // Waits for the audio thread to end. Any failure is ignored, and the reference is cleared
        // either way so the next session creates a new thread.
        this.sessionThread.interrupt();
        this.sessionThread.join();
      }
      catch (Exception e) {}finally
      {
        this.sessionThread = null;
      }
      if (!Common.isReleaseBuild()) {
        ProfileManager.setNeedsUpgrade(this, false);
      }
      try
      {
        String uuid = this.sessionConn.getServerBean().getMacUid();
        this.serverPreferences.setAutoConnectUuid(uuid);
      }
      catch (NullPointerException exc)
      {
        LOG.debug("save ServerBean for auto connect failed", exc);
      }
      if (data != null)
      {
        Bundle b = data.getExtras();
        SessionEventHandler.TouchMode mode = (SessionEventHandler.TouchMode)b.getSerializable("TouchMode");
        if (mode != null) {
          try
          {
            this.selectedItem.setTouchMode(mode, getApplicationContext());
            this.serverListManager.applyTouchMode(this.selectedItem.getServer());
          }
          catch (Exception e)
          {
            LOG.warn("Failed to apply touch mode", e);
          }
        }
      }
      if (this.selectedItem != null) {
        this.savedPassword = this.selectedItem.clearPwd();
      }
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      // 1 offers a reconnect when a network is available. 2 falls through to 3 only when sharing
      // is enabled, and 3 also marks a pre-login reconnect. Both then reconnect now or wait for
      // focus. 4 returns to login keeping the username, 5 reports idle timeout, and 6 finishes.
      switch (resultCode)
      {
      case 1: 
        if (NetworkHelper.isNetworkAvailable(this)) {
          showDialog(12);
        }
        break;
      case 2: 
        if (!ProductPolicy.PolicyResolver.getPolicy().isShareEnabled()) {
          break;
        }
      case 3: 
        if (3 == resultCode) {
          this.autoConnectPreLogin = true;
        }
        if (this.windowHasFocus)
        {
          reconnectSelected();
          this.autoConnectWhenFocused = false;
        }
        else
        {
          this.autoConnectWhenFocused = true;
        }
        break;
      case 4: 
        exitToLogin(true, false);
        break;
      case 5: 
        LOG.debug("Session terminated due to idle timeout...");
        if (this.flavorConfig.isLicensed()) {
          showIdleTimeoutDialog(null, getString(R.string.idle_timeout_notification));
        } else {
          // Duration 0 is Toast.LENGTH_SHORT.
          Toast.makeText(this, getString(R.string.idle_timeout_notification), 0).show();
        }
        break;
      case 6: 
        LOG.debug("Session terminated due to background mode timeout...");
        
        finish();
      }
      break;
    }
  }
  
  @Override
  public Message getMessage()
  {
    // Returns null until initHandlers has created handler.
    return this.handler != null ? this.handler.obtainMessage() : null;
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    this.windowHasFocus = hasFocus;
    // Performs a reconnect that was deferred because the window lacked focus when the session
    // ended.
    if ((hasFocus) && (this.autoConnectWhenFocused))
    {
      reconnectSelected();
      this.autoConnectWhenFocused = false;
    }
    super.onWindowFocusChanged(hasFocus);
  }
  
  /**
   * Without a stored username it goes to login, passing true for the password flag. When login is
   * allowed it starts the login on the next handler turn.
   */
  private void checkInitialLogin()
  {
    if (TextUtils.isEmpty(this.fulongContext.getUsername()))
    {
      exitToLogin(false, true);
    }
    else if (LoginManager.isLoginAllowed())
    {
      startLoginTimeout(0L);
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Reapplies the list margins for the new configuration.
    this.serverListView.applyMargins();
  }
  
  /**
   * Reloads the probe items and reapplies the stored offline and type filters, hiding offline
   * servers unless the preference shows them. Observers added here are removed in onStop.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    this.serverListManager.reload();
    
    boolean showOffline = this.appPreferences.getShowOffline();
    this.itemSelection.setEnabled(!showOffline);
    if ((ProductPolicy.PolicyResolver.isSteProduct()) && (this.filterSelection != null))
    {
      int filterType = this.appPreferences.getSteListFilter();
      this.filterSelection.setFilterType(filterType);
      this.filterSelection.setEnabled(filterType == 0 ? false : true);
    }
    this.serverListAdapter.notifyIfNotEmpty();
    
    this.loginStateManager.addLoginObserver(this.loginStateListener);
    this.sessionConn.addObserver(this.sessionErrorObserver);
    if (this.flavorConfig.isSupported())
    {
      IdleDetector detector = ((RemoteApp)getApplicationContext()).getIdleDetector();
      if (detector != null) {
        detector.addObserver(this.idleObserver);
      }
    }
  }
  
  /**
   * On Ste products a normal stop marks a page transfer. After onUserLeaveHint or
   * onSaveInstanceState has already set leftApp, it only resets that flag.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (ProductPolicy.PolicyResolver.isSteProduct()) {
      if (!this.leftApp) {
        Common.setPageTransfer(true);
      } else {
        this.leftApp = false;
      }
    }
    this.serverListManager.stop();
    
    this.loginStateManager.removeLoginObserver(this.loginStateListener);
    this.sessionConn.deleteObserver(this.sessionErrorObserver);
    if (this.flavorConfig.isSupported())
    {
      IdleDetector detector = ((RemoteApp)getApplicationContext()).getIdleDetector();
      if (detector != null) {
        detector.deleteObserver(this.idleObserver);
      }
    }
  }
  
  /**
   * Re-registers the receiver in paused mode, so connectivity changes are only recorded until
   * resume. Periodic refresh stops while paused.
   */
  @Override
  protected void onPause()
  {
    unregisterNetworkReceiver();
    registerNetworkReceiver(true);
    
    this.refreshScheduler.cancel();
    super.onPause();
  }
  
  @Override
  protected void onUserLeaveHint()
  {
    if (ProductPolicy.PolicyResolver.isSteProduct())
    {
      Common.setPageTransfer(true);
      this.leftApp = true;
    }
  }
  
  /**
   * Active mode also registers for local auth-failed broadcasts. A refresh is scheduled in 10 s,
   * and may be brought forward to now on Ste products without auto sign-in. When autoSignIn is
   * set, auto-connect is tried with the saved uid, and only on this first resume.
   */
  @Override
  protected void onResume()
  {
    unregisterNetworkReceiver();
    registerNetworkReceiver(false);
    
    this.refreshScheduler.schedule(10000L);
    if (LoginManager.isLoginAllowed()) {
      startLoginTimeout(0L);
    }
    if ((!NetworkHelper.isNetworkAvailable(this)) && (Common.isStEProduct())) {
      exitToLogin(false, false);
    } else if (ProductPolicy.PolicyResolver.isSteProduct())
    {
      if (!Common.tryAutoSignIn(this))
      {
        this.refreshPending = true;
        this.refreshScheduler.schedule(0L);
      }
    }
    else if (!Common.isStEProduct()) {
      disableRating();
    }
    if ((this.autoSignIn) && (this.appPreferences.getAutoConnect()))
    {
      String uuid = this.serverPreferences.getAutoConnectUuid();
      if (!TextUtils.isEmpty(uuid)) {
        autoConnectToServer(uuid, null, null);
      }
    }
    this.autoSignIn = false;
    
    super.onResume();
  }
  
  /**
   * Detaches from the probe and the receiver. Logout and stopping the idle detector happen only
   * when the activity is really finishing. Native discovery is told whether this is final.
   */
  @Override
  protected void onDestroy()
  {
    LOG.debug("+ isFinishing:" + isFinishing());
    if (this.serverListManager != null) {
      this.serverListManager.deleteObserver(this);
    }
    unregisterNetworkReceiver();
    if (isFinishing())
    {
      this.loginStateManager.logout();
      
      IdleDetector detector = ((RemoteApp)getApplicationContext()).getIdleDetector();
      if (detector != null) {
        detector.stop();
      }
    }
    this.sessionConn.deleteObservers();
    cancelLoginTimeout();
    JNILib.nativeDiscoveryClose(isFinishing());
    LOG.debug("-");
    
    super.onDestroy();
  }
  
  private boolean disableRating()
  {
    this.ratingDialogShown = false;
    return false;
  }
  
  /**
   * setPaused also resets the receiver's network state to none. The local auth-failed registration
   * happens only in active mode, so auth-failure broadcasts sent while paused are not delivered
   * here.
   */
  private void registerNetworkReceiver(boolean paused)
  {
    this.networkReceiver.setPaused(paused);
    
    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(this.networkReceiver, iFilter);
    if (!paused) {
      LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.networkReceiver, new IntentFilter("BC_BE_BASE_AUTH_FAILED"));
    }
  }
  
  private void unregisterNetworkReceiver()
  {
    unregisterReceiver(this.networkReceiver);
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.networkReceiver);
  }
  
  protected MainActivityBroadcastReceiver networkReceiver = new MainActivityBroadcastReceiver();
  
  /**
   * Keeps the selection, rating, auto-connect and focus flags across recreation, under keys that
   * onRestoreInstanceState reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    if (ProductPolicy.PolicyResolver.isSteProduct()) {
      this.leftApp = true;
    }
    outState.putSerializable("serverbean", this.selectedServer);
    outState.putSerializable("mServerListItem", this.selectedItem);
    outState.putSerializable("mServerOption", this.selectedOption);
    outState.putBoolean("bShowRatingDlg", this.ratingDialogShown);
    outState.putBoolean("mAutoConnectModeEnable", this.autoSignIn);
    outState.putBoolean("mWindowHasFocus", this.windowHasFocus);
    outState.putBoolean("mAutoConnectWhenHasFocus", this.autoConnectWhenFocused);
    outState.putBoolean("mAutoConnectPreLogin", this.autoConnectPreLogin);
    
    super.onSaveInstanceState(outState);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    this.selectedServer = ((ServerBean)savedInstanceState.getSerializable("serverbean"));
    this.selectedItem = ((ServerListItem)savedInstanceState.getSerializable("mServerListItem"));
    this.selectedOption = ((ServerStatusBean)savedInstanceState.getSerializable("mServerOption"));
    this.ratingDialogShown = savedInstanceState.getBoolean("bShowRatingDlg");
    this.autoSignIn = savedInstanceState.getBoolean("mAutoConnectModeEnable");
    this.windowHasFocus = savedInstanceState.getBoolean("mWindowHasFocus");
    this.autoConnectWhenFocused = savedInstanceState.getBoolean("mAutoConnectWhenHasFocus");
    this.autoConnectPreLogin = savedInstanceState.getBoolean("mAutoConnectPreLogin");
    
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  /**
   * Managed dialogs are created once per id and reused. onPrepareDialog refreshes the per-show
   * content. Closing the progress dialog clears the wake-up and auto-connect flags, so every
   * dismissDialog(DIALOG_PROGRESS) ends that tracking, and cancelling it also resets the session.
   */
  @Override
  protected Dialog onCreateDialog(int id, Bundle bundle)
  {
    Dialog dialog = null;
    switch (id)
    {
    case 3: 
      dialog = new PasswordDialog2(this);
      break;
    case 6: 
      dialog = new PersonalCodeDialog(this);
      break;
    case 5: 
      dialog = new PasswordDialog(this);
      break;
    case 10: 
    case 23: 
      dialog = new RatingDialog(this, this, id);
      break;
    case 27: 
      dialog = new LoginErrorDialog(this, id);
      break;
    case 12: 
      dialog = new AlertDialog.Builder(this).setTitle(R.string.app_galsario).setMessage(R.string.connection_lost).setCancelable(false).setPositiveButton(R.string.connection_lost_positive, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Reconnects the selected item with a delay, but only while the connection still holds a
          // server bean.
          if ((MainActivity.this.sessionConn != null) && (MainActivity.this.sessionConn.getServerBean() != null))
          {
            ServerStatusBean option = new ServerStatusBean();
            option.bNeedDelay = true;
            MainActivity.this.connectToServer(MainActivity.this.selectedItem, option);
          }
        }
      }).setNegativeButton(R.string.connection_lost_negative, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      break;
    case 15: 
    {
      String message = String.format(getResources().getString(R.string.prompt_streamer_need_upgrade_content), new Object[] { "http://www.remotedesk.example" });
      dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_streamer_need_upgrade_title).setMessage(message).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      
      break;
    }
    case 29: 
      dialog = new LoginTimeoutDialog(this)
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          super.onClick(dialog, which);
          dialog.dismiss();
          MainActivity.this.exitToLogin(true, false);
        }
      };
      break;
    case DIALOG_PROGRESS: 
      dialog = new ConnectionProgressDialog(this);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          handler.sendEmptyMessage(MSG_RESET);
        }
      });
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          MainActivity.this.setWakeupInProgress(false);
          autoConnectPending = false;
        }
      });
      break;
    case DIALOG_STREAMER_OCCUPIED: 
      dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_streamer_occupied_title).setMessage(R.string.prompt_streamer_occupied_content).setNegativeButton(R.string.ok_button, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      
      break;
    case DIALOG_XPAD_WIZARD: 
      dialog = new XpadWizardDialog(this);
      break;
    case DIALOG_SESSION_SHARE: 
      dialog = new HintsDialog(this, true);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          // Removing the dialog on dismiss means it is built again on its next show.
          MainActivity.this.removeDialog(DIALOG_SESSION_SHARE);
        }
      });
      break;
    case DIALOG_AUTO_CONNECT_FAILED: 
      dialog = new AlertDialog.Builder(this).setTitle(R.string.connect_failed).setMessage(R.string.auto_connect_failed_message).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      
      break;
    case DIALOG_WAKE_CONFIRM: 
      dialog = new AlertDialog.Builder(this).setTitle(R.string.connect_failed).setMessage(R.string.wakeup_and_connect).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          MainActivity.this.wakeUpAndConnect(MainActivity.this.selectedItem);
        }
      }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      
      break;
    case DIALOG_WAKE_FAILED: 
      dialog = new AlertDialog.Builder(this).setTitle(R.string.connect_failed).setMessage(R.string.wakeup_and_connect_failed).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      
      break;
    case DIALOG_CLOUD_TIMEOUT: 
    {
      int timeoutResValue = Common.isStEProduct() ? R.string.oobe_login_diag_network_err_text : R.string.oobe_login_diag_err_text;
      dialog = new AlertDialog.Builder(this).setTitle(String.format(getString(R.string.cloud_access_timeout_title), new Object[] { getString(R.string.galsario_center) })).setMessage(getString(timeoutResValue)).setCancelable(true).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
      }).create();
      
      break;
    }
    // For the login-timeout id, a non-empty notification text from the portal user replaces the
    // default message. Both ids read taskstate from the bundle, which onCloudError always
    // supplies. The switch has only a default branch, so the title depends only on the product.
    // Closing the dialog returns to login.
    case DIALOG_LOGIN_TIMEOUT: 
    case DIALOG_SSL_WARNING: 
    {
      String msg = getString(R.string.oobe_logintimeout_firsttime_diag_err_desc);
      if (id == DIALOG_LOGIN_TIMEOUT)
      {
        FulongUser fulongUser = PortalHandler.getUser();
        if (fulongUser != null)
        {
          FulongNotification notification = fulongUser.getNotification();
          if (notification != null)
          {
            FulongInfo info = notification.getInfo();
            if (info != null)
            {
              String text = info.getText();
              if ((text != null) && (!TextUtils.isEmpty(text))) {
                msg = text;
              }
            }
          }
        }
      }
      String title;
      switch (bundle.getInt("taskstate", -1))
      {
      default: 
        title = getString(R.string.oobe_logintimeout_diag_title);
        if (ProductPolicy.PolicyResolver.isSteProduct()) {
          title = String.format(getString(R.string.cloud_access_timeout_title), new Object[] { getString(R.string.galsario_center) });
        }
        dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setCancelable(true).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which) {}
        }).create();
        
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            MainActivity.this.exitToLogin(false, false);
          }
        });
        break;
      }
      break;
    }
    case DIALOG_NOT_ALLOWED: 
    {
      String title = getString(R.string.oobe_logintimeout_diag_title);
      if (ProductPolicy.PolicyResolver.isSteProduct()) {
        title = String.format(getString(R.string.cloud_access_timeout_title), new Object[] { getString(R.string.galsario_center) });
      }
      dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(getString(R.string.oobe_login_diag_not_allow_text)).setCancelable(false).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          MainActivity.this.exitToLogin(false, false);
        }
      }).create();
      
      break;
    }
    default: 
      dialog = null;
    }
    return dialog;
  }
  
  /**
   * The three credential dialogs get the bundle and sessionHandler, whose messages 100, 103, 104
   * and 105 carry the answers back. The cloud-timeout text is replaced on each show, overriding
   * the text set at creation.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle)
  {
    super.onPrepareDialog(id, dialog, bundle);
    switch (id)
    {
    case 3: 
      ((PasswordDialog2)dialog).prepareDialog(bundle, this.sessionHandler);
      break;
    case 6: 
      ((PersonalCodeDialog)dialog).prepareDialog(bundle, this.sessionHandler);
      break;
    case 5: 
      ((PasswordDialog)dialog).loadCredentials(bundle, this.sessionHandler);
      break;
    case DIALOG_PROGRESS: 
      ((ConnectionProgressDialog)dialog).applyState(bundle);
      break;
    case 29: 
      if (bundle != null)
      {
        String message = bundle.getString("Message");
        if (!TextUtils.isEmpty(message)) {
          ((AlertDialog)dialog).setMessage(message);
        }
      }
      break;
    case DIALOG_XPAD_WIZARD: 
      ((XpadWizardDialog)dialog).restorePages(bundle);
      break;
    case DIALOG_SESSION_SHARE: 
      ((HintsDialog)dialog).restoreState(bundle);
      break;
    case DIALOG_SSL_WARNING: 
      if ((ProductPolicy.PolicyResolver.isSteProduct()) && (bundle != null))
      {
        dialog.setTitle(R.string.ssl_certificate_warning_title);
        String errMsg = bundle.getString("errMsg", "");
        if (!TextUtils.isEmpty(errMsg)) {
          ((AlertDialog)dialog).setMessage(errMsg);
        }
      }
      break;
    case DIALOG_CLOUD_TIMEOUT: 
      dialog.setTitle(String.format(getString(R.string.cloud_access_timeout_title), new Object[] { getString(R.string.galsario_center) }));
      ((AlertDialog)dialog).setMessage(String.format(getString(R.string.cloud_access_timeout_text2), new Object[] { getString(R.string.galsario_center) }));
      break;
    case DIALOG_NOT_ALLOWED: 
      TextView tv = (TextView)dialog.findViewById(android.R.id.message);
      if (tv != null)
      {
        // 15 is Linkify.ALL, which turns web, email, phone and map text in the message into links.
        Linkify.addLinks(tv, 15);
        tv.setAutoLinkMask(15);
      }
      break;
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // A touch outside the list's hit rectangle collapses any expanded row.
    Rect r = new Rect();
    this.serverListView.getHitRect(r);
    if (!r.contains((int)event.getX(), (int)event.getY())) {
      this.serverListAdapter.collapseOthers(null);
    }
    return super.onTouchEvent(event);
  }
  
  /**
   * bHandshakeRequired ends up false in both branches. A normal reconnect clears the item's
   * password. A pre-login reconnect restores savedPassword and consumes the flag.
   */
  private void reconnectSelected()
  {
    LOG.debug("");
    if (this.selectedItem == null)
    {
      LOG.warn("failed, no peer to reconnect");
    }
    else
    {
      ServerStatusBean option = new ServerStatusBean();
      option.bNeedDelay = true;
      option.bHandshakeRequired = this.autoConnectPreLogin;
      if (!this.autoConnectPreLogin)
      {
        this.selectedItem.clearPwd();
      }
      else
      {
        option.bHandshakeRequired = false;
        this.selectedItem.setPwd(this.savedPassword);
        this.autoConnectPreLogin = false;
      }
      connectToServer(this.selectedItem, option);
    }
  }
  
  /**
   * Setting finishing first stops a queued checkLoginState from starting another login.
   */
  protected void exitToLogin(boolean retainUsername, boolean retainPassword)
  {
    this.finishing = Boolean.valueOf(true);
    Common.restartToLogin(this, retainUsername, retainPassword);
    finish();
  }
  
  protected void checkLoginState()
  {
    if ((!this.finishing.booleanValue()) && (LoginManager.isLoginAllowed())) {
      this.loginStateManager.loginAction();
    }
  }
  
  /**
   * States 2 and 5 only broadcast an auth failure with the first error text, or null without an
   * error list, and do not log out. Other errors log out and then, on Ste, show a dialog for task
   * 3 only: the cloud timeout for state 6, or the SSL/warning dialog for apiState 403, 404 or 423.
   * On Stb, state 8 shows the login timeout and anything else the warning. Other products retry
   * login at once.
   */
  public void onCloudError(final CloudAccessTask.TaskResult result)
  {
    if ((2 == result.state) || (5 == result.state))
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          List<String> errors = (List)result.extras.getSerializable("BUNDLE_KEY_ERRORS");
          String errorMessage = errors != null ? errors.get(0) : null;
          sendAuthFailedBroadcast(errorMessage);
        }
      });
      return;
    }
    LOG.info("ERROR: On FULONG error. " + result.state + ", task=" + result.task + ", api=" + result.api);
    
    this.loginStateManager.logout();
    if (ProductPolicy.PolicyResolver.isSteProduct())
    {
      boolean isAuthTask = 3 == result.task;
      if (isAuthTask) {
        if (6 == result.state) {
          this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                showDialog(DIALOG_CLOUD_TIMEOUT);
              }
              catch (Exception ignored) {}
            }
          });
        } else if ((423 == result.apiState) || (403 == result.apiState) || (404 == result.apiState)) {
          this.handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              Bundle bd = new Bundle();
              bd.putInt("taskstate", result.state);
              bd.putInt("apiState", result.apiState);
              bd.putString("errMsg", Common.getFirstErrorMessage(result));
              try
              {
                showDialog(DIALOG_SSL_WARNING, bd);
              }
              catch (Exception ignored) {}
            }
          });
        }
      }
    }
    else if (ProductPolicy.PolicyResolver.isStbProduct())
    {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          int dialogId = result.state == 8 ? 111 : 112;
          Bundle bd = new Bundle();
          bd.putInt("taskstate", result.state);
          try
          {
            showDialog(dialogId, bd);
          }
          catch (Exception ignored) {}
        }
      });
      if (!ProductPolicy.PolicyResolver.getPolicy().isGuestLoginEnabled()) {
        this.refreshScheduler.cancel();
      }
    }
    else
    {
      startLoginTimeout(0L);
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          refreshMenu();
        }
      });
    }
  }
  
  protected void sendOfflineModeBroadcast(boolean offlineMode)
  {
    Intent pIntent = new Intent("BC_OFFLINE_MODE");
    
    Bundle bundle = new Bundle();
    bundle.putBoolean("OfflineMode", offlineMode);
    pIntent.putExtras(bundle);
    
    // Sent as a global broadcast with the OfflineMode extra. It is not received by this activity.
    sendBroadcast(pIntent);
  }
  
  protected void sendAuthFailedBroadcast(String errorMessage)
  {
    Intent pIntent = new Intent("BC_BE_BASE_AUTH_FAILED");
    
    Bundle bundle = new Bundle();
    bundle.putString("Message", errorMessage);
    pIntent.putExtras(bundle);
    
    // Local only. networkReceiver picks it up while registered in active mode and shows dialog 29.
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pIntent);
  }
  
  protected void showAuthFailedDialog(String errorMessage)
  {
    Bundle bd = null;
    // With an empty message no bundle is passed, and onPrepareDialog keeps the dialog's own
    // message.
    if (!TextUtils.isEmpty(errorMessage))
    {
      bd = new Bundle();
      bd.putString("Message", errorMessage);
    }
    showDialog(29, bd);
  }
  
  /**
   * Paused mode records the first network state and then only notes that something changed. In
   * active mode a connection triggers a refresh when it follows a disconnect or a paused change,
   * or comes more than 5 s after the last probe start. For example, a probe at t and an event at
   * t+3 s is ignored, but an event at t+6 s schedules one.
   */
  protected class MainActivityBroadcastReceiver
    extends BroadcastReceiver
  {
    private boolean pendingChange = false;
    private boolean paused = false;
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_DISCONNECTED = 2;
    private static final long RECONNECT_WINDOW_MS = 5000L;
    private int networkState = STATE_NONE;
    
    protected MainActivityBroadcastReceiver() {}
    
    public void setPaused(boolean paused)
    {
      this.paused = paused;
      this.networkState = STATE_NONE;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
      {
        if (this.paused)
        {
          // While paused only the first state and later changes are remembered.
          if (this.networkState == STATE_NONE) {
            this.networkState = (!NetworkHelper.isNetworkAvailable(context) ? STATE_DISCONNECTED : STATE_CONNECTED);
          } else if (!this.pendingChange) {
            this.pendingChange = true;
          }
        }
        else if (NetworkHelper.isNetworkAvailable(context))
        {
          long nowTime = new Date().getTime();
          
          boolean firstConnect = 0L == MainActivity.this.lastRefreshTime;
          boolean outOfWindow = nowTime - MainActivity.this.lastRefreshTime > RECONNECT_WINDOW_MS;
          if ((this.networkState == STATE_DISCONNECTED) || (this.pendingChange) || (outOfWindow))
          {
            // The spinner is shown only for the very first connection or after a change while
            // paused. The probe itself runs here only with guest login or when login is not
            // allowed, because otherwise the login flow starts it.
            if ((firstConnect) || (this.pendingChange)) {
              MainActivity.this.refreshPending = true;
            }
            if ((ProductPolicy.PolicyResolver.getPolicy().isGuestLoginEnabled()) || (!LoginManager.isLoginAllowed())) {
              MainActivity.this.refreshScheduler.schedule(0L);
            }
          }
          this.pendingChange = false;
          this.networkState = STATE_CONNECTED;
        }
        else
        {
          // Losing the network clears the list and remembers the disconnect, so the next
          // connection forces a refresh.
          MainActivity.this.handleDisconnect();
          this.networkState = STATE_DISCONNECTED;
        }
      }
      else if (action.equals("BC_BE_BASE_AUTH_FAILED"))
      {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
          String message = extras.getString("Message");
          MainActivity.this.showAuthFailedDialog(message);
        }
      }
    }
  }
  
  @Override
  public void onUserInteraction()
  {
    super.onUserInteraction();
    IdleDetector detector = ((RemoteApp)getApplicationContext()).getIdleDetector();
    if (detector != null) {
      // Any touch or key in this activity restarts the idle countdown.
      detector.resetTimer();
    }
  }
  
  /**
   * Runs for message 1 from connectToServer. It feeds the candidates, options and cloud context to
   * the connection and starts it. Periodic probing is cancelled while connecting, and the outcome
   * arrives through sessionErrorObserver.
   */
  private void restoreSession(Bundle bundle)
  {
    if (bundle == null) {
      return;
    }
    ServerStatusBean option = (ServerStatusBean)bundle.getSerializable(ServerStatusBean.class.getCanonicalName());
    List candidates = (List)bundle.getSerializable(ServerBean.class.getCanonicalName());
    try
    {
      showDialog(DIALOG_PROGRESS, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.sessionConn.setServerList(candidates);
    this.sessionConn.setServerStatus(option);
    this.sessionConn.setFulongContext(this.fulongContext);
    this.sessionConn.start3();
    
    this.refreshScheduler.cancel();
  }
  
  /**
   * Cancels the wake task with interruption, the wake agent and the wake timeout, then stops the
   * connection and probes at once so the list is current again.
   */
  private void resetSession()
  {
    if (this.wakeTask != null) {
      this.wakeTask.cancel(true);
    }
    if (this.progressTracker != null)
    {
      this.progressTracker.cancel();
      this.progressTracker = null;
    }
    cancelWakeupTimeout();
    
    setDiscoveryOption(Boolean.valueOf(false));
    this.sessionConn.stop();
    this.refreshScheduler.schedule(0L);
  }
  
  /**
   * Passes the server name, info and bean to DesktopActivity with request code 0, which
   * onActivityResult matches. The audio thread is created only if none exists, with a large buffer
   * when the server's work type is 2. The idle detector is stopped for the length of the session.
   */
  private void startDesktopSession()
  {
    LOG.trace("+");
    ServerInfoBean serverInfo = this.sessionConn.getServerInfo();
    ServerBean serverBean = this.sessionConn.getServerBean();
    
    Bundle extras = new Bundle();
    extras.putString("server_name", serverBean.getMacName());
    
    extras.putSerializable(ServerInfoBean.class.getCanonicalName(), serverInfo);
    extras.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
    
    Intent i = new Intent(this, DesktopActivity.class);
    i.putExtras(extras);
    
    JNILib.nativeSessionStart();
    if (this.sessionThread == null)
    {
      this.sessionThread = new AudioPlayerThread();
      this.sessionThread.setLargeBuffer(serverBean.getMacWorkType() == 2);
      this.sessionThread.start();
    }
    if (ProductPolicy.PolicyResolver.isSteProduct()) {
      Common.setPendingPageTransfer(true);
    }
    startActivityForResult(i, 0);
    IdleDetector detector = ((RemoteApp)getApplicationContext()).getIdleDetector();
    if (detector != null) {
      detector.stop();
    }
    LOG.trace("-");
  }
  
  /**
   * Code 0 is success and starts the desktop. Credential codes open the matching dialog and keep
   * the connection waiting for sessionHandler to resume it. -2 only closes the progress dialog.
   * Every other code stops the connection, clears the stored OS credentials and probes again.
   */
  private void handleSessionError(int arg1, String errString)
  {
    LOG.debug("error:{}({} message:{})", new Object[] { SessionConnContext.errorCodeToString(Integer.valueOf(arg1)), Integer.valueOf(arg1), errString });
    
    ServerBean serverBean = this.sessionConn.getServerBean();
    ServerStatusBean serverOption = this.sessionConn.getServerStatus();
    
    boolean notSticky = true;
    Bundle b = null;
    switch (arg1)
    {
    case -98: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      showDialog(15);
      
      break;
    case 12: 
      b = new Bundle();
      b.putInt("hintType", 13);
      b.putSerializable(ServerListItem.class.getSimpleName(), this.selectedItem);
      showDialog(5, b);
      notSticky = false;
      break;
    case 13: 
      b = new Bundle();
      b.putInt("hintType", 13);
      b.putSerializable(ServerListItem.class.getSimpleName(), this.selectedItem);
      showDialog(6, b);
      notSticky = false;
      break;
    case -71: 
      b = new Bundle();
      b.putSerializable(ServerListItem.class.getSimpleName(), this.selectedItem);
      showDialog(5, b);
      notSticky = false;
      break;
    case 1: 
    case 23: 
    case -93: 
    {
      b = new Bundle();
      // The hint is 4 when the server needs security and 2 otherwise. The progress dialog stays
      // open for 4.
      int hintType = 2;
      try
      {
        hintType = this.selectedItem.getServer().isSeurityRequired() ? 4 : 2;
      }
      catch (Exception ignored) {}
      if (2 == hintType) {
        try
        {
          dismissDialog(DIALOG_PROGRESS);
        }
        catch (Exception ignored) {}
      }
      b.putInt("hintType", hintType);
      b.putSerializable(ServerListItem.class.getSimpleName(), this.selectedItem);
      
      showDialog(3, b);
      
      this.selectedItem.clearV3Credentials(getBaseContext());
      notSticky = false;
      break;
    }
    case -94: 
    {
      b = new Bundle();
      int hintType = 1;
      try
      {
        hintType = this.selectedItem.getServer().isSeurityRequired() ? 3 : 1;
      }
      catch (Exception ignored) {}
      b.putInt("hintType", hintType);
      b.putSerializable(ServerListItem.class.getSimpleName(), this.selectedItem);
      
      showDialog(3, b);
      notSticky = false;
      break;
    }
    case -96: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      showAuthFailedDialog(null);
      
      break;
    case -70: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      Toast.makeText(this, getString(R.string.connect_failed), 1).show();
      
      break;
    case -21: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      Toast.makeText(this, getString(R.string.prompt_streamer_occupied_title), 1).show();
      
      break;
    case -2: 
      notSticky = false;
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      break;
    case -95: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      break;
    case 9: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      Toast.makeText(this, getString(R.string.connect_user_cancel), 1).show();
      break;
    case 10: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      Toast.makeText(this, getString(R.string.connect_user_timeout), 1).show();
      break;
    case 0: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      this.selectedItem.clearV3Credentials(getBaseContext());
      startDesktopSession();
      
      notSticky = false;
      break;
    case 2: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      showDialog(DIALOG_STREAMER_OCCUPIED);
      break;
    default: 
      try
      {
        dismissDialog(DIALOG_PROGRESS);
      }
      catch (Exception ignored) {}
      Toast.makeText(this, getString(R.string.connect_failed), 1).show();
    }
    if (notSticky)
    {
      this.sessionConn.stop();
      this.selectedItem.clearV3Credentials(getBaseContext());
      if (ProductPolicy.PolicyResolver.isSteProduct()) {
        TrackingAgent.postEntry3(getApplicationContext(), "Error", "Activate Fail", "Connect Failed");
      }
      this.refreshScheduler.schedule(0L);
    }
    // Any non-zero code also clears the item's password. A later answer to the password prompt
    // sets it again.
    if (arg1 != 0) {
      this.selectedItem.clearPwd();
    }
  }
  
  /**
   * handler runs the connection steps: 1 starts, 2 resets, 4 handles a result, 6 refreshes, and 7
   * initializes the flavor and finishes. sessionHandler copies credential answers into the
   * selected item, the current server bean and every candidate, then calls resumeStates so the
   * waiting connection continues.
   */
  private void initHandlers()
  {
    this.handler = new LoginHandler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        Bundle bundle = null;
        switch (msg.what)
        {
        case 1: 
          bundle = msg.getData();
          
          MainActivity.this.restoreSession(bundle);
          
          break;
        case MSG_RESET: 
          MainActivity.this.resetSession();
          break;
        case 4: 
          MainActivity.this.handleSessionError(msg.arg1, (String)msg.obj);
          break;
        case 6: 
          MainActivity.this.refresh();
          break;
        case 7: 
          MainActivity.this.flavorConfig.initialize(MainActivity.this);
          MainActivity.this.finish();
        }
      }
    };
    this.sessionHandler = new MessageHandler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        switch (msg.what)
        {
        case 103: 
        {
          String user = bundle.getString("User");
          String password = bundle.getString("Password");
          String domain = bundle.getString("Domain");
          
          Boolean saveCredential = Boolean.valueOf(bundle.getBoolean("SaveCredential"));
          
          MainActivity.this.selectedItem.setSaveOsc(saveCredential);
          // Saving stores the OS credentials through the context. Otherwise stored credentials are
          // cleared and the new ones are kept only in memory.
          if (saveCredential.booleanValue())
          {
            MainActivity.this.selectedItem.setOsAcct(user, MainActivity.this.getBaseContext());
            MainActivity.this.selectedItem.setOsPwd(password, MainActivity.this.getBaseContext());
            MainActivity.this.selectedItem.setOsDomain(domain, MainActivity.this.getBaseContext());
          }
          else
          {
            MainActivity.this.selectedItem.clearV3Credentials(MainActivity.this.getBaseContext());
            
            MainActivity.this.selectedItem.setOsAcct(user);
            MainActivity.this.selectedItem.setOsPwd(password);
            MainActivity.this.selectedItem.setOsDomain(domain);
          }
          MainActivity.this.selectedItem.setPersonalCode(null);
          
          ServerBean serverBean = MainActivity.this.sessionConn.getServerBean();
          if (serverBean != null)
          {
            serverBean.setMacOsAcct(user);
            serverBean.setMacOsPwd(password);
            serverBean.setMacOsDomain(domain);
            serverBean.setMacPersonalCode(null);
          }
          List<ServerBean> list = MainActivity.this.sessionConn.getServerList();
          if (list != null) {
            for (ServerBean mb : list)
            {
              mb.setMacOsAcct(user);
              mb.setMacOsPwd(password);
              mb.setMacOsDomain(domain);
              mb.setMacPersonalCode(null);
            }
          }
          MainActivity.this.sessionConn.resumeStates();
          
          break;
        }
        case 104: 
        {
          String personalCode = (String)msg.obj;
          byte[] secureCode = null;
          try
          {
            // Only the SHA-1 digest of the code's bytes, in the platform charset, is kept. If
            // hashing fails, null is stored.
            secureCode = Digests.sha1Digest(personalCode.getBytes());
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          MainActivity.this.selectedItem.setPersonalCode(secureCode);
          
          ServerBean serverBean = MainActivity.this.sessionConn.getServerBean();
          if (serverBean != null) {
            serverBean.setMacPersonalCode(secureCode);
          }
          List<ServerBean> list = MainActivity.this.sessionConn.getServerList();
          if (list != null) {
            for (ServerBean mb : list) {
              mb.setMacPersonalCode(secureCode);
            }
          }
          MainActivity.this.sessionConn.resumeStates();
          
          break;
        }
        case 100: 
        {
          String password = (String)msg.obj;
          MainActivity.this.selectedItem.setPwd(password);
          
          ServerBean serverBean = MainActivity.this.sessionConn.getServerBean();
          if (serverBean != null) {
            serverBean.setMacPwd(password);
          }
          List<ServerBean> list = MainActivity.this.sessionConn.getServerList();
          if (list != null) {
            for (ServerBean mb : list) {
              mb.setMacPwd(password);
            }
          }
          MainActivity.this.sessionConn.resumeStates();
          
          break;
        }
        // Cancelling a prompt clears the OS credentials, closes the progress dialog, stops the
        // connection and probes again.
        case 105: 
          MainActivity.this.selectedItem.clearV3Credentials(MainActivity.this.getBaseContext());
          try
          {
            MainActivity.this.dismissDialog(DIALOG_PROGRESS);
          }
          catch (Exception ignored) {}
          MainActivity.this.sessionConn.stop();
          
          MainActivity.this.refreshScheduler.schedule(0L);
        }
      }
    };
  }
  
  @Override
  public void update(Observable observable, Object data)
  {
    // The payload type selects the handler: the "probe-finished" string ends a refresh, a
    // ServerListItem may complete an auto-connect, and a TaskResult reports a cloud error.
    if ((data instanceof String))
    {
      if (((String)data).equals("probe-finished")) {
        this.refreshScheduler.onResumeCheck();
      }
    }
    else if ((data instanceof ServerListItem)) {
      onAutoConnectMatch((ServerListItem)data);
    } else if ((data instanceof CloudAccessTask.TaskResult)) {
      onCloudError((CloudAccessTask.TaskResult)data);
    }
  }
  
  private void showIdleTimeoutDialog(String title, String message)
  {
    LOG.trace("");
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    // At most one idle dialog exists, looked up by its tag. It cannot be cancelled, and its OK
    // sends message 7.
    if (getSupportFragmentManager().findFragmentByTag("SessionIdleTimeout") == null)
    {
      FailedDialogFragment dialog = new FailedDialogFragment();
      dialog.setArguments(args);
      dialog.setCancelable(false);
      dialog.setPositiveListener(this.idleTimeoutClickListener);
      showFragment(dialog, "SessionIdleTimeout");
    }
  }
  
  private void showFragment(DialogFragment dialog, String tag)
  {
    LOG.trace("");
    FragmentManager fm = getSupportFragmentManager();
    // Showing is skipped when a fragment with the tag exists. Any exception from show is printed
    // rather than thrown.
    if (fm.findFragmentByTag(tag) == null) {
      try
      {
        dialog.show(fm, tag);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Dismisses the fragment with this tag if one exists. Errors are printed.
   */
  private void dismissFragment(String tag)
  {
    try
    {
      FragmentManager fm = getSupportFragmentManager();
      DialogFragment dialog = (DialogFragment)fm.findFragmentByTag(tag);
      if (dialog != null) {
        dialog.dismiss();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
