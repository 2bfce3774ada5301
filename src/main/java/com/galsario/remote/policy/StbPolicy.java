package com.galsario.remote.policy;

/**
 * The business product, the default type: cloud accounts made on the web, a cloud login required
 * before the server list is used, and a switch to STE on the login screen.
 */
class StbPolicy extends FpsPolicy {

    // Settings hide the "specify IP" page.
    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public boolean isUsageStatsEnabled() {
        return true;
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return true;
    }

    // A cloud login comes before any probe; a login timeout can only be acknowledged.
    @Override
    public boolean isGuestLoginEnabled() {
        return false;
    }

    @Override
    public boolean isSessionRecordingEnabled() {
        return true;
    }

    @Override
    public boolean isShareEnabled() {
        return true;
    }

    // Servers have several candidate addresses (LAN, relay); probe them before connecting.
    @Override
    public boolean isRestricted() {
        return true;
    }

    // The probed server's own name is shown.
    @Override
    public boolean isLegacyMode() {
        return false;
    }

    @Override
    public boolean isWebAccessEnabled() {
        return true;
    }

    @Override
    public boolean isMobileAccessEnabled() {
        return true;
    }

    // Business accounts are created on the web (create_account_link_stb), not in the app.
    @Override
    public boolean isAccountLoginEnabled() {
        return false;
    }

    @Override
    public boolean isPersonalProduct() {
        return false;
    }

    // Shows the business create-account link and the free-trial button.
    @Override
    public boolean isEnterpriseManaged() {
        return true;
    }

    // The title tap shows the business account help (HelpDialogFragment / AccountHelpDialog).
    @Override
    public boolean isPremiumFeatureEnabled() {
        return true;
    }

    // The STE -> STB link is for STE only.
    @Override
    public boolean isCloudSyncEnabled() {
        return false;
    }

    // The cloud address is fixed; only STE enters a server URL.
    @Override
    public boolean isTrialEnabled() {
        return false;
    }

    // Shows the link that switches this login screen to STE (handled only when STB).
    @Override
    public boolean isSingleUserLicense() {
        return true;
    }

    // Passwords are reset through the cloud (ResetPwdActivity).
    @Override
    public boolean isKioskMode() {
        return false;
    }
}
