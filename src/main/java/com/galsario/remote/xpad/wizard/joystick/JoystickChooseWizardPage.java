package com.galsario.remote.xpad.wizard.joystick;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadJoystickKeyMapDialog;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableJoystickInfo;
import com.galsario.remote.xpad.key.KeyIcon;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * First page of the joystick wizard: 4-way or 8-way, and the keys of its four directions, either
 * a predefined set (arrows, WSAD, ...) or keys picked one by one (tap a direction, then a key).
 * A new joystick gets the small size and the gray base of its mode.
 */
public class JoystickChooseWizardPage extends XpadWizardSubView {
    static final int[] DIRECTION_VIEWS = {R.id.joystick_key_north, R.id.joystick_key_east, R.id.joystick_key_south, R.id.joystick_key_west};
    static final JoystickInfo.Region[] DIRECTIONS = {JoystickInfo.Region.NORTH, JoystickInfo.Region.EAST, JoystickInfo.Region.SOUTH, JoystickInfo.Region.WEST};
    private final EditableJoystickInfo.PredefinedMapping[] mappings = EditableJoystickInfo.PredefinedMapping.values();
    private RadioGroup modeGroup;
    private Spinner mappingSpinner;
    private XpadJoystickKeyMapDialog keyDialog;

    public JoystickChooseWizardPage(View view, int layoutId, OnNavigateListener listener, Context context) {
        super(view, layoutId, listener, context);
    }

    @Override
    protected void initContent(final Context context) {
        buttonMode = R.layout.xpad_wizard_joystick_appearance_page;
        modeGroup = (RadioGroup) view.findViewById(R.id.joystick_mode_group);
        mappingSpinner = (Spinner) view.findViewById(R.id.joystick_mapping_selector);
        String[] names = new String[mappings.length];
        for (int i = 0; i < names.length; i++) names[i] = mappings[i].name();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mappingSpinner.setAdapter(adapter);
        mappingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (joystick().identifyMapping() != mappings[position] || joystick().getJoystickMapping() == null) {
                    joystick().setMapping(mappings[position].codes.clone());
                }
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        for (int i = 0; i < DIRECTION_VIEWS.length; i++) {
            final int index = DIRECTIONS[i].ordinal();
            view.findViewById(DIRECTION_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyDialog = new XpadJoystickKeyMapDialog(context, new XpadJoystickKeyMapDialog.OnMappingConfigListener() {
                        @Override
                        public void onMappingConfigured(int mappingIndex, KeyIcon keyIcon) {
                            EventCode[] codes = currentCodes().clone();
                            codes[(mappingIndex - 1) / 2] = keyIcon.keyCode;
                            joystick().setMapping(codes);
                            refresh();
                        }
                    });
                    keyDialog.setMappingIndex(index);
                    dialog = keyDialog;
                    keyDialog.show();
                }
            });
        }
    }

    private EditableJoystickInfo joystick() {
        if (widget == null) {
            EditableJoystickInfo info = new EditableJoystickInfo();
            info.setMode(JoystickInfo.JoystickMode.P4);
            info.setGravity(LayoutGravity.LEFT_TOP);
            info.setLayout(100, 300, 60, 500);
            info.setSize(160);
            info.setAppearance(160 / 2f, 40f);
            info.setNubMotionRange(20f, 40f, 80f);
            info.setMapping(EditableJoystickInfo.PredefinedMapping.DPAD.codes.clone());
            widget = info;
        }
        return (EditableJoystickInfo) widget;
    }

    private EventCode[] currentCodes() {
        EventCode[] codes = joystick().getJoystickMapping();
        return codes != null ? codes : EditableJoystickInfo.PredefinedMapping.DPAD.codes;
    }

    private void refresh() {
        EventCode[] codes = currentCodes();
        for (int i = 0; i < DIRECTION_VIEWS.length; i++) {
            ((TextView) view.findViewById(DIRECTION_VIEWS[i])).setText(codes[i].name().replace("KEYCODE_", ""));
        }
    }

    @Override
    protected void loadWidget(WidgetInfo w, boolean edit) {
        super.loadWidget(w, edit);
        EditableJoystickInfo info = joystick();
        modeGroup.check(info.getJoystickMode() == JoystickInfo.JoystickMode.P4 ? R.id.joystick_mode_p4 : R.id.joystick_mode_p8);
        mappingSpinner.setSelection(info.identifyMapping().ordinal());
        refresh();
    }

    @Override
    protected WidgetInfo getWidget() {
        if (widget != null) {
            EditableJoystickInfo info = joystick();
            boolean p4 = modeGroup.getCheckedRadioButtonId() == R.id.joystick_mode_p4;
            info.setMode(p4 ? JoystickInfo.JoystickMode.P4 : JoystickInfo.JoystickMode.P8);
            boolean blue = info.getBackgroundUp() != null && info.getBackgroundUp().endsWith("blue");
            info.setSkin(JoystickInfo.FG_DEFAULT, null, p4 ? (blue ? JoystickInfo.BG_4W_BLUE : JoystickInfo.BG_4W_DEFAULT)
                    : (blue ? JoystickInfo.BG_8W_BLUE : JoystickInfo.BG_8W_DEFAULT), null);
        }
        return super.getWidget();
    }
}
