/*
 * Describes a trackpoint widget: joystick data plus a sensitivity and an integer mode, reported as
 * its own TRACKPOINT device type.
 */
package com.galsario.remote.xpad.profile.dao;

public class TrackPointInfo extends JoystickInfo {
    private static final long serialVersionUID = 4236476534857841993L;

    public static final String BG_DEFAUT = "csg_trackpoint_base";

    public static final String FG_DEFAUT = "csg_trackpoint_red";
    public static final String FG_BLUE = "csg_trackpoint_blue";

    private float mSensitivity;
    /**
     * Stored and returned as given; nothing here checks its value.
     */
    private int  mTpmode;
    
    public TrackPointInfo(TrackPointInfo trackpoint) {
        // The joystick copy has already set the next five fields from the same source, so
        // reassigning them keeps their values; sensitivity and mode are then added.
        super(trackpoint);
        eMode = trackpoint.getJoystickMode();
        eventCodes = trackpoint.getJoystickMapping();
        nub_movable_max_radius = trackpoint.getNubMoveRadiusMax();
        nub_movable_min_radius = trackpoint.getNubMoveRadiusMin();
        touch_valid_radius = trackpoint.getTouchRadius();
        mSensitivity = trackpoint.getSensitivity();
        mTpmode = trackpoint.getTpmode();
    }

    /**
     * Sensitivity and mode start at 0.
     */
    public TrackPointInfo() {
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.TRACKPOINT;
    }


    public float getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }
    
    public int getTpmode() {
    	return mTpmode;
    }
    
    public void setTpmode(int mode) {
    	mTpmode = mode;
    }
}
