package com.galsario.remote.xpad.profile.dao;

public class ScrollbarInfo extends WidgetInfo {
    private static final long serialVersionUID = 1L;

    private float mSensitivity;

    public float getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }

    public ScrollbarInfo() {
    }

    public ScrollbarInfo(ScrollbarInfo spec) {
        super(spec);
        mSensitivity = spec.getSensitivity();
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SCROLLBAR;
    }
}
