/*
 * Describes on-screen keys as a drawable resource paired with an event code, plus an optional grid
 * span or text label. The keys are grouped into fixed tables of letters, digits, function keys,
 * arrows, modifiers with punctuation, and mouse buttons. iconFor finds the drawable for an event
 * code by searching these tables, and groupOf maps a code to a small group number. Both return 0
 * when the code is found in none of the tables they search.
 */
package com.galsario.remote.xpad.key;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class KeyIcon {
    public final int iconRes;
    public final EventCode keyCode;
    /**
     * spanX and spanY stay 0 unless the four-argument constructor sets them; none of the tables
     * here use that constructor.
     */
    public final int spanX;
    public final int spanY;
    /**
     * Null except for keys built with the three-argument constructor; in these tables those are
     * the punctuation entries at the end of KEYS_MODIFIERS.
     */
    public final String label;

    public KeyIcon(int iconRes, EventCode keyCode) {
        this.iconRes = iconRes;
        this.keyCode = keyCode;
        spanX = 0;
        spanY = 0;
        label = null;
    }

    public KeyIcon(int iconRes, EventCode keyCode, String label) {
        this.iconRes = iconRes;
        this.keyCode = keyCode;
        spanX = 0;
        spanY = 0;
        this.label = label;
    }

    public KeyIcon(int iconRes, EventCode keyCode, int spanx, int spany) {
        this.iconRes = iconRes;
        this.keyCode = keyCode;
        this.spanX = spanx;
        this.spanY = spany;
        label = null;
    }

    /**
     * Searched by iconFor only when the code's ordinal lies in the KEYCODE_A to KEYCODE_Z range;
     * groupOf searches it for every code and maps a hit to 0.
     */
    public static final KeyIcon[] KEYS_LETTERS = {
        new KeyIcon(R.drawable.csg_icon_a, EventCode.KEYCODE_A),
        new KeyIcon(R.drawable.csg_icon_b, EventCode.KEYCODE_B),
        new KeyIcon(R.drawable.csg_icon_c, EventCode.KEYCODE_C),
        new KeyIcon(R.drawable.csg_icon_d, EventCode.KEYCODE_D),
        new KeyIcon(R.drawable.csg_icon_e, EventCode.KEYCODE_E),
        new KeyIcon(R.drawable.csg_icon_f, EventCode.KEYCODE_F),
        new KeyIcon(R.drawable.csg_icon_g, EventCode.KEYCODE_G),
        new KeyIcon(R.drawable.csg_icon_h, EventCode.KEYCODE_H),
        new KeyIcon(R.drawable.csg_icon_i, EventCode.KEYCODE_I),
        new KeyIcon(R.drawable.csg_icon_j, EventCode.KEYCODE_J),
        new KeyIcon(R.drawable.csg_icon_k, EventCode.KEYCODE_K),
        new KeyIcon(R.drawable.csg_icon_l, EventCode.KEYCODE_L),
        new KeyIcon(R.drawable.csg_icon_m, EventCode.KEYCODE_M),
        new KeyIcon(R.drawable.csg_icon_n, EventCode.KEYCODE_N),
        new KeyIcon(R.drawable.csg_icon_o, EventCode.KEYCODE_O),
        new KeyIcon(R.drawable.csg_icon_p, EventCode.KEYCODE_P),
        new KeyIcon(R.drawable.csg_icon_q, EventCode.KEYCODE_Q),
        new KeyIcon(R.drawable.csg_icon_r, EventCode.KEYCODE_R),
        new KeyIcon(R.drawable.csg_icon_s, EventCode.KEYCODE_S),
        new KeyIcon(R.drawable.csg_icon_t, EventCode.KEYCODE_T),
        new KeyIcon(R.drawable.csg_icon_u, EventCode.KEYCODE_U),
        new KeyIcon(R.drawable.csg_icon_v, EventCode.KEYCODE_V),
        new KeyIcon(R.drawable.csg_icon_w, EventCode.KEYCODE_W),
        new KeyIcon(R.drawable.csg_icon_x, EventCode.KEYCODE_X),
        new KeyIcon(R.drawable.csg_icon_y, EventCode.KEYCODE_Y),
        new KeyIcon(R.drawable.csg_icon_z, EventCode.KEYCODE_Z),
    };

    /**
     * groupOf maps these codes to 1, the same group as the function keys.
     */
    public static final KeyIcon[] KEYS_DIGITS = {
        new KeyIcon(R.drawable.csg_icon_0, EventCode.KEYCODE_0),
        new KeyIcon(R.drawable.csg_icon_1, EventCode.KEYCODE_1),
        new KeyIcon(R.drawable.csg_icon_2, EventCode.KEYCODE_2),
        new KeyIcon(R.drawable.csg_icon_3, EventCode.KEYCODE_3),
        new KeyIcon(R.drawable.csg_icon_4, EventCode.KEYCODE_4),
        new KeyIcon(R.drawable.csg_icon_5, EventCode.KEYCODE_5),
        new KeyIcon(R.drawable.csg_icon_6, EventCode.KEYCODE_6),
        new KeyIcon(R.drawable.csg_icon_7, EventCode.KEYCODE_7),
        new KeyIcon(R.drawable.csg_icon_8, EventCode.KEYCODE_8),
        new KeyIcon(R.drawable.csg_icon_9, EventCode.KEYCODE_9),
    };

    public static final KeyIcon[] KEYS_FUNCTION = {
        new KeyIcon(R.drawable.csg_icon_f1, EventCode.KEYCODE_F1),
        new KeyIcon(R.drawable.csg_icon_f2, EventCode.KEYCODE_F2),
        new KeyIcon(R.drawable.csg_icon_f3, EventCode.KEYCODE_F3),
        new KeyIcon(R.drawable.csg_icon_f4, EventCode.KEYCODE_F4),
        new KeyIcon(R.drawable.csg_icon_f5, EventCode.KEYCODE_F5),
        new KeyIcon(R.drawable.csg_icon_f6, EventCode.KEYCODE_F6),
        new KeyIcon(R.drawable.csg_icon_f7, EventCode.KEYCODE_F7),
        new KeyIcon(R.drawable.csg_icon_f8, EventCode.KEYCODE_F8),
        new KeyIcon(R.drawable.csg_icon_f9, EventCode.KEYCODE_F9),
        new KeyIcon(R.drawable.csg_icon_f10, EventCode.KEYCODE_F10),
        new KeyIcon(R.drawable.csg_icon_f11, EventCode.KEYCODE_F11),
        new KeyIcon(R.drawable.csg_icon_f12, EventCode.KEYCODE_F12),
    };

    public static final KeyIcon[] KEYS_ARROWS = {
        new KeyIcon(R.drawable.csg_icon_pan_up, EventCode.KEYCODE_UP),
        new KeyIcon(R.drawable.csg_icon_pan_down, EventCode.KEYCODE_DOWN),
        new KeyIcon(R.drawable.csg_icon_pan_left, EventCode.KEYCODE_LEFT),
        new KeyIcon(R.drawable.csg_icon_pan_right, EventCode.KEYCODE_RIGHT),
    };

    /**
     * Mixes modifier, editing and navigation keys with punctuation, and only the punctuation
     * entries carry a text label; groupOf places every entry here in group 2.
     */
    public static final KeyIcon[] KEYS_MODIFIERS = {
        new KeyIcon(R.drawable.csg_icon_alt_l, EventCode.KEYCODE_LEFT_ALT),
        new KeyIcon(R.drawable.csg_icon_alt_r, EventCode.KEYCODE_RIGHT_ALT),
        new KeyIcon(R.drawable.csg_icon_backspace, EventCode.KEYCODE_BACKSPACE),
        new KeyIcon(R.drawable.csg_icon_caps_lock, EventCode.KEYCODE_CAPS_LOCK),
        new KeyIcon(R.drawable.csg_icon_ctrl_l, EventCode.KEYCODE_LEFT_CTRL),
        new KeyIcon(R.drawable.csg_icon_ctrl_r, EventCode.KEYCODE_RIGHT_CTRL),
        new KeyIcon(R.drawable.csg_icon_del, EventCode.KEYCODE_FORWARD_DEL),
        new KeyIcon(R.drawable.csg_icon_end, EventCode.KEYCODE_END),
        new KeyIcon(R.drawable.csg_icon_enter, EventCode.KEYCODE_ENTER),
        new KeyIcon(R.drawable.csg_icon_esc, EventCode.KEYCODE_ESCAPE),
        new KeyIcon(R.drawable.csg_icon_btn_home, EventCode.KEYCODE_HOME),
        new KeyIcon(R.drawable.csg_icon_insert, EventCode.KEYCODE_INSERT),
        new KeyIcon(R.drawable.csg_icon_num_lock, EventCode.KEYCODE_NUM_LOCK),
        new KeyIcon(R.drawable.csg_icon_pagedown, EventCode.KEYCODE_PAGEDOWN),
        new KeyIcon(R.drawable.csg_icon_pageup, EventCode.KEYCODE_PAGEUP),
        new KeyIcon(R.drawable.csg_icon_shift_l, EventCode.KEYCODE_LEFT_SHIFT),
        new KeyIcon(R.drawable.csg_icon_shift_r, EventCode.KEYCODE_RIGHT_SHIFT),
        new KeyIcon(R.drawable.csg_icon_space, EventCode.KEYCODE_SPACE),
        new KeyIcon(R.drawable.csg_icon_tab, EventCode.KEYCODE_TAB),
        new KeyIcon(R.drawable.csg_icon_grave, EventCode.KEYCODE_GRAVE,"`"),
        new KeyIcon(R.drawable.csg_icon_sub, EventCode.KEYCODE_SUB, "-"),
        new KeyIcon(R.drawable.csg_icon_equals, EventCode.KEYCODE_EQUALS, "="),
        new KeyIcon(R.drawable.csg_icon_back_slash, EventCode.KEYCODE_BACK_SLASH,"\\"),
        new KeyIcon(R.drawable.csg_icon_left_bracket, EventCode.KEYCODE_LEFT_BRACKET,"["),
        new KeyIcon(R.drawable.csg_icon_right_bracket, EventCode.KEYCODE_RIGHT_BRACKET,"]"),
        new KeyIcon(R.drawable.csg_icon_apostrophe, EventCode.KEYCODE_APOSTROPHE, "'"),
        new KeyIcon(R.drawable.csg_icon_comma, EventCode.KEYCODE_COMMA, ","),
        new KeyIcon(R.drawable.csg_icon_period, EventCode.KEYCODE_PERIOD,"."),
        new KeyIcon(R.drawable.csg_icon_slash, EventCode.KEYCODE_SLASH,"/"),
        new KeyIcon(R.drawable.csg_icon_semicolon, EventCode.KEYCODE_SEMICOLON,";"),
    };

    /**
     * Holds click codes, not separate down and up codes; groupOf searches no mouse table, so these
     * codes give 0 there.
     */
    public static final KeyIcon[] KEYS_MOUSE = {
            new KeyIcon(R.drawable.csg_mouse_left, EventCode.LEFT_BUTTON_CLICK),
            new KeyIcon(R.drawable.csg_mouse_middle, EventCode.MIDDLE_BUTTON_CLICK),
            new KeyIcon(R.drawable.csg_mouse_right, EventCode.RIGHT_BUTTON_CLICK),
    };

    /**
     * Each table search writes res, so a later match would overwrite an earlier one; because each
     * code in these tables appears in only one of them, the search order does not change the
     * result.
     */
    public static int iconFor(EventCode key) {
        int res = 0;

        // Each range guard compares enum ordinals, so it relies on the declaration order of
        // EventCode; a code outside a range skips that table's search entirely and falls through
        // to the next check.
        if(key.ordinal()>=EventCode.KEYCODE_A.ordinal()&&key.ordinal()<=EventCode.KEYCODE_Z.ordinal()){
            for(int i=0;i<KEYS_LETTERS.length;i++) {
                if(KEYS_LETTERS[i].keyCode==key) {
                    res = KEYS_LETTERS[i].iconRes;
                    break;
                }
            }
        }

        if(key.ordinal()>=EventCode.KEYCODE_0.ordinal()&&key.ordinal()<=EventCode.KEYCODE_9.ordinal()) {
            for(int i=0;i<KEYS_DIGITS.length;i++) {
                if(KEYS_DIGITS[i].keyCode==key) {
                    res = KEYS_DIGITS[i].iconRes;
                    break;
                }
            }
        }

        if(key.ordinal()>=EventCode.KEYCODE_F1.ordinal()&&key.ordinal()<=EventCode.KEYCODE_F9.ordinal()){
            for(int i=0;i<KEYS_FUNCTION.length;i++) {
                if(KEYS_FUNCTION[i].keyCode==key) {
                    res = KEYS_FUNCTION[i].iconRes;
                    break;
                }
            }
        }

        if(key.ordinal()>=EventCode.KEYCODE_DOWN.ordinal()&&key.ordinal()<=EventCode.KEYCODE_UP.ordinal()){
            for(int i=0;i<KEYS_ARROWS.length;i++) {
                if(KEYS_ARROWS[i].keyCode==key) {
                    res = KEYS_ARROWS[i].iconRes;
                    break;
                }
            }
        }

        // There is no ordinal guard, so the modifier and mouse tables are scanned for every code;
        // this is the only path by which punctuation and mouse click codes get an icon.
        for(int i=0;i<KEYS_MODIFIERS.length;i++) {
            if(KEYS_MODIFIERS[i].keyCode==key) {
                res = KEYS_MODIFIERS[i].iconRes;
                break;
            }
        }

        for(int i=0;i<KEYS_MOUSE.length;i++) {
            if(KEYS_MOUSE[i].keyCode==key) {
                res = KEYS_MOUSE[i].iconRes;
                break;
            }
        }

        // Stays 0 when no searched table holds the code, since 0 is the initial value and no loop
        // writes anything else on a miss.
        return res;
    }

    /**
     * Returns 0 for letters, 1 for digits and function keys, and 2 for the modifier table. Arrows,
     * mouse buttons and any other code also give 0, so a 0 result does not tell a letter from an
     * unknown code. Each loop returns on its first match.
     */
    public static int groupOf(EventCode key) {
        int res = 0;
        for(int i=0;i<KEYS_LETTERS.length;i++) {
            if(KEYS_LETTERS[i].keyCode==key) {
                res = 0;
                return res;
            }
        }

        for(int i=0;i<KEYS_DIGITS.length;i++) {
            if(KEYS_DIGITS[i].keyCode==key) {
                res = 1;
                return res;
            }
        }

        for(int i=0;i<KEYS_FUNCTION.length;i++) {
            if(KEYS_FUNCTION[i].keyCode==key) {
                // e.g. KEYCODE_F5 is missed by the letter and digit loops, then found here, and
                // the method returns 1.
                res = 1;
                return res;
            }
        }

        for(int i=0;i<KEYS_MODIFIERS.length;i++) {
            if(KEYS_MODIFIERS[i].keyCode==key) {
                res = 2;
                return res;
            }
        }

        // Reached only when no loop matched, so res still holds its initial 0.
        return res;
    }
}
