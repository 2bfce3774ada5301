/*
 * Turns Android input events and codes into readable names for logging, and sends pointer, wheel
 * and keyboard input through JNILib native calls. The naming helpers are pure lookups: switches,
 * bit-mask tests and a key code table that is built once when the class loads. The sending path
 * begins with view coordinates, which sendInputEvent or sendMouseEvent map into remote coordinates
 * using the static offset and scale. sendMouseEventX then packs the pair into one int and hands it
 * to native code, while wheel and keyboard sends skip the coordinate mapping. setScale and
 * setOffset therefore have to run before any coordinate send, because the mapping reads whatever
 * values they last stored.
 */
package com.galsario.remote.utils;

import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;

/**
 * Input event naming and sending utilities
 */
public class InputEventHelper {
    /**
     * Divisor used by toRemotePoint to turn view distances into remote units, set only by
     * setScale. It starts at 0, so setScale must be given a nonzero value before coordinates are
     * sent.
     */
    private static float scale;
    /**
     * Horizontal view position of the remote origin; toRemotePoint subtracts it from a local x
     * before scaling. Set by setOffset and 0 until then.
     */
    private static int offsetX;
    /**
     * Vertical counterpart of offsetX; toRemotePoint subtracts it from a local y before scaling.
     */
    private static int offsetY;

    /**
     * Key code to name table, used by getKeyCodeName only below API 12. Static initializers run in
     * textual order, so this field must stay above the static block that fills it, or that block
     * would see null.
     */
    private static final SparseArray<String> keyCodeNames = new SparseArray<>();

    static {
        // Fills the table once at class load, whatever the API level, so the lookup never needs a
        // lazy check.
        initKeyCodeNames();
    }

    /**
     * Returns an empty string for any action other than down, up or multiple, so a caller can
     * print the result without a null check.
     */
    public static final String getKeyActionName(KeyEvent event) {
        String name = "";
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                name = "DOWN";
                break;
            case KeyEvent.ACTION_UP:
                name = "UP";
                break;
            case KeyEvent.ACTION_MULTIPLE:
                name = "MULTIPLE";
                break;
        }
        return name;
    }

    /**
     * Gives the name of the masked action code, or an empty string for codes not listed, such as
     * hover or button actions that fall outside the cases.
     */
    public static String getMotionActionName(MotionEvent event) {
        String name = "";

        // The low byte holds the action and the higher bits hold the pointer index. For example, a
        // second finger going down reports 0x105, and 0x105 & 0xFF = 5, which matches
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                name = "DOWN";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                name = "HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                name = "HOVER_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                name = "HOVER_EXIT";
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                name = "POINTER_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                name = "MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                name = "CANCEL";
                break;
            case MotionEvent.ACTION_UP:
                name = "UP";
                break;
            // The literal 8 is written out here and is named SCROLL; it is compared against the
            // masked action like every other case.
            case 8:
                name = "SCROLL";
                break;
            // The literal 6 is named POINTER_UP; after masking, a second finger lifting (0x106)
            // lands here.
            case 6:
                name = "POINTER_UP";
                break;
        }

        return name;
    }

    /**
     * Reports false for a null event or a zero buttonCode, so callers can pass either without
     * guarding.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static final boolean isButtonPressed(MotionEvent event, int buttonCode) {
        boolean isPressed = false;
        // A zero code would pass the mask test below for every event, because x & 0 == 0; this
        // guard rejects it first.
        if (buttonCode != 0 && event != null) {
            // From API 21 the platform's own check is used. Older levels fall back to testing the
            // raw button-state bits.
            if (Build.VERSION.SDK_INT >= 21) {
                isPressed = event.isButtonPressed(buttonCode);
            } else {
                // All bits of buttonCode must be set. For example, with state 3 (primary and
                // secondary), code 1 gives 3 & 1 = 1, so it is pressed, while code 4 gives 0, so
                // it is not.
                isPressed = (event.getButtonState() & buttonCode) == buttonCode;
            }
        }

        return isPressed;
    }

    /**
     * Builds a comma-separated list of the pressed buttons, or an empty string when none are
     * pressed or the event is null.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static String getButtonNames(MotionEvent event) {
        StringBuilder sb = new StringBuilder();
        // Button masks paired by index with the names below. The two arrays must stay the same
        // length and in the same order; 16 comes before 8, so FORWARD is listed before BACK.
        int[] buttons = new int[]{1, 2, 4, 16, 8};
        String[] names =
                new String[]{"BUTTON_PRIMARY", "BUTTON_SECONDARY", "BUTTON_TERTIARY", "BUTTON_FORWARD", "BUTTON_BACK"};

        for (int i = 0; i < buttons.length; ++i) {
            if (isButtonPressed(event, buttons[i])) {
                // A separator is added only once a name is already present. For example, primary
                // and secondary pressed give "BUTTON_PRIMARY, BUTTON_SECONDARY" with no leading
                // comma.
                if (sb.length() > 0) {
                    sb.append(", " + names[i]);
                } else {
                    sb.append(names[i]);
                }
            }
        }

        return sb.toString();
    }

    /**
     * True only when every bit of bits is present in flags. With bits 0 the result is always true,
     * and a multi-bit key fails if any one of its bits is missing.
     */
    public static final boolean hasFlag(int flags, int bits) {
        return (flags & bits) == bits;
    }

    /**
     * Returns true as soon as any pointer in the event has the given tool type. It returns false
     * for a null event, or when no pointer matches.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static final boolean hasToolType(MotionEvent event, int toolType) {
        boolean hasToolType = false;
        if (event != null) {
            int pointerCount = event.getPointerCount();

            // Pointer indices run from 0 to getPointerCount() - 1, and each one can report its own
            // tool type.
            for (int i = 0; i < pointerCount; ++i) {
                if (event.getToolType(i) == toolType) {
                    return true;
                }
            }
        }

        return hasToolType;
    }

    /**
     * Lists every source name whose full bit pattern is present, each followed by a space, or
     * returns SOURCE_UNKNOWN when none match.
     */
    public static final String getSourceNames(int source) {
        StringBuilder sb = new StringBuilder();
        // Class bits are tested before combined sources, so a single source can add several names.
        // Tracing source 4098: it contains bit 2 and all of 4098, but not all of 8194 or 16386, so
        // the result is "SOURCE_CLASS_POINTER SOURCE_TOUCHSCREEN ".
        appendSourceName(sb, source, 1, "SOURCE_CLASS_BUTTON");
        appendSourceName(sb, source, 2, "SOURCE_CLASS_POINTER");
        appendSourceName(sb, source, 4, "SOURCE_CLASS_TRACKBALL");
        appendSourceName(sb, source, 8, "SOURCE_CLASS_POSITION");
        appendSourceName(sb, source, 257, "SOURCE_KEYBOARD");
        appendSourceName(sb, source, 513, "SOURCE_DPAD");
        appendSourceName(sb, source, 4098, "SOURCE_TOUCHSCREEN");
        appendSourceName(sb, source, 8194, "SOURCE_MOUSE");
        appendSourceName(sb, source, 65540, "SOURCE_TRACKBALL");
        appendSourceName(sb, source, 1048584, "SOURCE_TOUCHPAD");
        // The joystick class and the gamepad and joystick sources are only tested from API 12.
        // Below that, such bits add no names.
        if (Build.VERSION.SDK_INT >= 12) {
            appendSourceName(sb, source, 16, "SOURCE_CLASS_JOYSTICK");
            appendSourceName(sb, source, 1025, "SOURCE_GAMEPAD");
            appendSourceName(sb, source, 16777232, "SOURCE_JOYSTICK");
        }

        // The stylus source is only tested from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            appendSourceName(sb, source, 16386, "SOURCE_STYLUS");
        }

        // Builds the string only when something matched. Otherwise it returns SOURCE_UNKNOWN,
        // which is also the result for source 0.
        return sb.length() != 0 ? sb.toString() : "SOURCE_UNKNOWN";
    }

    /**
     * Adds the name and a trailing space when every bit of key is set in source, so the final
     * string keeps one trailing space.
     */
    private static void appendSourceName(StringBuilder sb, int source, int key, String name) {
        if (hasFlag(source, key)) {
            sb.append(name);
            sb.append(" ");
        }

    }

    /**
     * Maps the mouse message type codes passed to the native send methods to names. Codes 5 to 15,
     * 138 and 139 are covered, and any other code gives an empty string.
     */
    public static String getMouseMsgName(int type) {
        String name = "";
        switch (type) {
            case 5:
                name = "MOUSE_MSG_LBUTTONDOWN";
                break;
            case 6:
                name = "MOUSE_MSG_LBUTTONUP";
                break;
            case 7:
                name = "MOUSE_MSG_RBUTTONDBLCLK";
                break;
            case 8:
                name = "MOUSE_MSG_RBUTTONDOWN";
                break;
            case 9:
                name = "MOUSE_MSG_RBUTTONUP";
                break;
            case 10:
                name = "MOUSE_MSG_MOUSEMOVE";
                break;
            case 11:
                name = "MOUSE_MSG_WHEELMOVE";
                break;
            case 12:
                name = "MOUSE_MSG_LBUTTONCLK";
                break;
            case 13:
                name = "MOUSE_MSG_RBUTTONCLK";
                break;
            case 14:
                name = "MOUSE_MSG_MBUTTONDOWN";
                break;
            case 15:
                name = "MOUSE_MSG_MBUTTONUP";
                break;
            // The relative-move codes sit well above the 5 to 15 block, so code 16 or 100 falls
            // through to the empty string.
            case 138:
                name = "MOUSE_MSG_MOVEREL";
                break;
            case 139:
                name = "MOUSE_MSG_MOVERELEX";
                break;
        }

        return name;
    }

    /**
     * Registers each KeyEvent constant with its printable name. It is called from the static block
     * only, so the table is filled once per class load.
     */
    private static void initKeyCodeNames() {
        // SparseArray.append takes keys in any order, so inserting a constant out of sequence
        // still leaves the lookup correct.
        keyCodeNames.append(KeyEvent.KEYCODE_UNKNOWN, "KEYCODE_UNKNOWN");
        keyCodeNames.append(KeyEvent.KEYCODE_SOFT_LEFT, "KEYCODE_SOFT_LEFT");
        keyCodeNames.append(KeyEvent.KEYCODE_SOFT_RIGHT, "KEYCODE_SOFT_RIGHT");
        keyCodeNames.append(KeyEvent.KEYCODE_HOME, "KEYCODE_HOME");
        keyCodeNames.append(KeyEvent.KEYCODE_BACK, "KEYCODE_BACK");
        keyCodeNames.append(KeyEvent.KEYCODE_CALL, "KEYCODE_CALL");
        keyCodeNames.append(KeyEvent.KEYCODE_ENDCALL, "KEYCODE_ENDCALL");
        keyCodeNames.append(KeyEvent.KEYCODE_0, "KEYCODE_0");
        keyCodeNames.append(KeyEvent.KEYCODE_1, "KEYCODE_1");
        keyCodeNames.append(KeyEvent.KEYCODE_2, "KEYCODE_2");
        keyCodeNames.append(KeyEvent.KEYCODE_3, "KEYCODE_3");
        keyCodeNames.append(KeyEvent.KEYCODE_4, "KEYCODE_4");
        keyCodeNames.append(KeyEvent.KEYCODE_5, "KEYCODE_5");
        keyCodeNames.append(KeyEvent.KEYCODE_6, "KEYCODE_6");
        keyCodeNames.append(KeyEvent.KEYCODE_7, "KEYCODE_7");
        keyCodeNames.append(KeyEvent.KEYCODE_8, "KEYCODE_8");
        keyCodeNames.append(KeyEvent.KEYCODE_9, "KEYCODE_9");
        keyCodeNames.append(KeyEvent.KEYCODE_STAR, "KEYCODE_STAR");
        keyCodeNames.append(KeyEvent.KEYCODE_POUND, "KEYCODE_POUND");
        keyCodeNames.append(KeyEvent.KEYCODE_DPAD_UP, "KEYCODE_DPAD_UP");
        keyCodeNames.append(KeyEvent.KEYCODE_DPAD_DOWN, "KEYCODE_DPAD_DOWN");
        keyCodeNames.append(KeyEvent.KEYCODE_DPAD_LEFT, "KEYCODE_DPAD_LEFT");
        keyCodeNames.append(KeyEvent.KEYCODE_DPAD_RIGHT, "KEYCODE_DPAD_RIGHT");
        keyCodeNames.append(KeyEvent.KEYCODE_DPAD_CENTER, "KEYCODE_DPAD_CENTER");
        keyCodeNames.append(KeyEvent.KEYCODE_VOLUME_UP, "KEYCODE_VOLUME_UP");
        keyCodeNames.append(KeyEvent.KEYCODE_VOLUME_DOWN, "KEYCODE_VOLUME_DOWN");
        keyCodeNames.append(KeyEvent.KEYCODE_POWER, "KEYCODE_POWER");
        keyCodeNames.append(KeyEvent.KEYCODE_CAMERA, "KEYCODE_CAMERA");
        keyCodeNames.append(KeyEvent.KEYCODE_CLEAR, "KEYCODE_CLEAR");
        keyCodeNames.append(KeyEvent.KEYCODE_A, "KEYCODE_A");
        keyCodeNames.append(KeyEvent.KEYCODE_B, "KEYCODE_B");
        keyCodeNames.append(KeyEvent.KEYCODE_C, "KEYCODE_C");
        keyCodeNames.append(KeyEvent.KEYCODE_D, "KEYCODE_D");
        keyCodeNames.append(KeyEvent.KEYCODE_E, "KEYCODE_E");
        keyCodeNames.append(KeyEvent.KEYCODE_F, "KEYCODE_F");
        keyCodeNames.append(KeyEvent.KEYCODE_G, "KEYCODE_G");
        keyCodeNames.append(KeyEvent.KEYCODE_H, "KEYCODE_H");
        keyCodeNames.append(KeyEvent.KEYCODE_I, "KEYCODE_I");
        keyCodeNames.append(KeyEvent.KEYCODE_J, "KEYCODE_J");
        keyCodeNames.append(KeyEvent.KEYCODE_K, "KEYCODE_K");
        keyCodeNames.append(KeyEvent.KEYCODE_L, "KEYCODE_L");
        keyCodeNames.append(KeyEvent.KEYCODE_M, "KEYCODE_M");
        keyCodeNames.append(KeyEvent.KEYCODE_N, "KEYCODE_N");
        keyCodeNames.append(KeyEvent.KEYCODE_O, "KEYCODE_O");
        keyCodeNames.append(KeyEvent.KEYCODE_P, "KEYCODE_P");
        keyCodeNames.append(KeyEvent.KEYCODE_Q, "KEYCODE_Q");
        keyCodeNames.append(KeyEvent.KEYCODE_R, "KEYCODE_R");
        keyCodeNames.append(KeyEvent.KEYCODE_S, "KEYCODE_S");
        keyCodeNames.append(KeyEvent.KEYCODE_T, "KEYCODE_T");
        keyCodeNames.append(KeyEvent.KEYCODE_U, "KEYCODE_U");
        keyCodeNames.append(KeyEvent.KEYCODE_V, "KEYCODE_V");
        keyCodeNames.append(KeyEvent.KEYCODE_W, "KEYCODE_W");
        keyCodeNames.append(KeyEvent.KEYCODE_X, "KEYCODE_X");
        keyCodeNames.append(KeyEvent.KEYCODE_Y, "KEYCODE_Y");
        keyCodeNames.append(KeyEvent.KEYCODE_Z, "KEYCODE_Z");
        keyCodeNames.append(KeyEvent.KEYCODE_COMMA, "KEYCODE_COMMA");
        keyCodeNames.append(KeyEvent.KEYCODE_PERIOD, "KEYCODE_PERIOD");
        keyCodeNames.append(KeyEvent.KEYCODE_ALT_LEFT, "KEYCODE_ALT_LEFT");
        keyCodeNames.append(KeyEvent.KEYCODE_ALT_RIGHT, "KEYCODE_ALT_RIGHT");
        keyCodeNames.append(KeyEvent.KEYCODE_SHIFT_LEFT, "KEYCODE_SHIFT_LEFT");
        keyCodeNames.append(KeyEvent.KEYCODE_SHIFT_RIGHT, "KEYCODE_SHIFT_RIGHT");
        keyCodeNames.append(KeyEvent.KEYCODE_TAB, "KEYCODE_TAB");
        keyCodeNames.append(KeyEvent.KEYCODE_SPACE, "KEYCODE_SPACE");
        keyCodeNames.append(KeyEvent.KEYCODE_SYM, "KEYCODE_SYM");
        keyCodeNames.append(KeyEvent.KEYCODE_EXPLORER, "KEYCODE_EXPLORER");
        keyCodeNames.append(KeyEvent.KEYCODE_ENVELOPE, "KEYCODE_ENVELOPE");
        keyCodeNames.append(KeyEvent.KEYCODE_ENTER, "KEYCODE_ENTER");
        keyCodeNames.append(KeyEvent.KEYCODE_DEL, "KEYCODE_DEL");
        keyCodeNames.append(KeyEvent.KEYCODE_GRAVE, "KEYCODE_GRAVE");
        keyCodeNames.append(KeyEvent.KEYCODE_MINUS, "KEYCODE_MINUS");
        keyCodeNames.append(KeyEvent.KEYCODE_EQUALS, "KEYCODE_EQUALS");
        keyCodeNames.append(KeyEvent.KEYCODE_LEFT_BRACKET, "KEYCODE_LEFT_BRACKET");
        keyCodeNames.append(KeyEvent.KEYCODE_RIGHT_BRACKET, "KEYCODE_RIGHT_BRACKET");
        keyCodeNames.append(KeyEvent.KEYCODE_BACKSLASH, "KEYCODE_BACKSLASH");
        keyCodeNames.append(KeyEvent.KEYCODE_SEMICOLON, "KEYCODE_SEMICOLON");
        keyCodeNames.append(KeyEvent.KEYCODE_APOSTROPHE, "KEYCODE_APOSTROPHE");
        keyCodeNames.append(KeyEvent.KEYCODE_SLASH, "KEYCODE_SLASH");
        keyCodeNames.append(KeyEvent.KEYCODE_AT, "KEYCODE_AT");
        keyCodeNames.append(KeyEvent.KEYCODE_NUM, "KEYCODE_NUM");
        keyCodeNames.append(KeyEvent.KEYCODE_HEADSETHOOK, "KEYCODE_HEADSETHOOK");
        keyCodeNames.append(KeyEvent.KEYCODE_FOCUS, "KEYCODE_FOCUS");
        keyCodeNames.append(KeyEvent.KEYCODE_PLUS, "KEYCODE_PLUS");
        keyCodeNames.append(KeyEvent.KEYCODE_MENU, "KEYCODE_MENU");
        keyCodeNames.append(KeyEvent.KEYCODE_NOTIFICATION, "KEYCODE_NOTIFICATION");
        keyCodeNames.append(KeyEvent.KEYCODE_SEARCH, "KEYCODE_SEARCH");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "KEYCODE_MEDIA_PLAY_PAUSE");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_STOP, "KEYCODE_MEDIA_STOP");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_NEXT, "KEYCODE_MEDIA_NEXT");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "KEYCODE_MEDIA_PREVIOUS");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_REWIND, "KEYCODE_MEDIA_REWIND");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "KEYCODE_MEDIA_FAST_FORWARD");
        keyCodeNames.append(KeyEvent.KEYCODE_MUTE, "KEYCODE_MUTE");
        keyCodeNames.append(KeyEvent.KEYCODE_PAGE_UP, "KEYCODE_PAGE_UP");
        keyCodeNames.append(KeyEvent.KEYCODE_PAGE_DOWN, "KEYCODE_PAGE_DOWN");
        keyCodeNames.append(KeyEvent.KEYCODE_PICTSYMBOLS, "KEYCODE_PICTSYMBOLS");
        keyCodeNames.append(KeyEvent.KEYCODE_SWITCH_CHARSET, "KEYCODE_SWITCH_CHARSET");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_A, "KEYCODE_BUTTON_A");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_B, "KEYCODE_BUTTON_B");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_C, "KEYCODE_BUTTON_C");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_X, "KEYCODE_BUTTON_X");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_Y, "KEYCODE_BUTTON_Y");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_Z, "KEYCODE_BUTTON_Z");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_L1, "KEYCODE_BUTTON_L1");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_R1, "KEYCODE_BUTTON_R1");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_L2, "KEYCODE_BUTTON_L2");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_R2, "KEYCODE_BUTTON_R2");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_THUMBL, "KEYCODE_BUTTON_THUMBL");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_THUMBR, "KEYCODE_BUTTON_THUMBR");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_START, "KEYCODE_BUTTON_START");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_SELECT, "KEYCODE_BUTTON_SELECT");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_MODE, "KEYCODE_BUTTON_MODE");
        keyCodeNames.append(KeyEvent.KEYCODE_ESCAPE, "KEYCODE_ESCAPE");
        keyCodeNames.append(KeyEvent.KEYCODE_FORWARD_DEL, "KEYCODE_FORWARD_DEL");
        keyCodeNames.append(KeyEvent.KEYCODE_CTRL_LEFT, "KEYCODE_CTRL_LEFT");
        keyCodeNames.append(KeyEvent.KEYCODE_CTRL_RIGHT, "KEYCODE_CTRL_RIGHT");
        keyCodeNames.append(KeyEvent.KEYCODE_CAPS_LOCK, "KEYCODE_CAPS_LOCK");
        keyCodeNames.append(KeyEvent.KEYCODE_SCROLL_LOCK, "KEYCODE_SCROLL_LOCK");
        keyCodeNames.append(KeyEvent.KEYCODE_META_LEFT, "KEYCODE_META_LEFT");
        keyCodeNames.append(KeyEvent.KEYCODE_META_RIGHT, "KEYCODE_META_RIGHT");
        keyCodeNames.append(KeyEvent.KEYCODE_FUNCTION, "KEYCODE_FUNCTION");
        keyCodeNames.append(KeyEvent.KEYCODE_SYSRQ, "KEYCODE_SYSRQ");
        keyCodeNames.append(KeyEvent.KEYCODE_BREAK, "KEYCODE_BREAK");
        keyCodeNames.append(KeyEvent.KEYCODE_MOVE_HOME, "KEYCODE_MOVE_HOME");
        keyCodeNames.append(KeyEvent.KEYCODE_MOVE_END, "KEYCODE_MOVE_END");
        keyCodeNames.append(KeyEvent.KEYCODE_INSERT, "KEYCODE_INSERT");
        keyCodeNames.append(KeyEvent.KEYCODE_FORWARD, "KEYCODE_FORWARD");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_PLAY, "KEYCODE_MEDIA_PLAY");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_PAUSE, "KEYCODE_MEDIA_PAUSE");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_CLOSE, "KEYCODE_MEDIA_CLOSE");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_EJECT, "KEYCODE_MEDIA_EJECT");
        keyCodeNames.append(KeyEvent.KEYCODE_MEDIA_RECORD, "KEYCODE_MEDIA_RECORD");
        keyCodeNames.append(KeyEvent.KEYCODE_F1, "KEYCODE_F1");
        keyCodeNames.append(KeyEvent.KEYCODE_F2, "KEYCODE_F2");
        keyCodeNames.append(KeyEvent.KEYCODE_F3, "KEYCODE_F3");
        keyCodeNames.append(KeyEvent.KEYCODE_F4, "KEYCODE_F4");
        keyCodeNames.append(KeyEvent.KEYCODE_F5, "KEYCODE_F5");
        keyCodeNames.append(KeyEvent.KEYCODE_F6, "KEYCODE_F6");
        keyCodeNames.append(KeyEvent.KEYCODE_F7, "KEYCODE_F7");
        keyCodeNames.append(KeyEvent.KEYCODE_F8, "KEYCODE_F8");
        keyCodeNames.append(KeyEvent.KEYCODE_F9, "KEYCODE_F9");
        keyCodeNames.append(KeyEvent.KEYCODE_F10, "KEYCODE_F10");
        keyCodeNames.append(KeyEvent.KEYCODE_F11, "KEYCODE_F11");
        keyCodeNames.append(KeyEvent.KEYCODE_F12, "KEYCODE_F12");
        keyCodeNames.append(KeyEvent.KEYCODE_NUM_LOCK, "KEYCODE_NUM_LOCK");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_0, "KEYCODE_NUMPAD_0");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_1, "KEYCODE_NUMPAD_1");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_2, "KEYCODE_NUMPAD_2");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_3, "KEYCODE_NUMPAD_3");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_4, "KEYCODE_NUMPAD_4");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_5, "KEYCODE_NUMPAD_5");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_6, "KEYCODE_NUMPAD_6");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_7, "KEYCODE_NUMPAD_7");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_8, "KEYCODE_NUMPAD_8");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_9, "KEYCODE_NUMPAD_9");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_DIVIDE, "KEYCODE_NUMPAD_DIVIDE");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, "KEYCODE_NUMPAD_MULTIPLY");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, "KEYCODE_NUMPAD_SUBTRACT");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_ADD, "KEYCODE_NUMPAD_ADD");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_DOT, "KEYCODE_NUMPAD_DOT");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_COMMA, "KEYCODE_NUMPAD_COMMA");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_ENTER, "KEYCODE_NUMPAD_ENTER");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_EQUALS, "KEYCODE_NUMPAD_EQUALS");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, "KEYCODE_NUMPAD_LEFT_PAREN");
        keyCodeNames.append(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, "KEYCODE_NUMPAD_RIGHT_PAREN");
        keyCodeNames.append(KeyEvent.KEYCODE_VOLUME_MUTE, "KEYCODE_VOLUME_MUTE");
        keyCodeNames.append(KeyEvent.KEYCODE_INFO, "KEYCODE_INFO");
        keyCodeNames.append(KeyEvent.KEYCODE_CHANNEL_UP, "KEYCODE_CHANNEL_UP");
        keyCodeNames.append(KeyEvent.KEYCODE_CHANNEL_DOWN, "KEYCODE_CHANNEL_DOWN");
        keyCodeNames.append(KeyEvent.KEYCODE_ZOOM_IN, "KEYCODE_ZOOM_IN");
        keyCodeNames.append(KeyEvent.KEYCODE_ZOOM_OUT, "KEYCODE_ZOOM_OUT");
        keyCodeNames.append(KeyEvent.KEYCODE_TV, "KEYCODE_TV");
        keyCodeNames.append(KeyEvent.KEYCODE_WINDOW, "KEYCODE_WINDOW");
        keyCodeNames.append(KeyEvent.KEYCODE_GUIDE, "KEYCODE_GUIDE");
        keyCodeNames.append(KeyEvent.KEYCODE_DVR, "KEYCODE_DVR");
        keyCodeNames.append(KeyEvent.KEYCODE_BOOKMARK, "KEYCODE_BOOKMARK");
        keyCodeNames.append(KeyEvent.KEYCODE_CAPTIONS, "KEYCODE_CAPTIONS");
        keyCodeNames.append(KeyEvent.KEYCODE_SETTINGS, "KEYCODE_SETTINGS");
        keyCodeNames.append(KeyEvent.KEYCODE_TV_POWER, "KEYCODE_TV_POWER");
        keyCodeNames.append(KeyEvent.KEYCODE_TV_INPUT, "KEYCODE_TV_INPUT");
        keyCodeNames.append(KeyEvent.KEYCODE_STB_INPUT, "KEYCODE_STB_INPUT");
        keyCodeNames.append(KeyEvent.KEYCODE_STB_POWER, "KEYCODE_STB_POWER");
        keyCodeNames.append(KeyEvent.KEYCODE_AVR_POWER, "KEYCODE_AVR_POWER");
        keyCodeNames.append(KeyEvent.KEYCODE_AVR_INPUT, "KEYCODE_AVR_INPUT");
        keyCodeNames.append(KeyEvent.KEYCODE_PROG_RED, "KEYCODE_PROG_RED");
        keyCodeNames.append(KeyEvent.KEYCODE_PROG_GREEN, "KEYCODE_PROG_GREEN");
        keyCodeNames.append(KeyEvent.KEYCODE_PROG_YELLOW, "KEYCODE_PROG_YELLOW");
        keyCodeNames.append(KeyEvent.KEYCODE_PROG_BLUE, "KEYCODE_PROG_BLUE");
        keyCodeNames.append(KeyEvent.KEYCODE_APP_SWITCH, "KEYCODE_APP_SWITCH");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_1, "KEYCODE_BUTTON_1");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_2, "KEYCODE_BUTTON_2");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_3, "KEYCODE_BUTTON_3");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_4, "KEYCODE_BUTTON_4");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_5, "KEYCODE_BUTTON_5");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_6, "KEYCODE_BUTTON_6");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_7, "KEYCODE_BUTTON_7");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_8, "KEYCODE_BUTTON_8");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_9, "KEYCODE_BUTTON_9");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_10, "KEYCODE_BUTTON_10");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_11, "KEYCODE_BUTTON_11");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_12, "KEYCODE_BUTTON_12");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_13, "KEYCODE_BUTTON_13");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_14, "KEYCODE_BUTTON_14");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_15, "KEYCODE_BUTTON_15");
        keyCodeNames.append(KeyEvent.KEYCODE_BUTTON_16, "KEYCODE_BUTTON_16");
        keyCodeNames.append(KeyEvent.KEYCODE_LANGUAGE_SWITCH, "KEYCODE_LANGUAGE_SWITCH");
        keyCodeNames.append(KeyEvent.KEYCODE_MANNER_MODE, "KEYCODE_MANNER_MODE");
        keyCodeNames.append(KeyEvent.KEYCODE_3D_MODE, "KEYCODE_3D_MODE");
    }

    /**
     * Never returns null: an unknown code on old platforms becomes its decimal digits. For
     * example, code 999 below API 12 gives "999".
     */
    public static String getKeyCodeName(int keyCode) {
        String name;
        // From API 12 the platform supplies the name, and the table built at class load is not
        // consulted.
        if (Build.VERSION.SDK_INT >= 12) {
            name = KeyEvent.keyCodeToString(keyCode);
        } else {
            // Table lookup for API levels below 12, where get returns null for codes that were
            // never registered.
            name = keyCodeNames.get(keyCode);
            if (name == null) {
                name = Integer.toString(keyCode);
            }
        }

        return name;
    }

    /**
     * Stores the divisor shared by every later coordinate send. A value of 0 makes toRemotePoint
     * divide by zero.
     */
    public static void setScale(float scale) {
        InputEventHelper.scale = scale;
    }

    /**
     * Stores the view position of the remote origin, which toRemotePoint subtracts before scaling.
     * It takes effect for every coordinate send after this call.
     */
    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Sends a wheel message with zero coordinates. The delta goes in the high 16 bits of the last
     * argument and deltaType in the low 16 bits.
     */
    public static void sendMouseWheel(int deltaType, int wDelta) {
        // Type 11 is the code getMouseMsgName names MOUSE_MSG_WHEELMOVE. For example, deltaType 1
        // and wDelta 120 pack to (120 << 16) | 1 = 7864321, and a negative delta keeps its sign in
        // the high half.
        JNILib.nativeSendMouseEvent(11, 0, 0, (wDelta << 16) | (deltaType & 0xFFFF));
    }

    /** Finger-scroll deltas, sent as the wheel. */
    public static void sendScrollEvent(int dx, int dy) {
        // dx fills the low 16-bit deltaType slot and dy fills the high wDelta slot of the packed
        // wheel value.
        sendMouseWheel(dx, dy);
    }

    /**
     * Inverse of the view mapping: subtract the offset, then divide by the scale. For example,
     * with offset (0, 100) and scale 2, local (300, 500) maps to (150, 200).
     */
    private static PointF toRemotePoint(float localX, float localY) {
        return new PointF((localX - offsetX) / scale, (localY - offsetY) / scale);
    }

    /**
     * Converts view coordinates to remote ones and forwards them. The float cast truncates toward
     * zero, so 150.9 is sent as 150.
     */
    public static void sendMouseEvent(int type, int x, int y, int flags) {
        float localX = x;
        float localY = y;
        try {
            // Mapping uses the static offset and scale at the moment of the call, so setOffset and
            // setScale must already have run.
            PointF remotePoint = toRemotePoint(localX, localY);
            x = (int) remotePoint.x;
            y = (int) remotePoint.y;
            sendMouseEventX(type, x, y, flags);
        } catch (Exception e) {
            // An exception raised while mapping or sending is printed and dropped, so the caller
            // gets no sign that the event was not sent.
            e.printStackTrace();
        }
    }

    /** Gesture taps, presses and drags at local view coordinates, sent as mouse events. */
    public static void sendInputEvent(int type, int x, int y, int flags) {
        // Adds nothing to sendMouseEvent; the offset and scale mapping still applies.
        sendMouseEvent(type, x, y, flags);
    }

    /**
     * Sends coordinates that are already remote, without any mapping. Both values are cut to 16
     * bits and packed, with y high and x low.
     */
    public static void sendMouseEventX(int type, int x, int y, int flags) {
        // For example, x 300 and y 200 pack to (200 << 16) | 300 = 13107500. A negative x such as
        // -1 becomes 65535 in the low half instead of spreading into the y bits.
        JNILib.nativeSendMouseEventX(type, ((y & 0xFFFF) << 16) | (x & 0xFFFF), flags);
    }

    /**
     * Passes keyCode + 1 to native code, with -1 as the third argument. Callers should pass the
     * unshifted code, because the increment happens here.
     */
    public static void sendKeyboardEvent(int flags, int keyCode) {
        JNILib.nativeSendKeyboardEvent(keyCode + 1, flags, -1);
    }

    /**
     * Always sends KEYCODE_ENTER, with no + 1 adjustment, and passes the caller's virtualKey
     * through in place of the -1 that sendKeyboardEvent uses.
     */
    public static void sendEnterKeyEvent(int flags, int virtualKey) {
        JNILib.nativeSendKeyboardEvent(KeyEvent.KEYCODE_ENTER, flags, virtualKey);
    }
}
