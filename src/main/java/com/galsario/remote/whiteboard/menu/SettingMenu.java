/*
 * Popup for whiteboard-wide switches stored in the app preferences. The gesture switch is applied
 * through the controller, and the auto-clear switch is sent as a session command. A help button
 * posts a message to an optional Handler. Values are read each time the view is inflated, which
 * the base showAt does only when no container exists yet.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.whiteboard.WhiteboardController;

/**
 * this menu shows some global settings of whiteboard
 */
public class SettingMenu extends ToolPopupMenu {

    /**
     * Public so other code can read the same preference entries; both default to true when absent.
     */
    public static final String GESTURE_SWITCH_KEY = "ISGESTUREON";
    public static final String AUTO_CLEAR_KEY = "auto_clear_switch";

    private CheckBox gestureSwitch;
    private CheckBox autoClearSwitch;
    private Button helpButton;
    private SharedPreferences preferences = null;
    /**
     * May be null, in which case the help button does nothing.
     */
    private Handler handler;

    public SettingMenu(WhiteboardController controller) {
        super(controller);
    }

    public SettingMenu(WhiteboardController controller, Handler handler) {
        // Delegates to the one-argument constructor, then keeps the handler.
        this(controller);
        this.handler = handler;
    }
    @Override
    public void inflateView() {
        container = (ViewGroup) controller.inflateView(R.layout.wb_menu_setting);

        // The preferences are looked up through the application context.
        preferences = Common.getAppPreferences(container.getContext().getApplicationContext());

        boolean isToggleOn = preferences.getBoolean(GESTURE_SWITCH_KEY, true );
        boolean isAutoClearOn = preferences.getBoolean(AUTO_CLEAR_KEY, true);
        gestureSwitch = (CheckBox) container.findViewById(R.id.wb_setting_gestrue_switch);
        autoClearSwitch = (CheckBox) container.findViewById(R.id.wb_setting_autoclear_switch);

        gestureSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                controller.setGestureOn(isChecked);
                // commit writes synchronously, so the new value is stored before the listener
                // returns.
                preferences.edit().putBoolean(GESTURE_SWITCH_KEY, isChecked).commit();
            }
        });
        autoClearSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to 1 and unchecked to 0 for the session command.
                final int autoClearStatus = isChecked ? 1:0;
                // session command 2 toggles auto clear
                controller.sendSessionCommand(2, null, autoClearStatus);
                preferences.edit().putBoolean(AUTO_CLEAR_KEY, isChecked).commit();
            }
        });

        helpButton = (Button) container.findViewById(R.id.wb_setting_help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a handler the menu neither posts the message nor closes.
                if(handler!=null){
                    // message 603 asks the UI to show the help popup
                    handler.sendEmptyMessage( 603 );
                    dismiss();
                }
            }
        });
        // The listeners are set before these calls. So when a stored value differs from the
        // layout's initial state, the listener fires and pushes the value to the controller and
        // the session. A value equal to the initial state triggers nothing.
        gestureSwitch.setChecked(isToggleOn);
        autoClearSwitch.setChecked(isAutoClearOn);
    }

    /**
     * Replaces any handler given to the constructor; the help click reads the field when it
     * happens, so a later call here still takes effect.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
