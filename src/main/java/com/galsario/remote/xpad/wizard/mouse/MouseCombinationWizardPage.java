package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.key.KeyIcon;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * The mouse button a button clicks (left, middle or right; a wheel button keeps its wheel) and
 * the modifiers held with it (Ctrl, Shift, Alt); next goes on to its appearance.
 */
public class MouseCombinationWizardPage extends XpadWizardSubView {
    private static final int[] BUTTON_VIEWS = {R.id.mouse_combination_left, R.id.mouse_combination_middle, R.id.mouse_combination_right};
    private static final int[] MODIFIER_VIEWS = {R.id.mouse_modifier_ctrl, R.id.mouse_modifier_shift, R.id.mouse_modifier_alt};
    private static final EventCode[] MODIFIERS = {EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_LEFT_ALT};

    public MouseCombinationWizardPage(View view, int layoutId, OnNavigateListener listener, Context context) {
        super(view, layoutId, listener, context);
    }

    @Override
    protected void initContent(Context context) {
        buttonMode = R.layout.xpad_wizard_mouse_appearance_page;
        for (int i = 0; i < BUTTON_VIEWS.length; i++) {
            final KeyIcon icon = KeyIcon.KEYS_MOUSE[i];
            ImageView v = (ImageView) view.findViewById(BUTTON_VIEWS[i]);
            v.setImageResource(icon.iconRes);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button().setPrimaryEvent(new ActionInfo.Event(icon.keyCode));
                    refresh();
                }
            });
        }
        for (int i = 0; i < MODIFIER_VIEWS.length; i++) {
            final EventCode code = MODIFIERS[i];
            view.findViewById(MODIFIER_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    button().setModifier(code, !button().hasModifier(code));
                    refresh();
                }
            });
        }
    }

    private EditableButtonInfo button() {
        if (widget == null) widget = new EditableButtonInfo();
        return (EditableButtonInfo) widget;
    }

    private void refresh() {
        EditableButtonInfo info = button();
        ActionInfo.Event primary = info.getPrimaryEvent();
        for (int i = 0; i < BUTTON_VIEWS.length; i++) {
            view.findViewById(BUTTON_VIEWS[i]).setActivated(primary != null && primary.eCode == KeyIcon.KEYS_MOUSE[i].keyCode);
        }
        for (int i = 0; i < MODIFIER_VIEWS.length; i++) {
            view.findViewById(MODIFIER_VIEWS[i]).setActivated(info.hasModifier(MODIFIERS[i]));
        }
        if (nextButton != null) nextButton.setEnabled(isValid());
    }

    @Override
    protected void loadWidget(WidgetInfo w, boolean edit) {
        super.loadWidget(w, edit);
        refresh();
    }

    @Override
    protected void onEnter() {
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.xpad_wizard_select_combination_edit);
    }

    @Override
    protected boolean isValid() {
        return widget != null && ((EditableButtonInfo) widget).getPrimaryEvent() != null;
    }

    @Override
    protected WidgetInfo getWidget() {
        EditableButtonInfo info = (EditableButtonInfo) widget;
        if (info != null && info.getPrimaryEvent() != null) {
            if (info.getForegroundUp() == null) info.setForeground(helper.getResourceName(KeyIcon.iconFor(info.getPrimaryEvent().eCode)));
            info.flush();
        }
        return super.getWidget();
    }
}
