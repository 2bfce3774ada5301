package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.progress.LoginManager;
import com.galsario.remote.progress.STLoginState;
import com.galsario.remote.progress.SessionConnContext;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.Common;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.engine.Engine;

import static org.junit.Assert.assertTrue;

/**
 * Test helper for the screens behind the login: the stand-in network from
 * src/test/resources/network/lan.txt, the replacement cloud service from the cloud seed, an
 * account signed in through the app's LoginManager, and MainActivity started as the login screens
 * start it. The main looper runs on app time while the engine's and the cloud's threads run.
 */
public final class MainTestSupport {
    public final CloudTestSupport cloud;

    public MainTestSupport(Common.ProductType product) throws Exception {
        Engine.reset();
        System.setProperty("stubs.network", MainTestSupport.class.getResource("/network/lan.txt").getPath());
        ReflectionHelpers.setStaticField(SessionConnContext.class, "instance", null);
        cloud = new CloudTestSupport(product);
    }

    /** Signs in as the login screens do and waits for the login to end. */
    public boolean signIn(String email, String password) throws Exception {
        cloud.signAs(email, password);
        TrackingAgent.init(cloud.app); // as the login screens do
        final LoginManager login = LoginManager.getInstance(cloud.app);
        login.startLogin();
        login.loginAction();
        await("login ended", () -> !login.getLoginState().isState(STLoginState.State.ST_DOING_LOGIN)
                && !login.getLoginState().isState(STLoginState.State.ST_UNKNOWN));
        return login.getLoginState().isState(STLoginState.State.ST_LOGIN);
    }

    public ActivityController<MainActivity> startMain() {
        Intent intent = new Intent(cloud.app, MainActivity.class).putExtra("IS_AUTO_SIGNIN", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper in steps of 100 ms app time until the condition holds (3000 steps at most). */
    public static void await(String what, BooleanSupplier condition) {
        await(what, condition, 100);
    }

    /** The same, in steps of stepMs app time. */
    public static void await(String what, BooleanSupplier condition, long stepMs) {
        // Counted in steps: this class is instrumented, so System.currentTimeMillis() is app time.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            assertTrue("timed out: " + what, step < 3000);
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Titles of the rows the server list shows. */
    public static List<String> rows(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row view of the server with this title, or null. */
    public static View row(Activity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.item_title);
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    public void stop(ActivityController<? extends Activity> controller) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        cloud.stop();
    }
}
