package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

/**
 * The form of a ScrollWheelInfo the wizard pages edit.
 */
public class EditableScrollWheelInfo extends ScrollWheelInfo {
    private static final long serialVersionUID = 1L;

    public EditableScrollWheelInfo() {
        super();
    }

    public EditableScrollWheelInfo(ScrollWheelInfo c) {
        super(c);
    }
}
