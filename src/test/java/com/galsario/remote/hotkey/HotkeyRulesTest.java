package com.galsario.remote.hotkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.session.support.KeyboardSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.engine.Engine;

/** Hotkey latching and the mapping of keys to the remote side's keyboard events. */
@RunWith(RobolectricTestRunner.class)
public class HotkeyRulesTest {
    private final HotkeyDispatcher dispatcher = new HotkeyDispatcher();
    private final HotkeyState state = new HotkeyState(5);

    @Before
    public void keys() {
        Engine.reset();
        int[][] keys = {{R.id.key_shift, 59}, {R.id.key_ctrl, 113}, {R.id.key_alt_or_opt, 57}, {R.id.key_cmd, 117},
                {R.id.key_tab, 61}, {R.id.key_esc, 111}, {R.id.key_del, 112}};
        for (int[] k : keys) {
            state.setKeyCodes(k[0], new int[]{k[1]});
            state.setPressed(k[0], false);
        }
    }

    private void tap(int id) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, 0, 0, 0);
            dispatcher.dispatchTouch(state, e, id);
            e.recycle();
        }
    }

    @Test
    public void modifiersLatchUntilTheNextKeyIsDone() {
        tap(R.id.key_shift);
        assertTrue(state.isPressed(R.id.key_shift));
        tap(R.id.key_esc);
        assertFalse(state.isPressed(R.id.key_shift));
        assertEquals(Arrays.asList("key 1 59 -1", "key 1 111 -1", "key 2 111 -1", "key 2 59 -1"), Engine.input);
    }

    @Test
    public void aSecondTapReleasesAModifier() {
        tap(R.id.key_ctrl);
        tap(R.id.key_ctrl);
        assertEquals(Arrays.asList("key 1 113 -1", "key 2 113 -1"), Engine.input);
    }

    @Test
    public void altTabKeepsAltHeldAcrossTabs() {
        tap(R.id.key_alt_or_opt);
        tap(R.id.key_tab);
        tap(R.id.key_tab);
        assertTrue(state.isPressed(R.id.key_alt_or_opt));
        assertEquals(Arrays.asList("key 1 57 -1", "key 1 61 -1", "key 2 61 -1", "key 1 61 -1", "key 2 61 -1"), Engine.input);
    }

    @Test
    public void delWithoutCtrlAltIsAPlainDel() {
        tap(R.id.key_ctrl);
        tap(R.id.key_del);
        assertEquals(Arrays.asList("key 1 113 -1", "key 1 112 -1", "key 2 112 -1", "key 2 113 -1"), Engine.input);
    }

    @Test
    public void ctrlAltDelAndLeftCmdKeysSendTheirCombinedEvents() {
        tap(R.id.key_ctrl_alt_del);
        tap(R.id.key_cmd_l);
        assertEquals(Arrays.asList("key 66 1 0", "key 66 2 0"), Engine.input);
    }

    @Test
    public void physicalKeysMapToDownUpWithTheKeyCodeAndBlockedKeysStayLocal() {
        assertTrue(KeyboardSupport.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertTrue(KeyboardSupport.sendKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z));
        assertFalse(KeyboardSupport.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(KeyboardSupport.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("key 1 54 -1", "key 2 54 -1"), Engine.input);

        Engine.input.clear();
        KeyEvent soft = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD);
        assertFalse(new KeyboardSupport().onKey(null, KeyEvent.KEYCODE_A, soft));
        assertTrue(Engine.input.isEmpty());
    }
}
