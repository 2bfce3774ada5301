package com.galsario.remote.policy;

/**
 * The enterprise product: the user enters the company's server URL, accounts and passwords are
 * managed by the company, and the server pushes a policy (FpsPolicy.applyPolicy).
 */
class StePolicy extends FpsPolicy {

    // Never asked: STE has its own settings headers.
    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    // Usage reports stay off until the user turns them on: the company runs the server.
    @Override
    public boolean isUsageStatsEnabled() {
        return false;
    }

    // Offline servers are listed; STE can wake them through the server.
    @Override
    public boolean isCrashReportingEnabled() {
        return true;
    }

    // A login to the company server comes first; a login timeout can only be acknowledged.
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

    // Servers have several candidate addresses; probe them before connecting.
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

    // Servers come from the company server (probe keys from its session); no account-keyed LAN
    // probe and no manually added addresses (STE hides "specify IP").
    @Override
    public boolean isMobileAccessEnabled() {
        return false;
    }

    // Accounts are made by the company, not in the app.
    @Override
    public boolean isAccountLoginEnabled() {
        return false;
    }

    @Override
    public boolean isPersonalProduct() {
        return false;
    }

    // The business create-account link and free trial belong to STB.
    @Override
    public boolean isEnterpriseManaged() {
        return false;
    }

    // The business account help does not apply; the title tap shows the upgrade dialog.
    @Override
    public boolean isPremiumFeatureEnabled() {
        return false;
    }

    // Shows the link that switches this login screen to STB (handled only when STE).
    @Override
    public boolean isCloudSyncEnabled() {
        return true;
    }

    // The company server's URL is entered on the login screen.
    @Override
    public boolean isTrialEnabled() {
        return true;
    }

    // The STB -> STE link is for STB only.
    @Override
    public boolean isSingleUserLicense() {
        return false;
    }

    // Passwords are reset by the company: "forgot password" shows the STE notice.
    @Override
    public boolean isKioskMode() {
        return true;
    }
}
