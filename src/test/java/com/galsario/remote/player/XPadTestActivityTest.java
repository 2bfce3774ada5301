package com.galsario.remote.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.enterprise.CACHATTO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.engine.Engine;

/** The xpad test harness builds the session's view stack with no session behind it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w640dp-h400dp-land-mdpi")
public class XPadTestActivityTest {

    @Test
    public void controlPanelOpensFromTheIconAndTheMenuKeyAndClosesOnBack() {
        Engine.reset();
        XPadTestActivity a = Robolectric.buildActivity(XPadTestActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View close = a.findViewById(R.id.controlpanel_close);
        assertTrue(a.findViewById(R.id.trackpad_pad) != null);
        assertFalse(a.findViewById(R.id.trackpad_pad).isShown());

        a.findViewById(R.id.controlicon_control).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(close.isShown());

        a.onBackPressed();
        assertFalse(close.isShown());

        root.requestFocus();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        assertTrue(close.isShown());
    }
}
