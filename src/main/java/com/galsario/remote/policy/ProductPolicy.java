package com.galsario.remote.policy;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;

/**
 * What one product allows and shows. The current product's policy comes from
 * PolicyResolver.getPolicy(); the nested PolicyResolver and the resolver/policyResolver fields are
 * the other ways the code reaches the same resolver.
 * <p>
 * STP is the free personal product (accounts made in the app, the local network without a login,
 * the "specify IP" page); STB the business product, the default (a cloud login first, accounts made
 * on the web, a link to STE); STE the company-server product (its URL typed at login, servers only
 * from that server, passwords reset by the company, usage reports off by default).
 */
public abstract class ProductPolicy {

    /** The product this policy is for. */
    protected final Common.ProductType type;

    protected ProductPolicy(Common.ProductType type) {
        this.type = type;
    }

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
    public boolean isAdsEnabled() {
        return type == Common.ProductType.STP;
    }

    /** Default of the usage-report setting (AppPreferences.getUserTracking). */
    public boolean isUsageStatsEnabled() {
        return type != Common.ProductType.STE;
    }

    /** Default of the "show offline" setting (AppPreferences.getShowOffline). */
    public boolean isCrashReportingEnabled() {
        return true;
    }

    /**
     * The server list may be probed without a cloud login first, and a login timeout offers a
     * retry that can be cancelled.
     */
    public boolean isGuestLoginEnabled() {
        return type == Common.ProductType.STP;
    }

    /** The server list refreshes itself periodically (MainActivity.RefreshScheduler). */
    public boolean isSessionRecordingEnabled() {
        return true;
    }

    /** Session result 2 reconnects (with the password cleared) instead of stopping. */
    public boolean isShareEnabled() {
        return true;
    }

    /** Default of ServerStatusBean.bHandshakeRequired: probe the candidates before connecting. */
    public boolean isRestricted() {
        return true;
    }

    /** Probed servers take the display name of the registered entry with the same UID. */
    public boolean isLegacyMode() {
        return false;
    }

    /** The server list is fetched from the cloud and its servers handshaken. */
    public boolean isWebAccessEnabled() {
        return true;
    }

    /** The local network and the manually added addresses are probed. */
    public boolean isMobileAccessEnabled() {
        return type != Common.ProductType.STE;
    }

    /** The login screens show the create-account link (CreateAccountActivity). */
    public boolean isAccountLoginEnabled() {
        return type == Common.ProductType.STP;
    }

    /** The login screens show the personal sub-title. */
    public boolean isPersonalProduct() {
        return type == Common.ProductType.STP;
    }

    /** The OOBE login shows the business create-account link and free-trial button. */
    public boolean isEnterpriseManaged() {
        return type == Common.ProductType.STB;
    }

    /** The title tap shows the business account help instead of the upgrade dialog. */
    public boolean isPremiumFeatureEnabled() {
        return type == Common.ProductType.STB;
    }

    /** The login screen shows the link that switches from STE to STB. */
    public boolean isCloudSyncEnabled() {
        return type == Common.ProductType.STE;
    }

    /** The login screen shows the server URL field. */
    public boolean isTrialEnabled() {
        return type == Common.ProductType.STE;
    }

    /** The login screen shows the link that switches from STB to STE. */
    public boolean isSingleUserLicense() {
        return type == Common.ProductType.STB;
    }

    /** "Forgot password" shows a dialog instead of the reset screen. */
    public boolean isKioskMode() {
        return type == Common.ProductType.STE;
    }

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
