package com.galsario.remote.session;

import com.galsario.remote.JNILib;
import com.galsario.remote.xpad.profile.dao.EventCode;

public class InputSender {
    public void sendKeyDown(EventCode ec) {
        JNILib.nativeSendKeyboardEvent(1, ec.data, -1);
    }

    public void sendKeyUp(EventCode ec) {
        JNILib.nativeSendKeyboardEvent(2, ec.data, -1);
    }

    public void sendMouseMove(int x, int y) {
        // Packs the position into one value, with y in the high 16 bits and x in the low 16. For
        // example, x=100, y=50 gives 0x00320064.
        long highWord = (y << 16) & 0xffff0000;
        long lowWord = x & 0x0000ffff;

        JNILib.nativeSendMouseEventX(11, 0, highWord
                | lowWord);
    }

    public void sendMouseEvent(int message, long info, long attribute) {
        JNILib.nativeSendMouseEventX(message, info, attribute);
    }

    /**
     * Mouse wheel
     *
     * @param horizontal   horizontal wheel amount, sent in the low word
     * @param vertical     vertical wheel amount, sent in the high word
     */
    public void sendMouseWheel(int horizontal, int vertical) {
        // Example: vertical=120, horizontal=0 gives 0x00780000.
        long highWord = (vertical << 16) & 0xffff0000;
        long lowWord = horizontal & 0x0000ffff;

        JNILib.nativeSendMouseEventX(138, highWord
                | lowWord, 0);
    }
}
