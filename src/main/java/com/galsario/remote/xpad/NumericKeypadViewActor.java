package com.galsario.remote.xpad;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galsario.remote.xpad.actor.KeyActor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.view.WidgetView;

/**
 * An on-screen numeric keypad on its base skin: 7 8 9 / 4 5 6 / 1 2 3 / 0 . Enter; each key
 * sends its key down on touch and up on lift.
 */
public class NumericKeypadViewActor extends AbstractViewActor<LinearLayout, NumericKeypadInfo> {
    static final EventCode[][] KEYS = {
            {EventCode.KEYCODE_7, EventCode.KEYCODE_8, EventCode.KEYCODE_9},
            {EventCode.KEYCODE_4, EventCode.KEYCODE_5, EventCode.KEYCODE_6},
            {EventCode.KEYCODE_1, EventCode.KEYCODE_2, EventCode.KEYCODE_3},
            {EventCode.KEYCODE_0, EventCode.KEYCODE_PERIOD, EventCode.KEYCODE_ENTER},
    };
    private static final String[][] LABELS = {{"7", "8", "9"}, {"4", "5", "6"}, {"1", "2", "3"}, {"0", ".", "Enter"}};
    private KeyActor pressed;

    @Override
    protected LinearLayout createView(NumericKeypadInfo info) {
        Context ctx = getGamepadContext().getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(getDrawable(info.getBackgroundUp() != null ? info.getBackgroundUp() : "csg_numerickeypad_base_gray"));
        int pad = dp(6);
        root.setPadding(pad, pad, pad, pad);
        for (int r = 0; r < KEYS.length; r++) {
            LinearLayout row = new LinearLayout(ctx);
            root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            for (int c = 0; c < KEYS[r].length; c++) {
                final KeyActor actor = new KeyActor(getGamepadContext(), new ActionInfo.Event(KEYS[r][c]));
                WidgetView key = new WidgetView(ctx);
                key.setSkins(getDrawable("std_gp_bg_released"), getDrawable("std_gp_bg_pressed_blue"), null, 0);
                key.setLabel(LABELS[r][c]);
                key.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setPressed(true);
                                pressed = actor;
                                actor.onPress();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setPressed(false);
                                if (pressed == actor) pressed = null;
                                actor.onRelease();
                                break;
                        }
                        return true;
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
                row.addView(key, lp);
            }
        }
        return root;
    }

    @Override
    protected void onRelease() {
        if (pressed != null) pressed.onRelease();
        pressed = null;
    }
}
