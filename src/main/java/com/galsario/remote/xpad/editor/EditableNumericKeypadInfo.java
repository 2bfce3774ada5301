package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

/**
 * The form of a NumericKeypadInfo the wizard pages edit.
 */
public class EditableNumericKeypadInfo extends NumericKeypadInfo {
    private static final long serialVersionUID = 1L;

    public EditableNumericKeypadInfo() {
        super();
    }

    public EditableNumericKeypadInfo(NumericKeypadInfo c) {
        super(c);
    }
}
