package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gamepad profile: its title, name, the screen size in dp it was laid out on, and its widgets.
 */
public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = 2093742106117446431L;

    private String mTitle;
    private String mName;
    private int mWidth;
    private int mHeight;
    private final List<WidgetInfo> mWidgets = new ArrayList<WidgetInfo>();

    public ProfileInfo(int widthDp, int heightDp) {
        mWidth = widthDp;
        mHeight = heightDp;
    }

    /** A deep copy: the widgets are copied too, so the copy can be edited alone. */
    public ProfileInfo(ProfileInfo spec) {
        this(spec.getWidth(), spec.getHeight());
        mTitle = spec.getTitle();
        mName = spec.getName();
        for (WidgetInfo w : spec.getWidgetList()) {
            mWidgets.add(WidgetInfo.copyOf(w));
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public List<WidgetInfo> getWidgetList() {
        return mWidgets;
    }

    public void addWidget(WidgetInfo w) {
        mWidgets.add(w);
    }

    public void removeWidget(WidgetInfo w) {
        mWidgets.remove(w);
    }

    public void replaceWidget(WidgetInfo old, WidgetInfo w) {
        int i = mWidgets.indexOf(old);
        if (i >= 0) mWidgets.set(i, w); else mWidgets.add(w);
    }
}
