/*
 * Dialog variant hosting a TouchModeHints pager, replacing its content whenever that pager
 * recreates it.
 */
package com.galsario.remote.session.hints;

import android.content.Context;

public class TouchModeHintsDialog extends HintsDialog {

    public TouchModeHintsDialog(Context context, boolean includeWin8) {
        super(context, includeWin8);
    }

    @Override
    protected void createPager(boolean includeWin8) {
        // Created while the parent constructor runs, through this createPager override.
        pager = new TouchModeHints(getContext(), includeWin8) {
            @Override
            protected void onContentRecreated() {
                super.onContentRecreated();

                TouchModeHintsDialog.this.setContentView(TouchModeHintsDialog.this.pager.getContentView());
            }
        };

        pager.setDialog(this);
    }

}
