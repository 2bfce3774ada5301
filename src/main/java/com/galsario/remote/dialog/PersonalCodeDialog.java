/*
 * Asks for a personal code and reports the result through a MessageHandler. It uses positive and
 * negative buttons from its own layout instead of the AlertDialog buttons. onCreate inflates the
 * layout, caches the views and routes both layout buttons to onClick(View), which tells them apart
 * by view id. prepareDialog, called after creation, stores the handler, shows the server name and
 * decides whether the warning is visible. The positive button sends message 104 with the trimmed
 * code and dismisses; the negative button cancels, and the cancel listener sends message 105.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.MessageHandler;
import com.galsario.remote.serverlist.ServerListItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Personal code input dialog
 */
public class PersonalCodeDialog extends AlertDialog implements View.OnClickListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-View");

    private MessageHandler handler;

    private TextView panelNameView;
    private EditText personalCodeEdit;
    private TextView warningView;
    private Button positiveButton;
    private Button negativeButton;


    public PersonalCodeDialog(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.setOwnerActivity((Activity) context);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Called when {@link #show} triggered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is installed, since the window
        // refuses feature requests afterwards.
        requestWindowFeature(1);
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.password_psc_dialog, null);
        setView(contentView);
        panelNameView = (TextView) contentView.findViewById(R.id.pannel_name);
        personalCodeEdit = (EditText) contentView.findViewById(R.id.personalcode_text);
        warningView = (TextView) contentView.findViewById(R.id.warning_msg);
        warningView.setVisibility(View.GONE);

        TextWatcher textwatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        personalCodeEdit.addTextChangedListener(textwatcher);

        // the enter key clicks the positive button, the event is not consumed
        personalCodeEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // performClick runs onClick, which sends 104 and dismisses the dialog.
                    // Checking ACTION_DOWN keeps a single Enter press from sending the code twice.
                    positiveButton.performClick();
                }

                return false;
            }
        });

        personalCodeEdit.setTypeface(Typeface.SANS_SERIF);
        personalCodeEdit.setHintTextColor(Color.GRAY);

        // positiveButton is assigned after the key listener is installed, but that listener reads
        // it only when a key arrives, and by then the field is set.
        positiveButton = (Button) contentView.findViewById(R.id.buttonPositive);
        negativeButton = (Button) contentView.findViewById(R.id.buttonNegative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);


        // This also runs for the back key. It dereferences handler, so prepareDialog must have
        // been called first.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                handler.obtainMessage(105).sendToTarget();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Set dialog with hint type
     */
    public void prepareDialog(Bundle args, MessageHandler msgHandler) {
        handler = msgHandler;
        int type = -1;
        ServerListItem item = null;
        // With null args, type stays -1 and item stays null, so the warning is hidden and the
        // field is cleared.
        if (args != null) {
            type = args.getInt("hintType");
            item = (ServerListItem) args.getSerializable(ServerListItem.class.getSimpleName());

        }
        if (item != null) {
            try {
                panelNameView.setText(item.getServer().getMacName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (type) {
        // Only type 13 can show the warning. It is hidden when the item's personal code is null or
        // empty, and shown when the code has bytes or when no item was given, because codeProvided
        // starts true. For example, a 4-byte code shows it and a 0-byte code hides it.
        case 13:
            boolean codeProvided = true;
            if (null != item) {
                byte[] code = item.getPersonalCode();
                codeProvided = !(null == code || code.length == 0);
            }
            warningView.setVisibility(codeProvided ? View.VISIBLE : View.GONE);
            break;
        default:
            warningView.setVisibility(View.GONE);
            break;

        }
        // The field is cleared after the switch for every type.
        personalCodeEdit.setText("");
    }

    /**
     * Called when dialog button clicked.
     */
    public void onClick(View v) {

        // Hide the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        switch (v.getId()) {
        case R.id.buttonPositive:
            // Surrounding spaces are trimmed, so typing " 1234 " sends "1234".
            String code = personalCodeEdit.getText().toString().trim();

            if (null != handler)
                handler.sendMessage(handler.obtainMessage(104,
                        code));
            // dismiss, unlike cancel, does not fire the cancel listener, so message 105 is not
            // sent after 104.
            dismiss();
            break;

        case R.id.buttonNegative:
            // cancel() fires the cancel listener, which sends message 105.
            cancel();
            break;
        }
    }

}
