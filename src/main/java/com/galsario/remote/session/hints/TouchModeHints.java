/*
 * A hints pager that shows a single page for the touch mode saved under TOUCH_MODE_KEY.
 * restoreState records the mode and calls invalidatePages before the parent restore, so the
 * parent's page selection and checkbox setup run with the list built for that mode.
 */
package com.galsario.remote.session.hints;

import android.content.Context;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TouchModeHints extends HintsPager {
    public static final String TOUCH_MODE_KEY = "ToastTouchMode";

    private SessionEventHandler.TouchMode touchMode = null;

    public TouchModeHints(Context context) {
        super(context);
    }

    public TouchModeHints(Context context, boolean includeWin8) {
        super(context, includeWin8);
    }

    @Override
    protected List<Object> getHintPages() {
        // Until a mode is known, pages is returned as it is, which is null before any build.
        if (touchMode == null)
            return pages;

        // Cleared and refilled on every call, so the list holds at most one page; a mode with no
        // case leaves it empty. The parent's index fields stay 0 here, so its restore selects page
        // 0, the only one.
        if (pages == null) {
            pages = new ArrayList<Object>();
        } else {
            pages.clear();
        }

        switch (touchMode) {
            case WIN8_MODE:
                pages.add(new HintPage(R.layout.session_hints_frame_item,
                        R.layout.session_hints_win8_gesture_pager,
                        R.string.win8_mode));
                break;

            case GESTURE_MODE:
                if (ViewUtil.isTablet(context)) {
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_desktop_gesture_tablet_pager,
                            R.string.gesture_mode));
                } else {
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_desktop_gesture_handset_pager,
                            R.string.gesture_mode));
                }
                break;

            case TRACKPAD_MODE:
                pages.add(new HintPage(R.layout.session_hints_frame_item,
                        R.layout.session_hints_trackpad_gesture_pager,
                        R.string.trackpad_mode));
                break;

            default:
                break;
        }

        return pages;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // The mode must be set before super.restoreState, which uses the page list.
        if (savedInstanceState != null) {
            touchMode = (SessionEventHandler.TouchMode) savedInstanceState.getSerializable(TOUCH_MODE_KEY);

            if (touchMode != null)
                invalidatePages();
        }

        super.restoreState(savedInstanceState);
    }

}
