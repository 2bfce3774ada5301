/*
 * Builds the appearance page for a numeric keypad component and keeps an EditableNumericKeypadInfo
 * in step with it. initViews shows a half-scale preview of the keypad and wires two color buttons;
 * each sets the widget's skin and the preview background to the gray or blue base drawable.
 * loadWidget fills in defaults in create mode, then sets the Next button, title, name and preview
 * background from the widget. The name field is copied into the widget only when getWidget is
 * called.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableNumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class NumericKeypadWizardPage extends XpadWizardSubView {
    private TextView titleText;
    private TextView nameText;
    private LinearLayout keypadRoot;
    private ImageView defaultColorButton;
    private ImageView blueColorButton;

    public NumericKeypadWizardPage(View v, int nextType, OnNavigateListener onNavigateListener, Context context) {
        super(v, nextType, onNavigateListener, context);
    }

    @Override
    protected void initContent(Context context) {
        initViews(context);

    }

    private void initViews(Context context) {
        titleText = (TextView)view.findViewById(R.id.xpad_wizard_appearance_title);
        nameText = (TextView)view.findViewById(R.id.editor_component_name);
        keypadRoot = (LinearLayout) view.findViewById(R.id.numeric_keypad_root);

        defaultColorButton = (ImageView)view.findViewById(R.id.editor_default_color);
        blueColorButton = (ImageView)view.findViewById(R.id.editor_blue_color);

        titleText.setText(R.string.xpad_wizard_define);
        // The keypad is shown at half size and made non-clickable and non-focusable, so it works
        // only as a preview.
        keypadRoot.setScaleX(0.5f);
        keypadRoot.setScaleY(0.5f);
        keypadRoot.setClickable(false);
        keypadRoot.setFocusable(false);

        defaultColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color taps are ignored until a keypad widget has been loaded. The skin name
                // passed here is the same string loadWidget later compares against the background.
                if (widget != null && widget instanceof NumericKeypadInfo) {
                    ((NumericKeypadInfo)widget).setSkin(null, null, "csg_numerickeypad_base_gray", null);
                    keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_gray);
                }
            }
        });

        blueColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widget != null && widget instanceof NumericKeypadInfo) {
                    ((NumericKeypadInfo)widget).setSkin(null, null, "csg_numerickeypad_base_blue", null);
                    keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_blue);
                }
            }
        });
    }

    @Override
    protected void loadWidget(WidgetInfo w, boolean isEdit) {
        super.loadWidget(w, isEdit);

        if (w == null) {
            // create mode
            initDefaultInfo();
        }

        // The widget is cast without a check, so in edit mode it must already be an
        // EditableNumericKeypadInfo. In create mode initDefaultInfo has guaranteed that.
        EditableNumericKeypadInfo info = (EditableNumericKeypadInfo)widget;
        String name = view.getResources().getString(R.string.xpad_component_numeric);
        // In create mode the button reads "Add" followed by the component name.
        if (!isEdit) {
            nextButton.setText(R.string.xpad_wizard_add);
            nextButton.append( " " + name);
        }

        nextButton.setEnabled(true);

        titleText.append(" " + name);

        // An empty stored name falls back to the component label.
        if( !TextUtils.isEmpty(info.getName())){
            nameText.setText(info.getName());
        } else {
            nameText.setText(name);
        }

        String bgUp = info.getBackgroundUp();
        // The check is case-insensitive. An empty or any other background name shows the gray
        // base.
        if (!TextUtils.isEmpty(bgUp) && "csg_numerickeypad_base_blue".equalsIgnoreCase(bgUp)) {
            keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_blue);
        } else {
            keypadRoot.setBackgroundResource(R.drawable.csg_numerickeypad_base_gray);
        }
    }

    @Override
    protected void onEnter() {
        titleText.setText(R.string.xpad_wizard_edit);
    }

    private void initDefaultInfo(){
        // A missing widget, or one that is not a keypad, is replaced with a new editable keypad.
        if (widget == null || !(widget instanceof NumericKeypadInfo)) {
            widget = new EditableNumericKeypadInfo();
        }

        EditableNumericKeypadInfo info = (EditableNumericKeypadInfo)widget;

        // The default component's size and position.
        info.setGravity(LayoutGravity.LEFT_TOP);
        info.setLayout(100, 0, 100, 0);

        info.setSize(290, 360);
        // New keypads start with the gray skin, which matches the fallback used in loadWidget.
        info.setSkin(null, null, "csg_numerickeypad_base_gray", null);
    }

    @Override
    protected WidgetInfo getWidget(){
        // The name in the text field reaches the widget only here, when the widget is fetched.
        saveName((EditableNumericKeypadInfo) widget);
        return super.getWidget();
    }

    private void saveName(EditableNumericKeypadInfo info) {
        // When no widget exists yet, there is nothing to write the name into, so the call does
        // nothing.
        if (info != null) {
            info.setName(nameText.getText().toString());
        }
    }
}
