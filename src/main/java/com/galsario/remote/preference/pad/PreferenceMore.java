package com.galsario.remote.preference.pad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;
import com.galsario.remote.FeedbackMailer;
import com.galsario.remote.utils.SystemInfo;

/**
 * The "more" screen MainActivity's menu opens: the app version, contact support (the support mail
 * with the log) and the terms of service.
 */
public class PreferenceMore extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper actionbar = new ActionBarHelper(this);
        actionbar.setTitleRes(R.string.more_title);
        actionbar.setHomeAsUp(true, 0);

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

        Preference version = new Preference(this);
        version.setTitle(R.string.more_version);
        version.setSummary(SystemInfo.getClientVersion(this));
        version.setSelectable(false);
        screen.addPreference(version);

        Preference contact = new Preference(this);
        contact.setKey("contact");
        contact.setTitle(R.string.more_contact);
        contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FeedbackMailer.sendMail(PreferenceMore.this, null);
                return true;
            }
        });
        screen.addPreference(contact);

        Preference tos = new Preference(this);
        tos.setKey("tos");
        tos.setTitle(R.string.more_tos);
        tos.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.remotedesk.example/tos")));
        screen.addPreference(tos);

        setPreferenceScreen(screen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
