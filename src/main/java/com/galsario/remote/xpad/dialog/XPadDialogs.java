package com.galsario.remote.xpad.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;

import java.io.File;

/**
 * Shows what the overlay asks its host for: 505 the help menu, 506 the built-in shortcuts, 507 the
 * trigger modes, 508 help page arg1 (1 editor help, 2 editor tour, 3 first-run page; arg2
 * ARG_DEFAULT when it is part of the first-run tour), 509 a mail carrying the exported profile
 * (data "PROFILE_NAME"), 510 the hint that some buttons still have no icon. The session screen's
 * handler passes these messages here.
 */
public class XPadDialogs {
    private XPadDialogs() {
    }

    /** True when the message was one of the overlay's and has been shown. */
    public static boolean show(Context context, Handler handler, Message msg) {
        switch (msg.what) {
            case 505:
                new HelpDialog(context, handler).show();
                return true;
            case 506:
                new ShortcutsDialog(context).show();
                return true;
            case 507:
                new TriggerModeDialog(context).show();
                return true;
            case 508: {
                boolean tour = msg.arg2 == HelpDialog.ARG_DEFAULT;
                Bundle b = new Bundle();
                if (msg.arg1 == HelpDialog.ITEM_1) {
                    EditorHelpDialog d = new EditorHelpDialog(context, handler);
                    b.putBoolean(EditorHelpDialog.NEXT_ITEM_KEY, tour);
                    d.restoreState(b);
                    d.show();
                } else if (msg.arg1 == HelpDialog.ITEM_2) {
                    GamepadEditorHelpDialog d = new GamepadEditorHelpDialog(context, handler);
                    b.putBoolean(GamepadEditorHelpDialog.HELP_HINT_FINISH_KEY, tour);
                    d.restoreState(b);
                    d.show();
                } else {
                    new XpadOobeDialog(context, handler).show();
                }
                return true;
            }
            case 509: {
                String path = msg.getData().getString("PROFILE_NAME");
                if (path == null) return true;
                Intent mail = new Intent(Intent.ACTION_SEND);
                mail.setType("text/xml");
                mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.xpad_share_subject));
                mail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mail);
                return true;
            }
            case 510:
                Toast.makeText(context, R.string.xpad_icon_update_hint, Toast.LENGTH_LONG).show();
                return true;
            default:
                return false;
        }
    }
}
