package com.galsario.remote.form;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The login fields' check: reported on every change of validity, also for text set later. */
@RunWith(RobolectricTestRunner.class)
public class FieldValidatorTest {
    @Test
    public void validityChangesAreReportedOnce() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        final List<Boolean> reported = new ArrayList<>();
        InputValidator<String> filled = new InputValidator<String>(field) {
            @Override
            protected boolean isValid(String value) {
                return value.trim().length() > 0;
            }

            @Override
            protected void onValidityChanged(boolean valid) {
                reported.add(valid);
            }
        };
        field.setText("   ");
        field.setText("ann@mail.example");
        field.setText("ann@mail.example ");
        field.setText("");
        assertEquals(java.util.Arrays.asList(true, false), reported);
        assertTrue(!filled.isValid());
    }
}
