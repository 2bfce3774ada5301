package com.galsario.remote.xpad.profile.dao;

public class ScrollWheelInfo extends WidgetInfo {
    private static final long serialVersionUID = 1L;

    private float mSensitivity;

    public float getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }

    public ScrollWheelInfo() {
    }

    public ScrollWheelInfo(ScrollWheelInfo spec) {
        super(spec);
        mSensitivity = spec.getSensitivity();
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLWHEEL;
    }
}
