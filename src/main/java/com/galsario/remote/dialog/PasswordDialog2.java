/*
 * Asks for a password in one of three layouts chosen by a hint type and reports the outcome to a
 * MessageHandler. onCreate inflates the layout, caches its views in fields and wires OK, Cancel
 * and a cancel listener. prepareDialog must be called after show, because it stores the handler
 * and also uses the cached fields and dialog buttons. OK sends message 100 with the typed text and
 * dismisses. Cancel or back cancels the dialog, and the cancel listener then sends message 105.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.MessageHandler;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.serverlist.ServerListItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password input dialog
 */
public class PasswordDialog2 extends AlertDialog implements DialogInterface.OnClickListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * These values are read from the "hintType" int in prepareDialog's args. Any other value
     * leaves the views' texts and visibility unchanged; this includes -1 for null args and 0 for a
     * missing key.
     */
    public final static int HINT_NORMAL = 1;
    public final static int HINT_WRONG_PASSWORD = 2;
    public final static int HINT_ADVANCED = 3;
    public final static int HINT_ADVANCED_WARNING = 4;

    /**
     * Set only by prepareDialog; both the OK branch and the cancel listener send through it.
     */
    private MessageHandler handler;

    private TextView panelNameView;
    private TextView titleView;
    private TextView hintView;
    private EditText passwordEdit;
    private TextView warningView;

    public PasswordDialog2(Context context) {
        super(context);
        // Outside touches do not cancel the dialog, so they never produce message 105.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Called when {@link #show} triggered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.password_dialog, null);
        setView(contentView);
        panelNameView = (TextView) contentView.findViewById(R.id.pannel_name);
        titleView = (TextView) contentView.findViewById(R.id.pannel_title);
        hintView = (TextView) contentView.findViewById(R.id.pwd_hints);
        passwordEdit = (EditText) contentView.findViewById(R.id.pwd_edittext);
        warningView = (TextView) contentView.findViewById(R.id.warning_msg);
        // The warning starts hidden; only HINT_ADVANCED_WARNING makes it visible.
        warningView.setVisibility(View.GONE);

        TextWatcher textwatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        passwordEdit.addTextChangedListener(textwatcher);

        // the enter key triggers the positive button
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }

                return false;
            }
        });

        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.setHintTextColor(Color.GRAY);

        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.ok_button), this);
        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel_button), this);

        // This fires when cancel() runs, from the Cancel button or the back key. It dereferences
        // handler, so prepareDialog has to have run before the user can cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                handler.obtainMessage(105).sendToTarget();
            }
        });
        // super.onCreate runs after setView and setButton so the alert layout is built with them.
        super.onCreate(savedInstanceState);
    }

    /**
     * Set dialog with hint type
     */
    public void prepareDialog(Bundle args, MessageHandler msgHandler) {
        handler = msgHandler;
        int type = -1;
        ServerListItem item = null;
        // With null args, type stays -1 and item stays null, so only the password field is
        // cleared.
        if (args != null) {
            type = args.getInt("hintType");
            // The server item is stored under the simple name of the ServerListItem class.
            item = (ServerListItem) args.getSerializable(ServerListItem.class.getSimpleName());

        }
        if (item != null) {
            // If reading the server name throws, the stack trace is printed and the previous name
            // stays on screen.
            try {
                panelNameView.setText(item.getServer().getMacName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The field is cleared for every type, including the one that then hides it.
        passwordEdit.setText("");

        switch (type) {
        case HINT_NORMAL:
            panelNameView.setVisibility(View.VISIBLE);
            if (ProductPolicy.isStEProduct()) {
                titleView.setText(R.string.connect_pwd_ste);
            } else {
                titleView.setText(R.string.connect_pwd);
            }
            passwordEdit.setHint(R.string.email_pwd_hint);
            passwordEdit.setVisibility(View.VISIBLE);
            this.hintView.setVisibility(View.GONE);
            warningView.setVisibility(View.GONE);
            getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel_button);
            break;

        // The wrong-password type turns the dialog into a notice. It hides the field and the OK
        // button and relabels the negative button as OK; pressing that button still cancels and
        // sends message 105.
        case HINT_WRONG_PASSWORD:
            panelNameView.setVisibility(View.GONE);
            this.titleView.setText(R.string.connect_pwd_wrong_tilte);
            passwordEdit.setVisibility(View.GONE);
            this.hintView.setText(R.string.connect_pwd_wrong_msg);
            this.hintView.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.GONE);
            getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.ok_button);
            break;

        // Both advanced types share this layout and differ only in whether the warning view is
        // shown.
        case HINT_ADVANCED:
        case HINT_ADVANCED_WARNING:
            panelNameView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.connect_pwd_adv);
            passwordEdit.setHint(R.string.password);
            passwordEdit.setVisibility(View.VISIBLE);
            hintView.setText(R.string.connect_pwd_adv_hint);
            this.hintView.setVisibility(View.VISIBLE);
            if (HINT_ADVANCED_WARNING == type) {
                warningView.setVisibility(View.VISIBLE);
            } else {
                warningView.setVisibility(View.GONE);
            }
            getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel_button);
            break;

        default:
            break;

        }

    }

    /**
     * Called when dialog button clicked.
     */
    public void onClick(DialogInterface dialog, int which) {

        // Hide the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before acting on either button.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        switch (which) {
        case AlertDialog.BUTTON_POSITIVE:
            if (null != handler)
                handler.sendMessage(handler.obtainMessage(100, passwordEdit.getText().toString()));
            // dismiss is used rather than cancel, so the cancel listener does not also send 105
            // after message 100.
            dismiss();
            break;

        case AlertDialog.BUTTON_NEGATIVE:
            // cancel() triggers the cancel listener set in onCreate, which sends message 105.
            cancel();
            break;
        }

    }

}
