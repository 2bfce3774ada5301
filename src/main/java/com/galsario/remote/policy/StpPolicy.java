package com.galsario.remote.policy;

/**
 * The personal product: accounts are made in the app, the local network is usable without a
 * cloud login, and there is no server URL to enter.
 */
class StpPolicy extends FpsPolicy {

    // The free personal product is the one that shows the "specify IP" settings page.
    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    @Override
    public boolean isUsageStatsEnabled() {
        return true;
    }

    @Override
    public boolean isCrashReportingEnabled() {
        return true;
    }

    // The local network works without the cloud: probe at once, and let a login timeout be retried or cancelled.
    @Override
    public boolean isGuestLoginEnabled() {
        return true;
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

    // Personal accounts are created in the app (CreateAccountActivity).
    @Override
    public boolean isAccountLoginEnabled() {
        return true;
    }

    @Override
    public boolean isPersonalProduct() {
        return true;
    }

    // The business create-account link and free trial belong to STB.
    @Override
    public boolean isEnterpriseManaged() {
        return false;
    }

    // The title tap shows the upgrade dialog.
    @Override
    public boolean isPremiumFeatureEnabled() {
        return false;
    }

    // The STE -> STB link is for STE only.
    @Override
    public boolean isCloudSyncEnabled() {
        return false;
    }

    // Only STE enters a server URL.
    @Override
    public boolean isTrialEnabled() {
        return false;
    }

    // The STB -> STE link is for STB only.
    @Override
    public boolean isSingleUserLicense() {
        return false;
    }

    // Passwords are reset through the cloud (ResetPwdActivity).
    @Override
    public boolean isKioskMode() {
        return false;
    }
}
