package com.galsario.remote.xpad.profile.dao;

/**
 * A widget on the gamepad overlay: its name and title, where it sits (a gravity corner plus an
 * offset in dp for landscape and one for portrait), its size in dp and its skins (drawable entry
 * names; a null "down" skin means the "up" one is used).
 */
public abstract class WidgetInfo extends DeviceInfo {
    private static final long serialVersionUID = 5204736120866017437L;

    private String mName;
    private String mTitle;
    private LayoutGravity mGravity = LayoutGravity.LEFT_TOP;
    private final int[] mLayout = new int[4];
    private int mWidth;
    private int mHeight;
    private String mForegroundUp;
    private String mForegroundDown;
    private String mBackgroundUp;
    private String mBackgroundDown;
    private int mSystemInfo;

    public WidgetInfo() {
    }

    public WidgetInfo(WidgetInfo spec) {
        super(spec);
        mName = spec.getName();
        mTitle = spec.getTitle();
        mGravity = spec.getGravity();
        System.arraycopy(spec.getLayout(), 0, mLayout, 0, 4);
        mWidth = spec.getWidth();
        mHeight = spec.getHeight();
        mForegroundUp = spec.getForegroundUp();
        mForegroundDown = spec.mForegroundDown;
        mBackgroundUp = spec.getBackgroundUp();
        mBackgroundDown = spec.mBackgroundDown;
        mSystemInfo = spec.getSystemInfo();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public LayoutGravity getGravity() {
        return mGravity;
    }

    public void setGravity(LayoutGravity gravity) {
        mGravity = gravity;
    }

    /** Offsets in dp from the gravity corner: landscape x, y, then portrait x, y. */
    public void setLayout(int landX, int landY, int portX, int portY) {
        mLayout[0] = landX;
        mLayout[1] = landY;
        mLayout[2] = portX;
        mLayout[3] = portY;
    }

    public int[] getLayout() {
        return mLayout;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setSize(int size) {
        setSize(size, size);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getForegroundUp() {
        return mForegroundUp;
    }

    public String getForegroundDown() {
        return mForegroundDown != null ? mForegroundDown : mForegroundUp;
    }

    public void setForegroundUp(String name) {
        mForegroundUp = name;
    }

    public void setForegroundDown(String name) {
        mForegroundDown = name;
    }

    public String getBackgroundUp() {
        return mBackgroundUp;
    }

    public String getBackgroundDown() {
        return mBackgroundDown != null ? mBackgroundDown : mBackgroundUp;
    }

    public void setBackgroundUp(String name) {
        mBackgroundUp = name;
    }

    public void setBackgroundDown(String name) {
        mBackgroundDown = name;
    }

    public void setSkin(String foregroundUp, String foregroundDown, String backgroundUp, String backgroundDown) {
        mForegroundUp = foregroundUp;
        mForegroundDown = foregroundDown;
        mBackgroundUp = backgroundUp;
        mBackgroundDown = backgroundDown;
    }

    /** The keyboard layout the widget was defined for: 3 = Mac, 5 = Windows (0 = not set). */
    public int getSystemInfo() {
        return mSystemInfo;
    }

    public void setSystemInfo(int systemInfo) {
        mSystemInfo = systemInfo;
    }

    /** A copy of the same concrete kind (used for the editor's working copy of a profile). */
    public static WidgetInfo copyOf(WidgetInfo w) {
        switch (w.getDeviceType()) {
            case BUTTON: return new ButtonInfo((ButtonInfo) w);
            case TRACKPOINT: return new TrackPointInfo((TrackPointInfo) w);
            case JOYSTICK: return new JoystickInfo((JoystickInfo) w);
            case SCROLLBAR: return new ScrollbarInfo((ScrollbarInfo) w);
            case SCROLLWHEEL: return new ScrollWheelInfo((ScrollWheelInfo) w);
            case NUMERICKEYPAD: return new NumericKeypadInfo((NumericKeypadInfo) w);
            default: return w;
        }
    }
}
