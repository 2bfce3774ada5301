/*
 * Shows a full-window progress screen as a plain Dialog with a transparent style, built from the
 * wb_initializing_progress layout. Its cancel button starts hidden; a click on it cancels the
 * dialog, while touches outside the content do not.
 */
package com.galsario.remote.whiteboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhiteboardProgressDialog extends Dialog implements View.OnClickListener {
    private static final Logger LOG = LoggerFactory
            .getLogger("ST-View");
    private TextView messageView = null;
    private LinearLayout panel = null;
    private Button cancelButton = null;
    public WhiteboardProgressDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is inflated, sized and looked up before super.onCreate runs.
        View contentView = getLayoutInflater().inflate(R.layout.wb_initializing_progress, null);
        setContentView(contentView);
        getWindow().setLayout(-1, -1);
        getWindow().addFlags(1024);
        this.messageView = ((TextView)contentView.findViewById(R.id.message));
        this.panel = ((LinearLayout)contentView.findViewById(R.id.panel));
        this.cancelButton = ((Button)contentView.findViewById(R.id.cancel));
        this.cancelButton.setVisibility(View.GONE);
        this.cancelButton.setOnClickListener(this);
        // Only outside taps are blocked here; the back key can still cancel the dialog, since it
        // stays cancelable.
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // cancel() fires any cancel listener and then dismisses the dialog.
        switch (view.getId()) {
            case R.id.cancel:
                cancel();
                break;
        }
    }
}
