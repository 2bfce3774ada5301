package com.galsario.remote.policy;

import com.galsario.enterprise.CACHATTO.R;

/**
 * What one product allows and shows. The current product's policy comes from
 * PolicyResolver.getPolicy(); the nested PolicyResolver and the resolver/policyResolver fields are
 * the other ways the code reaches the same resolver.
 */
public abstract class ProductPolicy {

    public static class PolicyResolver extends com.galsario.remote.policy.PolicyResolver {
    }

    public static final PolicyResolver resolver = new PolicyResolver();
    public static final PolicyResolver policyResolver = resolver;

    public static boolean isSteProduct() {
        return PolicyResolver.isSteProduct();
    }

    public static boolean isStEProduct() {
        return PolicyResolver.isSteProduct();
    }

    /** Settings show the "specify IP" header (PreferenceSettings; never asked on STE). */
    public abstract boolean isAdsEnabled();

    /** Default of the usage-report setting (AppPreferences.getUserTracking). */
    public abstract boolean isUsageStatsEnabled();

    /** Default of the "show offline" setting (AppPreferences.getShowOffline). */
    public abstract boolean isCrashReportingEnabled();

    /**
     * The server list may be probed without a cloud login first, and a login timeout offers a
     * retry that can be cancelled.
     */
    public abstract boolean isGuestLoginEnabled();

    /** The server list refreshes itself periodically (MainActivity.RefreshScheduler). */
    public abstract boolean isSessionRecordingEnabled();

    /** Session result 2 reconnects (with the password cleared) instead of stopping. */
    public abstract boolean isShareEnabled();

    /** Default of ServerStatusBean.bHandshakeRequired: probe the candidates before connecting. */
    public abstract boolean isRestricted();

    /** Probed servers take the display name of the registered entry with the same UID. */
    public abstract boolean isLegacyMode();

    /** The server list is fetched from the cloud and its servers handshaken. */
    public abstract boolean isWebAccessEnabled();

    /** The local network and the manually added addresses are probed. */
    public abstract boolean isMobileAccessEnabled();

    /** The login screens show the create-account link (CreateAccountActivity). */
    public abstract boolean isAccountLoginEnabled();

    /** The login screens show the personal sub-title. */
    public abstract boolean isPersonalProduct();

    /** The OOBE login shows the business create-account link and free-trial button. */
    public abstract boolean isEnterpriseManaged();

    /** The title tap shows the business account help instead of the upgrade dialog. */
    public abstract boolean isPremiumFeatureEnabled();

    /** The login screen shows the link that switches from STE to STB. */
    public abstract boolean isCloudSyncEnabled();

    /** The login screen shows the server URL field. */
    public abstract boolean isTrialEnabled();

    /** The login screen shows the link that switches from STB to STE. */
    public abstract boolean isSingleUserLicense();

    /** "Forgot password" shows a dialog instead of the reset screen. */
    public abstract boolean isKioskMode();

    /** The same for every product. */
    public int getAppNameResId() {
        return R.string.app_name;
    }

    /** The server list's action bar menu; the same for every product. */
    public int getActionBarMenuId() {
        return R.menu.main;
    }

    /** Recipient of the feedback mail; the same for every product. */
    public String getSupportEmail() {
        return "support@mail.example";
    }
}
