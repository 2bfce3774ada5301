package com.galsario.remote.utils;

import android.util.SparseIntArray;

import com.galsario.zoom.ZoomController;
import com.galsario.zoom.DelegatingZoomController;

/**
 * Keeps one padding per key and sets the right margin to their sum.
 */
public class StZoomPaddingManager extends DelegatingZoomController {
    private final SparseIntArray paddings = new SparseIntArray();

    public StZoomPaddingManager(ZoomController delegate) {
        super(delegate);
    }

    /**
     * Set a padding value to a specific key.
     *
     * @param key   the identification for the padding
     * @param value the padding value
     * @see #setMarginRight(int)
     */
    public void setPadding(int key, int value) {
        // put replaces any earlier value for the same key, so repeated calls do not double count.
        // With keys 1=10 and 2=20 the margin is 30, and setting key 1 to 5 makes it 25.
        paddings.put(key, value);
        int totalPadding = 0;
        for (int i = 0; i < paddings.size(); ++i) {
            int k = paddings.keyAt(i);
            totalPadding += paddings.get(k);
        }

        setMarginRight(totalPadding);
    }
}
