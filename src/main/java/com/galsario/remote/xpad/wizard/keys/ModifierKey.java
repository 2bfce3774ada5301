package com.galsario.remote.xpad.wizard.keys;

import android.view.View;
import android.widget.ImageView;

import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

/**
 * One modifier (left and right code, left and right icon) shown in a page: its key view is
 * activated with the icon of the side the button uses, and its "+" view shows when it is used.
 * A key view that cannot be tapped only displays, so it is shown only while the modifier is used.
 */
class ModifierKey {
    private final EventCode left;
    private final EventCode right;
    private final int leftIcon;
    private final int rightIcon;
    private final View keyView;
    private final View concatView;

    ModifierKey(EventCode left, EventCode right, int leftIcon, int rightIcon, View root, int keyViewId, int concatViewId) {
        this.left = left;
        this.right = right;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.keyView = root.findViewById(keyViewId);
        this.concatView = root.findViewById(concatViewId);
    }

    void bind(EditableButtonInfo info) {
        boolean isRight = info != null && left != right && info.hasModifier(right);
        boolean used = info != null && (info.hasModifier(left) || isRight);
        if (keyView != null) {
            keyView.setActivated(used);
            if (used || keyView.getTag() == null) keyView.setTag(!isRight);
            if (keyView instanceof ImageView && used) {
                ((ImageView) keyView).setImageResource(isRight ? rightIcon : leftIcon);
            }
            if (!keyView.isClickable()) keyView.setVisibility(used ? View.VISIBLE : View.GONE);
        }
        if (concatView != null) concatView.setVisibility(used ? View.VISIBLE : View.GONE);
    }

    void load(EditableButtonInfo info) {
        bind(info);
    }
}
