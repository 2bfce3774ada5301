/*
 * Describes a joystick widget: its mode, the event codes it maps to, the drawn pad and nub radii,
 * and the radii that bound nub travel and accepted touches. The string constants name default base
 * and nub images. The copy constructor copies each of these after the WidgetInfo part.
 */
package com.galsario.remote.xpad.profile.dao;

public class JoystickInfo extends WidgetInfo {
    private static final long serialVersionUID = 4236476534857841993L;

    public static final String BG_4W_DEFAULT = "csg_joystick_4way_base_gray";
    public static final String BG_4W_BLUE = "csg_joystick_4way_base_blue";
    public static final String BG_8W_DEFAULT = "csg_joystick_8way_base_gray";
    public static final String BG_8W_BLUE = "csg_joystick_8way_base_blue";

    public static final String FG_DEFAULT = "csg_joystick_nub";

    private float pad_radius;

    private float nub_radius;

    public static enum JoystickMode {
        P4, P8, P4TO8
    }

    /**
     * UNDEFINE has ordinal 0; the eight directions follow clockwise from NORTH at 1 to NORTHWEST
     * at 8.
     */
    public static enum Region {
        UNDEFINE, NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST
    }

    public JoystickMode eMode; // operation mode
    /**
     * The copy constructor shares this array with its source, so changing an element through one
     * changes both.
     */
    public EventCode[] eventCodes;

    /**
     * Set together by setNubMotionRange and read back by the matching getters.
     */
    public float nub_movable_min_radius;
    public float nub_movable_max_radius;
    public float touch_valid_radius;

    public JoystickInfo(JoystickInfo joystick_spec) {
        super(joystick_spec);
        eMode = joystick_spec.getJoystickMode();
        eventCodes = joystick_spec.getJoystickMapping();
        pad_radius = joystick_spec.getPadRadius();
        nub_radius = joystick_spec.getNubRadius();
        nub_movable_max_radius = joystick_spec.getNubMoveRadiusMax();
        nub_movable_min_radius = joystick_spec.getNubMoveRadiusMin();
        touch_valid_radius = joystick_spec.getTouchRadius();
    }

    /**
     * Leaves mode and mapping null and every radius 0 until they are set.
     */
    public JoystickInfo() {
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.JOYSTICK;
    }

    public JoystickMode getJoystickMode() {
        return eMode;
    }

    public float getPadRadius() {
        return pad_radius;
    }

    public void setPadRadius(float radius) {
        pad_radius = radius;
    }

    public EventCode[] getJoystickMapping() {
        return eventCodes;
    }

    public float getNubRadius() {
        return nub_radius;
    }

    public void setNubRadius(float radius) {
        nub_radius = radius;
    }

    public float getNubMoveRadiusMax() {
        return nub_movable_max_radius;
    }

    public float getNubMoveRadiusMin() {
        return nub_movable_min_radius;
    }

    public float getTouchRadius() {
        return touch_valid_radius;
    }

    /**
     * Sets only the drawn sizes; travel and touch radii go through setNubMotionRange.
     */
    public void setAppearance(float pad_radius, float nub_radius) {
        setPadRadius(pad_radius);
        setNubRadius(nub_radius);
    }

    /**
     * Arguments are minimum nub travel, maximum nub travel and touch radius, in that order.
     */
    public void setNubMotionRange(float nMin, float nMax,float touch) {
        nub_movable_min_radius = nMin;
        nub_movable_max_radius = nMax;
        touch_valid_radius = touch;
    }
}
