package com.galsario.remote.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

/**
 * isValid is the entitlement gate: in force only while fewer than timeleft seconds have passed
 * since timebase.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureBeanTest {

    private static FeatureBean stored(String timeLeft, long timeBase) {
        MatrixCursor cursor = new MatrixCursor(
                new String[] {"_id", "account", "feature", "kind", "timeleft", "timebase"});
        cursor.addRow(new Object[] {1L, "a@mail.example", "xpad", "sub", timeLeft, timeBase});
        cursor.moveToFirst();
        return new FeatureBean(cursor);
    }

    @Test
    public void validOnlyWithinTimeLeftOfTimeBase() {
        long now = ShadowSystem.currentTimeMillis(); // the clock the app code sees here
        assertTrue(stored("3600", now).isValid());
        assertTrue(stored("3600", now - 3500 * 1000L).isValid());
        assertFalse(stored("3600", now - 3700 * 1000L).isValid());
    }

    @Test
    public void missingOrNonPositiveTimeLeftIsNotValid() {
        long now = ShadowSystem.currentTimeMillis(); // the clock the app code sees here
        assertFalse(stored(null, now).isValid());
        assertFalse(stored("", now).isValid());
        assertFalse(stored("unlimited", now).isValid());
        assertFalse(stored("0", now).isValid());
        assertFalse(stored("-5", now).isValid());
    }
}
