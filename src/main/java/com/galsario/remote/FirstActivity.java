/*
 * Splash screen that runs before the main screen. When the application reports that its context is
 * not ready, it shows only a dialog: one button opens the store page and the other closes the
 * activity. Otherwise onStart sets up screen info and, if encrypted preferences are enabled, moves
 * the plain default preferences into the encrypted store. It then posts itself to run after 1600
 * ms. run starts a scale animation, and the animation's end launches the activity chosen by the
 * flavor const and closes this one.
 */
package com.galsario.remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.codec.EncryptedSharedPreferences;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstActivity extends Activity implements Runnable {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Stays null when onCreate returns early for the dialog; run is posted only on the ready path,
     * so it is not read then.
     */
    private Animation scaleAnimation;
    private Dialog dialog;
    /**
     * Milliseconds between onStart and the start of the scale animation.
     */
    private final int splashDelay = 1600;

    /**
     * Created while the activity is constructed on the main thread, so the posted run executes on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same check is repeated in onStart, because returning here does not stop the
        // lifecycle from reaching onStart.
        if (!((RemoteApp) getApplication()).isContextReady()) {
            // Fills the format argument of the warning text with "Google Play".
            String msg = String.format(getString(R.string.cracked_warn_desc), "Google Play");
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cracked_warn_header)
                    .setMessage(msg)
                    .setPositiveButton(R.string.cracked_warn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // FLAG_ACTIVITY_NO_HISTORY keeps the store activity out of the back
                            // stack; this activity then finishes.
                            Intent iurl = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            iurl.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(iurl);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cracked_warn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            dialog.show();
            // Skips the layout and animation, so nothing else in this activity sets up the splash.
            return;
        }

        setContentView(R.layout.splash_screen);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        // Ties the animation's end to launchMainActivity, which is the normal way out of the
        // splash.
        scaleAnimation.setAnimationListener(animationListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (((RemoteApp) getApplication()).isContextReady()) {
            ViewUtil.initScreenInfo(getWindowManager().getDefaultDisplay(), getApplicationContext());

            if (Common.isEncryptedPrefsEnabled()) {
                // Runs on every start while enabled; once a migration has cleared the plain store,
                // later calls find it empty and do nothing.
                migratePreferences();
            }

            // Posts this activity as a Runnable; if onStop comes first, the callback is removed
            // and the next onStart posts a fresh full delay.
            handler.postDelayed(this, splashDelay);
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void migratePreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Map<String, ?> sharedPrefsMap = sharedPreferences.getAll();
        // An empty plain store means there is nothing to move and nothing to clear.
        if (!sharedPrefsMap.isEmpty()) {
            EncryptedSharedPreferences encryptedSharedPrefs = EncryptedSharedPreferences.getInstance(getApplicationContext());
            for (String key : sharedPrefsMap.keySet()) {
                // Each value is stored as its toString text, so a boolean true becomes "true" and
                // an int 5 becomes "5"; each key gets its own commit.
                encryptedSharedPrefs.createEditor().putEncryptedString(key, sharedPrefsMap.get(key).toString()).commit();
            }
            // clear the old unencrypted prefs values
            sharedPreferences.edit().clear().commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels a pending run so the animation and launch do not start while the activity is
        // stopped.
        handler.removeCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void launchMainActivity() {
        logger.trace("");
        try {
            // Hides the image before leaving; if this throws, the trace is printed and the launch
            // still goes ahead.
            findViewById(R.id.imageView).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flavor const decides which activity opens; CLEAR_TOP and finish leave the splash out
        // of the back stack.
        Intent intent = ((RemoteApp) getApplicationContext()).getFlavorConst().createLaunchIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void run() {
        try {
            // If starting the animation throws, the code skips the animation and launches the main
            // activity right away, because no animation end would ever arrive.
            findViewById(R.id.imageView).startAnimation(scaleAnimation);
        } catch (Exception e) {
            logger.warn("can not start animation jump directly ex:" + e.toString());
            launchMainActivity();
        }
    }

    /**
     * Initialized when the object is constructed, so it already exists when onCreate attaches it.
     */
    private AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            launchMainActivity();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
}
