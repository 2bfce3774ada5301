/*
 * Returns a fixed upper-case name for a motion event action code, and UNKNOWN for any code not
 * listed.
 */
package com.galsario.remote.gesture;

import android.view.MotionEvent;

// Maps a motion event action to a readable name for logging
public class MotionActionNames {
    public static String actionName(int action) {
        String name;
        // The mask drops the pointer index bits, so a secondary pointer's down, e.g. 0x0105 for
        // index 1, still reads as POINTER_DOWN.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: name = "DOWN"; break;
            case MotionEvent.ACTION_UP: name = "UP"; break;
            case MotionEvent.ACTION_CANCEL: name = "CANCEL"; break;
            case MotionEvent.ACTION_MOVE: name = "MOVE"; break;
            case MotionEvent.ACTION_POINTER_DOWN: name = "POINTER_DOWN"; break;
            case MotionEvent.ACTION_POINTER_UP:  name = "POINTER_UP"; break;
            case MotionEvent.ACTION_HOVER_MOVE:  name = "HOVER_MOVE"; break;
            case MotionEvent.ACTION_SCROLL:  name = "SCROLL"; break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }
}
