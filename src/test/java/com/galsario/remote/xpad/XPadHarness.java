package com.galsario.remote.xpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.xpad.bar.HorizontalListView;
import com.galsario.remote.xpad.bar.XPadOverlay;
import com.galsario.remote.xpad.dialog.XPadDialogs;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubs.engine.Engine;

/**
 * The overlay attached the way the session screen attaches it: a session layout, a session handler
 * that records the overlay's messages and shows what they ask for (XPadDialogs), the server's type.
 */
class XPadHarness {
    final Activity activity;
    final RelativeLayout sessionLayout;
    final List<Message> sent = new ArrayList<Message>();
    final Handler host;
    final XPadOverlay overlay;

    XPadHarness(int serverType) {
        this(serverType, null);
    }

    /** before runs on the activity before the overlay is built (and starts loading profiles). */
    XPadHarness(int serverType, Consumer<Activity> before) {
        Engine.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sessionLayout = new RelativeLayout(activity);
        activity.setContentView(sessionLayout);
        host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
                XPadDialogs.show(activity, this, msg);
            }
        };
        if (before != null) before.accept(activity);
        ServerInfoBean server = new ServerInfoBean();
        server.setType(serverType);
        overlay = new XPadOverlay(activity, sessionLayout, host, server);
    }

    /** Shows the overlay and waits until the profiles are loaded and one is selected. */
    XPadHarness shown() {
        overlay.show2();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.profile_name).length() > 0;
            }
        });
        return this;
    }

    <T extends View> T view(int id) {
        return sessionLayout.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    HorizontalListView list() {
        return view(R.id.profile_list_view);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met");
    }

    /** The last message of this kind the host got, or null. */
    Message last(int what) {
        Message found = null;
        for (Message m : sent) if (m.what == what) found = m;
        return found;
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }
}
