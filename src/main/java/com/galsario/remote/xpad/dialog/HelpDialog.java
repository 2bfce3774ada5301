/*
 * Lists three help items in an alert dialog and reports each tap to the owner's handler instead of
 * acting on it. Every item button posts message 508 with arg1 set to ITEM_1, ITEM_2 or ITEM_3 and
 * arg2 set to ARG_NONE. Tapping an item leaves the dialog open; the close button (or a cancel)
 * dismisses it. The ITEM_* and ARG_* constants are public so EditorHelpDialog can request item 2
 * with ARG_DEFAULT through the same message.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galsario.enterprise.CACHATTO.R;

public class HelpDialog extends AlertDialog {

    /**
     * Item numbers sent in arg1 of message 508.
     */
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    
    /**
     * Values for arg2: this dialog always sends ARG_NONE, while EditorHelpDialog sends
     * ARG_DEFAULT.
     */
    public static final int ARG_NONE = 0;
    public static final int ARG_DEFAULT = 1;
    
   
    private Handler handler;
    
    public HelpDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.gamepad_help_dialog, null);
        
        dialogLayout.findViewById(R.id.xpad_help_item_1).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) { 
        		// obtainMessage binds the message to this handler, so sendMessage delivers it
        		// there; the dialog does not dismiss itself afterwards.
        		Message msg = HelpDialog.this.handler.obtainMessage(508);
                msg.arg1 = ITEM_1;
                msg.arg2 = ARG_NONE;
                HelpDialog.this.handler.sendMessage(msg);
        	}
        });
        
        dialogLayout.findViewById(R.id.xpad_help_item_2).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) { 
        		Message msg = HelpDialog.this.handler.obtainMessage(508);
                msg.arg1 = ITEM_2;
                msg.arg2 = ARG_NONE;
                HelpDialog.this.handler.sendMessage(msg);
        	}
        });
        
        dialogLayout.findViewById(R.id.xpad_help_item_3).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) { 
        		Message msg = HelpDialog.this.handler.obtainMessage(508);
                msg.arg1 = ITEM_3;
                msg.arg2 = ARG_NONE;
                HelpDialog.this.handler.sendMessage(msg);
        	}
        });
        
        dialogLayout.findViewById(R.id.xpad_help_close_button).setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) { 
        		HelpDialog.this.dismiss();
        	}
        });
        
        // The view is handed to AlertDialog before super.onCreate, which installs the alert layout
        // that holds it.
        setView(dialogLayout);
        super.onCreate(savedInstanceState);
    }
    
}
