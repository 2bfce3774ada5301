package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * Last page of the keys wizard: the key button's name, trigger mode (press-release, repeat,
 * toggle, on press, on release) and colour (default or blue); next adds the button.
 */
public class XpadWizardKeysAppearance extends XpadWizardSubView {
    static final String[][] COLORS = {
            {"std_gp_bg_released", "std_gp_bg_pressed_blue"},
            {"std_gp_bg_pressed_blue", "std_gp_bg_released"},
    };
    private TextView titleView;
    private TextView nameView;
    private ImageView previewImage;
    private Spinner triggerSpinner;
    private int color;

    public XpadWizardKeysAppearance(View view, int layoutId, OnNavigateListener listener, Context context) {
        super(view, layoutId, listener, context);
    }

    @Override
    protected void initContent(Context context) {
        titleView = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameView = (TextView) view.findViewById(R.id.editor_component_name);
        previewImage = (ImageView) view.findViewById(R.id.editor_component_preview_key);
        triggerSpinner = (Spinner) view.findViewById(R.id.editor_component_trigger_mode_selector);
        int[] modes = {R.string.xpad_wizard_component_trigger_press_release,
                R.string.xpad_wizard_component_trigger_press_release_repeat,
                R.string.xpad_wizard_component_toggle_button,
                R.string.xpad_wizard_component_trigger_press,
                R.string.xpad_wizard_component_trigger_release};
        String[] texts = new String[modes.length];
        for (int i = 0; i < modes.length; i++) texts[i] = context.getString(modes[i]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        triggerSpinner.setAdapter(adapter);
        titleView.setText(R.string.xpad_wizard_define);
        TextView link = (TextView) view.findViewById(R.id.xpad_wizard_what_is_this_link);
        link.setText(Html.fromHtml("<u>" + link.getText().toString() + "</u>"));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDone();
            }
        });
        view.findViewById(R.id.editor_default_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(0);
            }
        });
        view.findViewById(R.id.editor_blue_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(1);
            }
        });
    }

    private void setColor(int index) {
        color = index;
        previewImage.setBackgroundResource(helper.getResourceId(COLORS[index][0]));
    }

    @Override
    protected void loadWidget(WidgetInfo w, boolean edit) {
        super.loadWidget(w, edit);
        EditableButtonInfo info = (EditableButtonInfo) widget;
        if (info == null) return;
        String keys = keysOf(info);
        if (!edit) {
            nextButton.setText(view.getResources().getString(R.string.xpad_wizard_add) + " " + keys);
        }
        nameView.setText(!TextUtils.isEmpty(info.getName()) ? info.getName() : keys);
        int res = helper.getResourceId(info.getForegroundUp());
        if (res > 0) previewImage.setImageResource(res);
        setColor(info.getBGColor() == 1 ? 1 : 0);
        int mode = 0;
        if (info.getToggleMode()) mode = 2;
        else if (info.getRepeatPolicy().eMode == DeviceInfo.RepeatMode.ALL) mode = 1;
        else if (info.getTrigger() == ButtonInfo.TriggerType.DOWN) mode = 3;
        else if (info.getTrigger() == ButtonInfo.TriggerType.UP) mode = 4;
        triggerSpinner.setSelection(mode);
    }

    /** The keys the button sends, e.g. "LEFT_CTRL+C". */
    static String keysOf(EditableButtonInfo info) {
        StringBuilder sb = new StringBuilder();
        for (EventCode c : EventCode.values()) {
            if (info.hasModifier(c)) sb.append(c.name().replace("KEYCODE_", "")).append('+');
        }
        ActionInfo.Event primary = info.getPrimaryEvent();
        if (primary != null) sb.append(primary.eCode.name().replace("KEYCODE_", ""));
        return sb.toString();
    }

    @Override
    protected void onEnter() {
        titleView.setText(R.string.xpad_wizard_edit);
    }

    @Override
    protected WidgetInfo getWidget() {
        EditableButtonInfo info = (EditableButtonInfo) widget;
        if (info != null) {
            int mode = triggerSpinner.getSelectedItemPosition();
            info.setToggle(mode == 2);
            info.setTrigger(mode == 3 ? ButtonInfo.TriggerType.DOWN
                    : mode == 4 ? ButtonInfo.TriggerType.UP : ButtonInfo.TriggerType.DEFAULT);
            if (mode == 1) info.setRepeatPolicy(DeviceInfo.RepeatMode.ALL, 500, 50);
            else info.setRepeatPolicy(DeviceInfo.RepeatMode.NONE, 200, 50);
            info.setBGColor(color);
            info.setDefaultBackground(COLORS[color][0], COLORS[color][1]);
            info.setName(nameView.getText().toString());
            info.flush();
        }
        return super.getWidget();
    }
}
