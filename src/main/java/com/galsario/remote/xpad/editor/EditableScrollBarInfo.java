package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

/**
 * The form of a ScrollbarInfo the wizard pages edit.
 */
public class EditableScrollBarInfo extends ScrollbarInfo {
    private static final long serialVersionUID = 1L;

    public EditableScrollBarInfo() {
        super();
    }

    public EditableScrollBarInfo(ScrollbarInfo c) {
        super(c);
    }
}
