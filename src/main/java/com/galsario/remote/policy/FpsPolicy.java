package com.galsario.remote.policy;

import com.galsario.remote.bean.SettingBean;
import com.galsario.remote.cloud.xml.FulongPolicy;
import com.galsario.remote.utils.Common;

/**
 * A product policy that also carries the settings the server pushes (GetPolicyRequest, STE only):
 * whether the password may be saved, a frame-rate cap and a session idle time. Until a policy is
 * applied, and after clearPolicyStatus, the SettingBean defaults hold: saving allowed, no frame-rate
 * cap (0), no idle time (0). Products that never get a pushed policy keep those defaults.
 */
public class FpsPolicy extends ProductPolicy {

    private final SettingBean setting = new SettingBean();
    private boolean loggedIn = false;

    public FpsPolicy(Common.ProductType type) {
        super(type);
    }

    public void applyPolicy(FulongPolicy policy) {
        setting.setSavePassword(Integer.toString(policy.getSavePassword()));
        setting.setFrameRate(Integer.toString(policy.getFrameRate()));
        setting.setSessionIdle(Integer.toString(policy.getSessionIdle()));
    }

    /**
     * Drops the applied values. The caller passes true for another account on the same server and
     * false for another server; both start again from the defaults, as the policy of the new
     * login is not known yet.
     */
    public void clearPolicyStatus(boolean sameServer) {
        setting.copyFrom(new SettingBean());
    }

    /** 1 when the password may be saved, else 0. */
    public int getSavePwd() {
        return setting.isSavePassword() ? 1 : 0;
    }

    public int getFramerate() {
        return setting.getFrameRate();
    }

    public int getSessionIdle() {
        return setting.getSessionIdle();
    }

    /** The frame-rate cap for the stream; 0 means none. */
    public int getFps() {
        return setting.getFrameRate();
    }

    /** Whether the cloud password may be kept (GetUserInfoTask). */
    public boolean isEnabled() {
        return setting.isSavePassword();
    }

    /** Whether the login screen may offer "stay logged in" and keep the password. */
    public boolean isRememberPasswordEnabled() {
        return setting.isSavePassword();
    }

    /**
     * Logout and cancel record that the user is no longer logged in; nothing reads the flag back.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
