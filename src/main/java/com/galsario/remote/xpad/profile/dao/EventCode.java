package com.galsario.remote.xpad.profile.dao;

/**
 * Every event a widget can send. Keyboard data are Android key codes (what the session's other key
 * senders pass to the engine); mouse data are the engine's mouse message codes (5/6 left down/up,
 * 8/9 right down/up, 10 move, 11 wheel, 12/13 left/right click, 14 middle down, 138 relative move,
 * 96 special).
 * Declaration order matters: modifiers come first (a button presses its modifiers in this order
 * before its key), A..Z and 0..9 are contiguous, F10..F12 sit between F1 and F2, and DOWN, LEFT,
 * RIGHT, UP follow each other (KeyIcon searches by ordinal ranges).
 */
public enum EventCode {
    KEYCODE_LEFT_CTRL(113), KEYCODE_RIGHT_CTRL(114),
    KEYCODE_LEFT_SHIFT(59), KEYCODE_RIGHT_SHIFT(60),
    KEYCODE_LEFT_ALT(57), KEYCODE_RIGHT_ALT(58),
    KEYCODE_LEFT_WIN(117), KEYCODE_RIGHT_WIN(118),
    KEYCODE_MAC(117), KEYCODE_OPTION(57),

    KEYCODE_0(7), KEYCODE_1(8), KEYCODE_2(9), KEYCODE_3(10), KEYCODE_4(11),
    KEYCODE_5(12), KEYCODE_6(13), KEYCODE_7(14), KEYCODE_8(15), KEYCODE_9(16),

    KEYCODE_A(29), KEYCODE_B(30), KEYCODE_C(31), KEYCODE_D(32), KEYCODE_E(33), KEYCODE_F(34),
    KEYCODE_G(35), KEYCODE_H(36), KEYCODE_I(37), KEYCODE_J(38), KEYCODE_K(39), KEYCODE_L(40),
    KEYCODE_M(41), KEYCODE_N(42), KEYCODE_O(43), KEYCODE_P(44), KEYCODE_Q(45), KEYCODE_R(46),
    KEYCODE_S(47), KEYCODE_T(48), KEYCODE_U(49), KEYCODE_V(50), KEYCODE_W(51), KEYCODE_X(52),
    KEYCODE_Y(53), KEYCODE_Z(54),

    KEYCODE_F1(131), KEYCODE_F10(140), KEYCODE_F11(141), KEYCODE_F12(142), KEYCODE_F2(132),
    KEYCODE_F3(133), KEYCODE_F4(134), KEYCODE_F5(135), KEYCODE_F6(136), KEYCODE_F7(137),
    KEYCODE_F8(138), KEYCODE_F9(139),

    KEYCODE_DOWN(20), KEYCODE_LEFT(21), KEYCODE_RIGHT(22), KEYCODE_UP(19),

    KEYCODE_APOSTROPHE(75), KEYCODE_BACKSPACE(67), KEYCODE_BACK_SLASH(73), KEYCODE_CAPS_LOCK(115),
    KEYCODE_COMMA(55), KEYCODE_END(123), KEYCODE_ENTER(66), KEYCODE_EQUALS(70),
    KEYCODE_ESCAPE(111), KEYCODE_FORWARD_DEL(112), KEYCODE_GRAVE(68), KEYCODE_HOME(122),
    KEYCODE_INSERT(124), KEYCODE_LEFT_BRACKET(71), KEYCODE_RIGHT_BRACKET(72),
    KEYCODE_NUM_LOCK(143), KEYCODE_PAGEDOWN(93), KEYCODE_PAGEUP(92), KEYCODE_PERIOD(56),
    KEYCODE_SEMICOLON(74), KEYCODE_SLASH(76), KEYCODE_SPACE(62), KEYCODE_SUB(69), KEYCODE_TAB(61),

    KEYCODE_NUMPAD_2(146), KEYCODE_NUMPAD_4(148), KEYCODE_NUMPAD_6(150), KEYCODE_NUMPAD_8(152),

    LEFT_BUTTON_DOWN(5, Kind.MOUSE), LEFT_BUTTON_UP(6, Kind.MOUSE),
    RIGHT_BUTTON_DOWN(8, Kind.MOUSE), RIGHT_BUTTON_UP(9, Kind.MOUSE),
    LEFT_BUTTON_CLICK(12, Kind.MOUSE), MIDDLE_BUTTON_CLICK(14, Kind.MOUSE),
    RIGHT_BUTTON_CLICK(13, Kind.MOUSE),
    MOUSE_MOVE_TO(10, Kind.MOUSE), MOUSE_MOVE_OFFSET(138, Kind.MOUSE), MOUSE_WHEEL(11, Kind.MOUSE),
    SPECIAL_EVENT(96, Kind.MOUSE),

    LOCAL_SWITCH_MOUSE_BTN(0, Kind.LOCAL);

    public enum Kind {
        KEYBOARD, MOUSE, LOCAL, NONE
    }

    public final int data;
    public final Kind kind;

    EventCode(int data) {
        this(data, Kind.KEYBOARD);
    }

    EventCode(int data, Kind kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name();
    }
}
