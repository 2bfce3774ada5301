/*
 * Shows two tappable tiles for picking a key component kind, the key combination or the numeric
 * keypad, and passes the chosen layout ID to the navigation listener's onNext. The page builds no
 * widget of its own: getWidget returns null and loadWidget only disables the Next button, so the
 * tiles are the only way forward.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class KeysTypeWizardPage extends XpadWizardSubView {

    public KeysTypeWizardPage(View v, int nextType, OnNavigateListener onNavigateListener, Context context) {
        super(v, nextType, onNavigateListener, context);
    }

    @Override
    protected void initContent(Context context) {
        buttonMode = R.layout.xpad_wizard_keys_combination_page;

        // The drawable is looked up by name at runtime. A result of 0 or less means it was not
        // found, so both tiles then keep their layout background.
        int resId = ViewUtil.getDrawableResId("grid_selector_background");
        ImageView image = (ImageView) view.findViewById(R.id.component_keys);
        if (resId > 0) {
            image.setBackgroundResource(resId);
        }
        view.findViewById(R.id.component_keys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no navigation listener attached, a tap on either tile does nothing.
                if (listener != null) {
                    listener.onNext(R.layout.xpad_wizard_keys_combination_page);
                }
            }
        });

        image = (ImageView) view.findViewById(R.id.component_numeric);
        if (resId > 0) {
            image.setBackgroundResource(resId);
        }
        view.findViewById(R.id.component_numeric).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext(R.layout.xpad_wizard_numeric_appearance_page);
                }
            }
        });
    }


    @Override
    public void loadWidget(WidgetInfo w, boolean isEdit) {
        // Next stays disabled because the tile taps navigate directly, whatever widget is passed
        // in.
        nextButton.setEnabled(false);
    }

    @Override
    protected WidgetInfo getWidget() {
        return null;
    }

}
