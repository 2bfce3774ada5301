/*
 * Opens the user's mail app with a support message carrying device and app details and, when one
 * exists, the app log file. sendMail first tries a SENDTO intent; if starting it throws, it
 * retries with a SEND intent through a chooser, and if that also throws it shows a toast. Both
 * intents come from buildMailIntent, which sets recipient and subject from the product policy and
 * takes the body from buildMailBody plus the caller's description.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackMailer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    public static void sendMail(final Context context, String description) {
        try {
            // Starting the activity throws when no app handles the intent, which sends control to
            // the fallback below.
            context.startActivity(buildMailIntent(context, Intent.ACTION_SENDTO, description));
        } catch (Exception ignore) {
            logger.warn("will try ACTION_SEND\n", ignore.toString());
            try {
                // The SEND intent is wrapped in a chooser so the user can pick the app, titled
                // with a localized string.
                context.startActivity(Intent.createChooser(buildMailIntent(context, Intent.ACTION_SEND, description), context.getString(R.string.send_log_text)));
            } catch (Exception e) {
                logger.warn("both ACTION_SENDTO and ACTION_SEND are failed", e);
                android.widget.Toast.makeText(context, R.string.app_not_avaliable, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static Intent buildMailIntent(Context context, String action, String description) {
        // A null or empty action is rejected before any intent is built.
        if (TextUtils.isEmpty(action)) throw new IllegalArgumentException("Must provide valid action");

        final String appName = context.getResources().getString(ProductPolicy.policyResolver.getPolicy().getAppNameResId());

        // The subject resource is a format string whose first argument is the app name.
        String contactMailTitle = String.format(context.getResources().getString(R.string.contact_mail_title), appName);
        final Intent intent = new Intent(action);
        intent.setType("text/plain");

        // EXTRA_EMAIL expects an array of addresses; here it holds the single support address from
        // the policy.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { ProductPolicy.policyResolver.getPolicy().getSupportEmail() });
        intent.putExtra(Intent.EXTRA_SUBJECT, contactMailTitle);

        String text = buildMailBody(context);
        // The caller's description, when not empty, is appended after a blank line.
        if (!TextUtils.isEmpty(description))
            text += "\n\n" + description;
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Assumes the application context is a RemoteApp; the log is attached as a file Uri only
        // when getLogFile returns non-null.
        File file = ((RemoteApp) context.getApplicationContext()).getLogFile();
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        // NO_HISTORY keeps the mail activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * Builds the template body: greeting and prompts, then a block between dashed lines listing
     * account email, app version, device, language and country.
     */
    private static String buildMailBody(Context context)
    {
        String text = "";
        text += context.getString(R.string.contact_mail_default_body) + "\n";
        text += context.getString(R.string.contact_mail_default_body_streamer_os);
        text += "\n";
        text += context.getString(R.string.contact_mail_default_body_streamer_version);
        text += "\n\n\n";
        text += context.getString(R.string.contact_mail_default_body_description);
        text += "\n\n\n";
        text += "----------------------------------------------";
        text += "\n";

        String spid = "";
        // Any failure reading preferences, or a null email, leaves the account field empty.
        try {
            AppPreferences pref = new AppPreferences(context);
            spid = pref.getCloudEmail();
            if (spid == null) {
                spid = "";
            }
        } catch (Exception ignored) {

        }
        text += String.format(context.getString(R.string.contact_mail_default_body_spid), spid);
        text += "\n";

        // Placeholder kept when the package lookup fails.
        String versionString = "*e.g. Brightdesk  v*.*.*.*";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            // Example: version name 2.1 and version code 15 give "<app name> v2.1 r15".
            versionString = String.format("%1$s v%2$s r%3$s",
                    context.getResources().getString(ProductPolicy.policyResolver.getPolicy().getAppNameResId()),
                    info.versionName,
                    info.versionCode);

        } catch (PackageManager.NameNotFoundException ignore) {

        }
        // Formatted as "MANUFACTURER MODEL/RELEASE PRODUCT (DEVICE - HARDWARE)".
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE + " "+ Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";

        text += String.format(context.getString(R.string.contact_mail_default_body_client_version), versionString);
        text += "\n";
        text += String.format(context.getString(R.string.contact_mail_default_body_client_device), deviceName);
        text += "\n";
        text += String.format(context.getString(R.string.contact_mail_default_body_language), Locale.getDefault().getLanguage());
        text += "\n";
        // Country comes from the resources' configured locale while language comes from the
        // default locale, so the two can differ.
        String location = context.getResources().getConfiguration().locale.getDisplayCountry();
        text += String.format(context.getString(R.string.contact_mail_default_body_location), location);

        text += "\n";
        text += "----------------------------------------------";
        text += "\n";

        return  text;
    }


}
