/*
 * Describes a button widget: whether it toggles, which TriggerType it uses, its background colour
 * and the icon it shows by default, on top of the common WidgetInfo data.
 */
package com.galsario.remote.xpad.profile.dao;

public class ButtonInfo extends WidgetInfo {
    private static final long serialVersionUID = 1632361791718310855L;
    public static final String MOUSE_LEFT = "M_LEFT";
    public static final String MOUSE_RIGHT = "M_RIGHT";
    public static final String MOUSE_MIDDLE = "M_MIDDLE";

    private boolean bToggleMode;
    private TriggerType mTrigger;
    private int mBGcolor;
    private String mDefaultIcon;

    public enum TriggerType {
        DOWN, UP, DEFAULT
    }

    /**
     * Copies toggle mode, trigger and background colour after the WidgetInfo copy; the default
     * icon stays unset, so getDefaultIcon derives it again for the copy.
     */
    public ButtonInfo(ButtonInfo button_spec) {
        super(button_spec);

        bToggleMode = button_spec.getToggleMode();
        mTrigger = button_spec.getTrigger();
        mBGcolor = button_spec.getBGColor();
    }

    /**
     * New buttons start with toggle off and the DEFAULT trigger; background colour stays 0.
     */
    public ButtonInfo() {
        bToggleMode = false;
        mTrigger = TriggerType.DEFAULT;
    }

    public DeviceType getDeviceType() {
        return DeviceType.BUTTON;
    }

    public boolean getToggleMode() {
        return bToggleMode;
    }

    public TriggerType getTrigger() {
        return mTrigger;
    }

    public void setToggle(boolean enable) {
        bToggleMode = enable;
    }

    public void setTrigger(TriggerType trigger) {
        mTrigger = trigger;
    }

    public int getBGColor() {
        return mBGcolor;
    }

    public void setBGColor(int bgcolor) {
        mBGcolor = bgcolor;
    }
    
    public String getDefaultIcon() {
    	// With no icon set, takes the foreground-up icon from WidgetInfo and caches it, so later
    	// changes to that foreground no longer change the result.
    	if (mDefaultIcon == null) {
    		mDefaultIcon = getForegroundUp();
    	}
    	return mDefaultIcon;
    }
    
    public void setDefaultIcon(String iconName) {
    	mDefaultIcon = iconName;
    }
}
