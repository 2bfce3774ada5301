/*
 * Holds the app's cloud login session as a process-wide singleton. Its CloudLoginState is an
 * STLoginState whose doLogin, doLogout and doCancel talk to the cloud through FulongContext.
 * Callers run startLogin, then loginAction, and later logout or cancelLogin; each acts only from
 * its matching state and does the work on a background thread. LoginObserver subclasses get each
 * state change, plus the current state when added. Email and password are copied from
 * FulongContext after a successful login and cleared by reset, logout and cancel.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.FeatureManager;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.TaskWaiter;
import com.galsario.remote.policy.FpsPolicy;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.Common;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");    

    private static LoginManager instance = null;

    private Context appContext = null;
    private FulongContext fulongContext = null;
    /**
     * Inner-class instance, so it uses this manager's fulongContext and credential setters.
     */
    private CloudLoginState loginState = new CloudLoginState();

    private String email = null;
    private String password = null;

    public LoginManager(Context context) {
        fulongContext = FulongContext.getInstance(context);
        appContext = context;
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    public String getEmail() {
        return email;
    }

    private void setEmail(String e) {
        email = e;
    }

    public String getPassword() {
        return password;
    }

    private void setPassword(String p) {
        password = p;
    }

    /**
     * STE products never allow login, and with no instance yet login is allowed. Otherwise a
     * logged-in state blocks it unless Common allows re-login.
     */
    public static synchronized boolean isLoginAllowed() {

        if (Common.isStEProduct()) {
            return false;
        }

        if (instance == null) {
            return true;
        }

        if (!Common.isReloginAllowed() && instance.getLoginState().isState(STLoginState.State.ST_LOGIN)) {
            return false;
        }

        return true;
    }

    public void startLogin() {
        loginState.init();
    }

    public void loginAction() {
        loginState.login();
    }

    public void logout() {
        loginState.logout();
    }

    public void cancelLogin() {
        loginState.cancelLogin();
    }

    /**
     * Puts the state back to ST_UNKNOWN without notifying observers, so startLogin must run again
     * before loginAction has any effect.
     */
    public void reset() {
        LOG.trace("");
        loginState.reset();
        setPassword(null);
        setEmail(null);
    }

    public CloudLoginState getLoginState() {
        return loginState;
    }

    /**
     * Only drops the static reference: the next getInstance builds a new manager with a fresh
     * state, while existing holders keep using this one.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * The new observer is called once right away with the current state. This direct call does not
     * clear the error, unlike later notifications through update.
     */
    public void addLoginObserver(LoginObserver o) {
        loginState.addObserver(o);
        o.onLoginStateChanged(loginState, loginState.getState());
    }

    public void removeLoginObserver(LoginObserver o) {
        loginState.deleteObserver(o);
    }

    public static abstract class LoginObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // data is the new State that setState passes to notifyObservers. The error is cleared
            // after the first observer returns, so later observers in the same notification see
            // code 0 and an empty message.
            CloudLoginState loginState = (CloudLoginState)observable;
            onLoginStateChanged(loginState, (STLoginState.State)data);
            loginState.resetError();    // clear the error to avoid error message being shown multiple times.
        }

        protected abstract void onLoginStateChanged(CloudLoginState loginState, STLoginState.State state);
    }

    public class CloudLoginState extends STLoginState {

        /**
         * Task of the current or last login attempt; logout and cancel release it.
         */
        private CloudAccessTask accessTask = null;
        private int errorCode = 0;
        private String errorMessage = "";

        @Override
        protected boolean doLogin() {
            LOG.trace("+");

            boolean success = false;
            accessTask = fulongContext.newTask(2);
            TaskWaiter waiter = new TaskWaiter(accessTask);
            CloudAccessTask.TaskResult response = waiter.await();
            if (response == null) return false; // cancelled (release woke the waiter) before any answer

            // errorCode keeps the raw status whatever the task type, even on success.
            errorCode = response.status;

            LOG.trace("response:" + response);

            // For task type 2, statuses 1 and 8 succeed and 6 loads features but leaves success
            // false. Status 9 fails with no message, and any other status takes the first error
            // text from the extras when a list is present.
            if (response.taskType == 2) {
                switch (response.status) {
                case 1:
                    success = true;
                    break;
                case 6:
                    FeatureManager.getInstance().loadFeatures(fulongContext.getContext(), fulongContext.getUsername());
                    break;
                case 8:
                    success = true;
                    break;
                case 9:
                    break;
                default:
                    Bundle bundle = response.extras;
                    if (bundle != null) {
                        List<String> errors = (List<String>) bundle.getSerializable("BUNDLE_KEY_ERRORS");
                        if (errors != null) {
                            errorMessage = errors.get(0);
                        }
                    }
                    break;
                }
            }

            // These task types are checked one after another: 10 loads features and succeeds, 53
            // succeeds, and 51 only records the first error text. Any other type returns false.
            if (response.taskType == 10) {
                FeatureManager.getInstance().loadFeatures(fulongContext.getContext(), fulongContext.getUsername());
                success = true;
            }

            if (response.taskType == 100) {
            }

            if (response.taskType == 53) {
                success = true;
            }

            if (response.taskType == 51) {
                Bundle bundle = response.extras;
                if (bundle != null) {
                    List<String> errors = (List<String>) bundle.getSerializable("BUNDLE_KEY_ERRORS");
                    if (errors != null) {
                        errorMessage = errors.get(0);
                    }
                }
            }

            // Credentials are read back from FulongContext, so getEmail and getPassword reflect
            // what the cloud layer holds.
            if (success) {
                setEmail(fulongContext.getUsername());
                setPassword(fulongContext.getPassword());
            }

            LOG.trace("- success:" + success);
            return success;
        }

        @Override
        protected boolean doLogout() {
            LOG.trace("+");
            // Releases the last login task if any. Logout always reports success, so the state
            // becomes ST_LOGOUT.
            if (accessTask != null) {
                accessTask.release();
            }
            setEmail(null);
            setPassword(null);

            // STE products also record the logged-out state in their policy; the cast assumes it
            // is an FpsPolicy.
            if (ProductPolicy.resolver.isSteProduct()) {
                FpsPolicy fpspolicy = (FpsPolicy) ProductPolicy.resolver.getPolicy();
                fpspolicy.setLoggedIn(false);
            }
            LOG.trace("-");
            return true;
        }

        @Override
        protected boolean doCancel() {
            LOG.trace("+");
            // Unlike logout, the running task is cancelled before release. When doLogin's waiter
            // then returns null, the ST_LOGOUT it sets repeats the one set here and is dropped.
            if (accessTask != null) {
                accessTask.cancel();
                accessTask.release();
            }
            setEmail(null);
            setPassword(null);

            if (ProductPolicy.resolver.isSteProduct()) {
                FpsPolicy fpspolicy = (FpsPolicy)ProductPolicy.resolver.getPolicy();
                fpspolicy.setLoggedIn(false);
            }
            LOG.trace("-");
            return true;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Restores the values a fresh state starts with; LoginObserver.update calls it after each
         * notification.
         */
        public void resetError() {
            errorCode = 0;
            errorMessage = "";
        }
    }
}
