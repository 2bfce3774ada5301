package com.galsario.remote.preference.pad;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.cloud.xml.FulongInfo;
import com.galsario.remote.cloud.xml.FulongNotification;
import com.galsario.remote.cloud.xml.FulongUser;
import com.galsario.remote.cloud.portal.PortalHandler;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.utils.Common;

/**
 * The account page: the signed-in account, the account service's notice when it sent one (the
 * "notification" menu item opens this page), and sign-out back to the login screen.
 */
public class FragmentGalsarioAccount extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        Preference account = new Preference(getActivity());
        account.setTitle(R.string.settings_account_email);
        account.setSummary(FulongContext.getInstance(getActivity()).getUsername());
        account.setSelectable(false);
        screen.addPreference(account);

        String notice = notificationText();
        if (notice != null) {
            Preference notification = new Preference(getActivity());
            notification.setTitle(R.string.menu_notification);
            notification.setSummary(notice);
            notification.setSelectable(false);
            screen.addPreference(notification);
        }

        Preference logout = new Preference(getActivity());
        logout.setKey("logout");
        logout.setTitle(R.string.oobe_logout_button);
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Common.restartToLogin(getActivity(), true, false);
                getActivity().finish();
                return true;
            }
        });
        screen.addPreference(logout);
        setPreferenceScreen(screen);
    }

    private static String notificationText() {
        if (!PortalHandler.hasNotification()) {
            return null;
        }
        FulongUser user = PortalHandler.getUser();
        FulongNotification notification = user != null ? user.getNotification() : null;
        FulongInfo info = notification != null ? notification.getInfo() : null;
        return info != null ? info.getText() : null;
    }
}
