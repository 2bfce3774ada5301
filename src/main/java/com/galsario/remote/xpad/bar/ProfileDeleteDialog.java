/*
 * Asks the user to confirm deleting a profile item, titling the dialog with the item's quoted
 * title, or nothing when it has no data. The delete button closes the dialog and then notifies the
 * listener.
 */
package com.galsario.remote.xpad.bar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;

public class ProfileDeleteDialog extends AlertDialog implements
        DialogInterface.OnClickListener {
    private ProfileManager.Item item;
    private OnDeleteListener listener;

    public ProfileDeleteDialog(Context context, ProfileManager.Item item) {
        super(context);
        this.item = item;
    }

    public void setOnDeleteListener(OnDeleteListener l) {
        this.listener = l;
    }

    /**
     * The buttons are set before super.onCreate because AlertDialog builds its views from them
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(String.format(getContext().getString(R.string.xpad_profile_delete_dialg),
                item.getData() == null ? "" : "\"" + item.getData().getTitle() + "\""));
        setIcon(R.drawable.ic_dialog_alert_holo_light);
        setButton(AlertDialog.BUTTON_POSITIVE,
                getContext().getString(R.string.xpad_profile_delete_dialg_btnDelete), this);
        setButton(AlertDialog.BUTTON_NEGATIVE,
                getContext().getString(R.string.xpad_profile_delete_dialg_btnCancel), this);
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismisses as well, so cancelling both closes the dialog and runs any cancel handling.
     */
    @Override
    public void cancel() {
        super.cancel();
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // The dialog is closed before the listener acts on the confirmation.
                dismiss();
                if (listener != null) {
                    listener.onDeleteConfirmed();
                }
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    public interface OnDeleteListener {
        void onDeleteConfirmed();

        void onDeleteCancelled();
    }
}
