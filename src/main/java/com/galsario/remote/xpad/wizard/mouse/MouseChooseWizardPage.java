package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.view.View;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.editor.EditableScrollBarInfo;
import com.galsario.remote.xpad.editor.EditableScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * First page of the mouse wizard: a tile per mouse widget (left, middle, right button, wheel
 * button, scroll bar, scroll wheel, trackpoint). A tile makes the widget with its default size,
 * place and skin and goes on to the page that defines it.
 */
public class MouseChooseWizardPage extends XpadWizardSubView {

    public MouseChooseWizardPage(View view, int layoutId, OnNavigateListener listener, Context context) {
        super(view, layoutId, listener, context);
    }

    @Override
    protected void initContent(Context context) {
        tile(R.id.mouse_choose_left, EventCode.LEFT_BUTTON_CLICK);
        tile(R.id.mouse_choose_middle, EventCode.MIDDLE_BUTTON_CLICK);
        tile(R.id.mouse_choose_right, EventCode.RIGHT_BUTTON_CLICK);
        tile(R.id.mouse_choose_wheel, EventCode.MOUSE_WHEEL);
        view.findViewById(R.id.mouse_choose_scrollbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditableScrollBarInfo info = new EditableScrollBarInfo();
                place(info, 60, 240);
                info.setSensitivity(5);
                info.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_gray", null);
                next(info, R.layout.xpad_wizard_scrollbar_appearance_page);
            }
        });
        view.findViewById(R.id.mouse_choose_scrollwheel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditableScrollWheelInfo info = new EditableScrollWheelInfo();
                place(info, 80, 160);
                info.setSensitivity(5);
                info.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_gray", null);
                next(info, R.layout.xpad_wizard_scrollbar_appearance_page);
            }
        });
        view.findViewById(R.id.mouse_choose_trackpoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackPointInfo info = new TrackPointInfo();
                place(info, 120, 120);
                info.setSensitivity(1);
                info.setSkin(TrackPointInfo.FG_DEFAUT, null, TrackPointInfo.BG_DEFAUT, null);
                next(info, R.layout.xpad_wizard_trackpoint_appearance_page);
            }
        });
        buttonMode = NAV_NONE;
    }

    private void tile(int id, final EventCode code) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditableButtonInfo info = new EditableButtonInfo();
                place(info, 80, 80);
                info.setPrimaryEvent(code == EventCode.MOUSE_WHEEL
                        ? new ActionInfo.Event(code, 0, 120) : new ActionInfo.Event(code));
                next(info, R.layout.xpad_wizard_mouse_combination_page);
            }
        });
    }

    static void place(WidgetInfo info, int w, int h) {
        info.setGravity(LayoutGravity.LEFT_TOP);
        info.setLayout(200, 100, 100, 200);
        info.setSize(w, h);
    }

    private void next(WidgetInfo info, int page) {
        widget = info;
        if (listener != null) listener.onNext(page);
    }
}
