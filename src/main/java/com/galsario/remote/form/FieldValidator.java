package com.galsario.remote.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches one text field and reports when its validity changes. The check runs on every change of
 * the text, including a setText after construction.
 */
public abstract class FieldValidator<T> extends AbstractFormEntry<T, T> implements TextWatcher {

    public FieldValidator(EditText field) {
        super(false);
        field.addTextChangedListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterTextChanged(Editable s) {
        T value = (T) s.toString();
        setValue(value);
        update(value);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected boolean validate(T input) {
        return isValid(input);
    }

    @Override
    protected void notifyListener(boolean valid) {
        super.notifyListener(valid);
        onValidityChanged(valid);
    }

    protected abstract boolean isValid(T value);

    protected abstract void onValidityChanged(boolean valid);
}
