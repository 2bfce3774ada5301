/*
 * Full-screen dialog whose content is the view of a HintsPager, forwarding content changes,
 * dismissal, resume and release to that pager.
 */
package com.galsario.remote.session.hints;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galsario.enterprise.CACHATTO.R;

public class HintsDialog extends Dialog {
    protected HintsPager pager;

    public HintsDialog(Context context, boolean includeWin8) {
        super(context, R.style.ViewPagerFullScreenDialog);

        // The context must be an Activity, or this cast fails.
        setOwnerActivity((Activity) context);

        createPager(includeWin8);
    }

    /**
     * Called from the constructor, so an override runs before subclass fields are initialised;
     * when the pager rebuilds its content, the new view replaces the dialog's.
     */
    protected void createPager(boolean includeWin8) {
        pager = new HintsPager(getContext(), includeWin8) {
            @Override
            protected void onContentRecreated() {
                super.onContentRecreated();

                HintsDialog.this.setContentView(HintsDialog.this.pager.getContentView());
            }
        };

        pager.setDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);

        setContentView(pager.getContentView());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        pager.onContentChanged();
    }

    public void restoreState(Bundle savedInstanceState) {
        pager.setInstanceState(savedInstanceState);
    }

    @Override
    public void dismiss() {
        // The pager is notified before the dialog itself is dismissed.
        pager.onDismiss();

        super.dismiss();
    }

    public void resumePager() {
        pager.resume();
    }

    public void releasePager() {
        pager.release();
    }
}
