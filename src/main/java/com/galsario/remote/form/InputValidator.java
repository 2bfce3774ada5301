package com.galsario.remote.form;

import android.widget.EditText;

/**
 * The same field check as FieldValidator, under the name the non-STE login uses.
 */
public abstract class InputValidator<T> extends FieldValidator<T> {

    public InputValidator(EditText field) {
        super(field);
    }
}
