package com.galsario.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, its tamper gate, the splash and the first-run hint screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(FirstActivity.class.getName(), found.get(0).activityInfo.name);
        return intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
    }

    @Test
    public void tamperGateWarnsAndItsButtonsAct() {
        assertFalse("the stand-in cannot vouch for the install", ((RemoteApp) app).isContextReady());
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class, launcherIntent()).setup();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.cracked_warn_header), shadowOf(warning).getTitle().toString());
        assertTrue(shadowOf(warning).getMessage().toString().contains("Google Play"));

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull("nothing behind the gate starts", shadowOf(first.get()).getNextStartedActivity());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(first.get().isFinishing());

        ActivityController<FirstActivity> second = Robolectric.buildActivity(FirstActivity.class, launcherIntent()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    @Test
    public void behindTheGateTheSplashLeadsToTheLaunchScreenWithTheLaunchData() {
        // A genuine install: what the engine answers there.
        ReflectionHelpers.setField(app, "contextReady", true);
        Intent launch = launcherIntent().putExtra("label", "SFC").setData(Uri.parse("galsario-launch:center"));
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class, launch).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull("the splash waits", shadowOf(first.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SFC", next.getStringExtra("label"));
        assertEquals(launch.getData(), next.getData());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void firstRunHintScreenEndsTheFirstRun() {
        AppPreferences prefs = new AppPreferences(app);
        prefs.setFirstRun(true);
        ActivityController<FirstOOBEActivity> hint = Robolectric.buildActivity(FirstOOBEActivity.class).setup();
        hint.get().findViewById(R.id.next_btn).performClick();
        assertFalse(prefs.getFirstRun());
        assertEquals(Activity.RESULT_OK, shadowOf(hint.get()).getResultCode());

        ActivityController<FirstOOBEActivity> back = Robolectric.buildActivity(FirstOOBEActivity.class).setup();
        back.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
    }
}
