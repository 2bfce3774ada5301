/*
 * Shows one help page in an alert dialog, and the showNextItem flag decides what happens when the
 * user leaves it. With the flag false, both OK and cancel only close the dialog. With it true, OK
 * first posts message 508 asking the handler for help item 2 with ARG_DEFAULT, and cancel posts
 * message 109 instead. The flag starts false and is set only by restoreState.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galsario.enterprise.CACHATTO.R;

public class EditorHelpDialog extends AlertDialog {

    /**
     * Key that restoreState reads the showNextItem flag from.
     */
    public static final String NEXT_ITEM_KEY = "SHOW_NEXT_ITEM";
    
    /**
     * Stays false unless restoreState finds the key set to true, so a freshly built dialog never
     * chains to another item.
     */
    private boolean showNextItem = false;
    private Handler handler;
    
    public EditorHelpDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 LayoutInflater inflater = getLayoutInflater();
         View dialogLayout = inflater.inflate(R.layout.gamepad_editor_help_view1, null);
         setView(dialogLayout);
        
        dialogLayout.findViewById(R.id.gamepad_help_item_ok).setOnClickListener(
                new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(EditorHelpDialog.this.showNextItem){
                    Message msg = EditorHelpDialog.this.handler.obtainMessage(508);
                    //Bring up the second item.
                    msg.arg1 = HelpDialog.ITEM_2;
                    msg.arg2 = HelpDialog.ARG_DEFAULT;
                    
                    EditorHelpDialog.this.handler.sendMessage(msg);
                }
                // Runs whether or not a follow-up message was sent, so OK always closes this page.
                EditorHelpDialog.this.dismiss();
            }
        });
        
        // Cancel (back key or outside touch) skips the OK listener, so this separate listener is
        // what reports the cancel path when chaining is on.
        setOnCancelListener(cancelListener);
        super.onCreate(savedInstanceState);
    }

    public void restoreState(Bundle bundle){
        // Bundle.getBoolean yields false for a missing key, so a bundle without the key turns
        // chaining off.
        this.showNextItem = bundle.getBoolean(NEXT_ITEM_KEY);
    }
    
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface dialog) {
            if(EditorHelpDialog.this.showNextItem){
                // Unlike the OK path, this message carries no item or argument values.
                EditorHelpDialog.this.handler.obtainMessage(109)
                        .sendToTarget();
            }
        }
    };
}
