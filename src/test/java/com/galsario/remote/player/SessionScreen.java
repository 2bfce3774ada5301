package com.galsario.remote.player;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galsario.remote.ConnectTest;
import com.galsario.remote.JNILib;
import com.galsario.remote.MainActivity;
import com.galsario.remote.MainTestSupport;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;
import stubs.engine.Session;

import static org.robolectric.Shadows.shadowOf;

/** Test support: starts the session screen as MainActivity does, and plays touches on it. */
public final class SessionScreen {
    static final int DESKTOP_W = 1280;
    static final int DESKTOP_H = 800;

    private SessionScreen() {
    }

    /** A connected, streaming session (as after MainActivity's connect), then the screen. */
    static ActivityController<DesktopActivity> start(SessionEventHandler.TouchMode mode) {
        Engine.reset();
        Session.setDesktopSize(DESKTOP_W, DESKTOP_H);
        JNILib.nativeSessionStart();
        ServerInfoBean info = new ServerInfoBean();
        info.setWidth(DESKTOP_W);
        info.setHeight(DESKTOP_H);
        info.setType(5);
        ServerBean server = new ServerBean();
        server.setMacName("office");
        server.setMacSessionTouchMode(mode);
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DesktopActivity.class);
        i.putExtra("server_name", server.getMacName());
        i.putExtra(ServerInfoBean.class.getCanonicalName(), info);
        i.putExtra(ServerBean.class.getCanonicalName(), server);
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class, i).setup();
        idle();
        Engine.input.clear();
        return c;
    }

    /**
     * The session screen a user reaches from the server list: taps the row of this streamer (one
     * that asks for nothing) and opens the screen with the intent the connect started.
     */
    public static ActivityController<DesktopActivity> connect(MainActivity list, String title) {
        ConnectTest.tap(list, title);
        ShadowActivity shadow = shadowOf(list);
        MainTestSupport.await("connected", () -> shadow.peekNextStartedActivityForResult() != null);
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class,
                shadow.getNextStartedActivityForResult().intent).setup();
        idle();
        return c;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The line the engine records for a mouse event at remote (x, y). */
    static String mouse(int type, int x, int y) {
        return "mousex " + type + " " + (((y & 0xFFFF) << 16) | (x & 0xFFFF)) + " 0";
    }

    static List<String> mouseInput() {
        List<String> out = new ArrayList<String>();
        for (String s : new ArrayList<String>(Engine.input)) {
            if (s.startsWith("mouse")) out.add(s);
        }
        return out;
    }

    static List<String> keyInput() {
        List<String> out = new ArrayList<String>();
        for (String s : new ArrayList<String>(Engine.input)) {
            if (s.startsWith("key")) out.add(s);
        }
        return out;
    }

    static MotionEvent touch(long downTime, int action, float x, float y) {
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A two-finger event: pointers 0 and 1 at the given points. */
    static MotionEvent touch2(long downTime, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] p = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p[i][0];
            coords[i].y = p[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

}
