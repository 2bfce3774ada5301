/*
 * Dialog asking whether a Ctrl, Alt or Shift modifier means the left or right key. The constructor
 * picks the modifier from the view id and the starting side from isLeft. OK copies the left
 * radio's state into leftSelected, Cancel keeps the starting value, and both dismiss. A caller
 * reads isLeftSelected once the dialog is closed.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.editor.EditableButtonInfo;

public class XpadCombinationKeyMapDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup modifierKeyGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private View contentView;
    private boolean leftSelected = true;
    /**
     * Public copy of the view id the dialog was opened for.
     */
    public int modifierKeyId;
    private ComnbinationKeyType keyType;

    public XpadCombinationKeyMapDialog(Context context, int viewId, boolean isLeft) {
        super(context, R.style.TransparentDialog);
        this.modifierKeyId = viewId;
        this.leftSelected = isLeft;
        // Only these three ids set keyType, which onCreate and initViews need to build labels.
        switch (viewId) {
            case R.id.key_win_ctrl:
                keyType = ComnbinationKeyType.CTRL;
                break;
            case R.id.key_win_alt:
                keyType = ComnbinationKeyType.ALT;
                break;
            case R.id.key_win_shift:
                keyType = ComnbinationKeyType.SHIFT;
                break;
        }
    }

    /**
     * Covers every enum constant, so a non-null type always yields a label.
     */
    private String getKeyLabel(ComnbinationKeyType keyId) {
        String keyLabel = null;
        switch (keyId) {
            case CTRL: {
                keyLabel = "Ctrl";
                break;
            }
            case SHIFT: {
                keyLabel = "Shift";
                break;
            }
            case ALT: {
                keyLabel = "Alt";
                break;
            }
        }
        return keyLabel;
    }

    public enum ComnbinationKeyType {
        CTRL,
        SHIFT,
        ALT,
    }

    public enum ComnbinationKeyClickType {
        LEFT,
        RIGHT,
        EITHER,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View, title and buttons are set before super.onCreate, since AlertDialog lays itself out
        // from them there.
        contentView = this.getLayoutInflater().inflate(R.layout.xpad_modifier_key_combination_selector, null);
        this.setView(contentView);
        // E.g. Ctrl becomes [Ctrl] inside the localized title format.
        String label = "[" + getKeyLabel(keyType) + "]";
        this.setTitle(String.format(getContext().getString(R.string.xpad_editor_modifier_which_key), label));
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        leftRadio = (RadioButton) contentView.findViewById(R.id.modifier_key_left_radio);
        rightRadio = (RadioButton) contentView.findViewById(R.id.modifier_key_right_radio);
        String label = getKeyLabel(keyType);
        // Each radio reads the side word followed by the key label, e.g. the left string plus "
        // Ctrl".
        leftRadio.setText(getContext().getString(R.string.xpad_editor_modifier_key_left_string) + " " + label);
        rightRadio.setText(getContext().getString(R.string.xpad_editor_modifier_key_right_string) + " " + label);

        modifierKeyGroup = (RadioGroup) contentView.findViewById(R.id.modifier_key_radio_group);
        modifierKeyGroup.setOnCheckedChangeListener(this);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.xpad_button_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.xpad_button_cancel), this);
        // The listener is already attached, so this initial check also runs onCheckedChanged.
        if (leftSelected) {
            leftRadio.setChecked(true);
        } else {
            rightRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK reads the radios; Cancel or any other button leaves leftSelected as it was.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            leftSelected = leftRadio.isChecked();
        }
        this.dismiss();
    }

    /**
     * Selection is read on OK, not here; an id other than the two radios throws.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.modifier_key_left_radio:
                break;
            case R.id.modifier_key_right_radio:
                break;
            default:
                throw new IllegalArgumentException("unexpected radio id: " + checkedId);
        }
    }

    public boolean isLeftSelected() {
        return leftSelected;
    }

    public void applyButtonInfo(EditableButtonInfo button) {
    }

}
