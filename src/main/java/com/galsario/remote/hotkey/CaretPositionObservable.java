package com.galsario.remote.hotkey;

import android.graphics.PointF;

import java.util.Observable;

/**
 * The host's text caret, in remote-desktop coordinates. Observers receive it as a PointF.
 */
public class CaretPositionObservable extends Observable {
    private static final CaretPositionObservable instance = new CaretPositionObservable();

    private PointF position;

    public static CaretPositionObservable getInstance() {
        return instance;
    }

    public synchronized void setPosition(float x, float y) {
        position = new PointF(x, y);
        refresh();
    }

    /** Tells the observers the last position again. */
    public synchronized void refresh() {
        setChanged();
        notifyObservers(position);
    }
}
