/*
 * Runs one wizard page that edits a scroll bar or scroll wheel widget. loadWidget copies the
 * widget's name, sensitivity and background into a name label, a seek bar and a preview image, and
 * getWidget writes the name and sensitivity back before passing the widget to the superclass. The
 * two color buttons change the widget's skin as soon as they are clicked, so only the name and
 * sensitivity wait for getWidget. The view fields stay null until initContent runs bindViews.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableScrollBarInfo;
import com.galsario.remote.xpad.editor.EditableScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class ScrollWidgetWizardView extends XpadWizardSubView
{
    /**
     * The widget stores sensitivity from 1.0 to 10.0, and the seek bar shows it as (value - MIN) *
     * SCALE, so 1.0 is progress 0 and 10.0 is progress 90.
     */
    public final static float MIN_SENSITIVITY    = 1.0f;
    public final static float MAX_SENSITIVITY    = 10.0f;
    /**
     * Progress steps per sensitivity unit: one step of the bar is 0.1 of sensitivity.
     */
    public static final float SENSITIVITY_SCALE  = 10.0f;

    private ImageView          previewImage;
    private ImageView          defaultColorButton;
    private ImageView          blueColorButton;

    private TextView           titleText;
    private TextView           nameLabel;
    private SeekBar            sensitivityBar;

    public ScrollWidgetWizardView(View view, int contentLayoutId, OnNavigateListener listener, Context ctx)
    {
        super(view, contentLayoutId, listener, ctx);
    }

    @Override
    protected void initContent(Context ctx)
    {
        bindViews(ctx);
    }

    private void bindViews(Context ctx)
    {
        titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameLabel = (TextView) view.findViewById(R.id.editor_component_name);
        sensitivityBar = (SeekBar) view.findViewById(R.id.editor_scrollbar_sens_seekbar);
        previewImage = (ImageView) view.findViewById( R.id.editor_component_preview_key );
        defaultColorButton = ( ImageView ) view.findViewById( R.id.editor_default_color );
        blueColorButton = ( ImageView ) view.findViewById( R.id.editor_blue_color );
        // Starting title: loadWidget appends the type name to it and onEnter replaces it.
        titleText.setText(R.string.xpad_wizard_define);

        defaultColorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            // The third skin argument is the same name that loadWidget later compares with
	            // getBackgroundUp, so the preview matches the chosen background when the widget is
	            // loaded again.
	            WidgetInfo info = widget;
	            // These checks use the dao types, so a null widget or one of neither type is left
	            // unchanged.
	            if (ScrollWidgetWizardView.this.widget instanceof ScrollbarInfo) {
	                info.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_gray", null);
	                previewImage.setImageResource(R.drawable.csg_scrollbar_bg_default);
	            } else if (ScrollWidgetWizardView.this.widget instanceof ScrollWheelInfo) {
	                info.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_gray", null);
	                previewImage.setImageResource(R.drawable.csg_scrollwheel_bg_default);
	            }
	        }});

	        // Same as the default button, but with the blue background skin and blue preview.
	        blueColorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            WidgetInfo info = widget;
	            if (ScrollWidgetWizardView.this.widget instanceof ScrollbarInfo) {
	                info.setSkin("csg_scrollbar_nub", null, "csg_scrollbar_blue", null);
	                previewImage.setImageResource(R.drawable.csg_scrollbar_bg_blue);
	            } else if (ScrollWidgetWizardView.this.widget instanceof ScrollWheelInfo) {
	                info.setSkin("csg_scrollwheel_calibration", null, "csg_scrollwheel_blue", null);
	                previewImage.setImageResource(R.drawable.csg_scrollwheel_bg_blue);
	            }
	        }});
    }

    @Override
    protected void loadWidget( WidgetInfo widget, boolean modified )
    {
        super.loadWidget(widget, modified);
        // A null widget leaves every view as it was.
        if ( null != widget )
        {
            // This starting value is replaced in both branches below.
            String def_name = view.getResources().getString( R.string.xpad_wizard_define_wheel );
            String name;
            float sensitivity;
            int bgimg;
            // Any widget that is not an EditableScrollBarInfo falls to the else branch and is cast
            // to EditableScrollWheelInfo, so only these two types can be loaded.
            if ( ( this.widget instanceof EditableScrollBarInfo ) )
            {
                def_name = view.getResources().getString( R.string.xpad_wizard_define_scrollbar );
                EditableScrollBarInfo info = ( EditableScrollBarInfo ) this.widget;
                name = info.getName();
                sensitivity = info.getSensitivity();
                String backgroundUp = info.getBackgroundUp();
                // Only csg_scrollbar_blue, in any letter case, picks the blue preview. Null, empty
                // or any other skin name shows the default one.
                if ( ! TextUtils.isEmpty( backgroundUp ) && "csg_scrollbar_blue".equalsIgnoreCase( backgroundUp ) )
                    bgimg = R.drawable.csg_scrollbar_bg_blue;
                else 
                    bgimg = R.drawable.csg_scrollbar_bg_default;
            }
            else
            {
                def_name = view.getResources().getString( R.string.xpad_wizard_define_wheel );
                EditableScrollWheelInfo info = ( EditableScrollWheelInfo ) this.widget;
                name = info.getName();
                sensitivity = info.getSensitivity();
                String backgroundUp = info.getBackgroundUp();                
                // Same rule for wheels: only csg_scrollwheel_blue selects the blue image.
                if ( ! TextUtils.isEmpty( backgroundUp ) && "csg_scrollwheel_blue".equalsIgnoreCase( backgroundUp ) )
                    bgimg = R.drawable.csg_scrollwheel_bg_blue;
                else 
                    bgimg = R.drawable.csg_scrollwheel_bg_default;
            }

            // When modified is false the widget is new, so the next button reads add followed by
            // the type name. For an edited widget the button keeps its current text.
            if ( !modified )
            {
                nextButton.setText( R.string.xpad_wizard_add );
                nextButton.append(" " + def_name);
            }
            nextButton.setEnabled( true );
            // This appends to whatever the title already holds, so two loads with no bindViews or
            // onEnter between them add the type name twice.
            titleText.append( " " + def_name );
            // An empty name shows the type name instead. Because getWidget saves the label text,
            // that default becomes the stored name.
            if ( !TextUtils.isEmpty( name ) )
                nameLabel.setText( name );
            else
                nameLabel.setText( def_name );

            // Out-of-range values are clamped to the ends of the bar. The value is rounded, so 4.27
            // gives progress 33.
            if ( MIN_SENSITIVITY > sensitivity )
                sensitivityBar.setProgress( 0 );
            else if ( MAX_SENSITIVITY < sensitivity )
                sensitivityBar.setProgress( ( int ) ( ( MAX_SENSITIVITY - MIN_SENSITIVITY ) * SENSITIVITY_SCALE ) );
            else
                sensitivityBar.setProgress( Math.round( ( sensitivity - MIN_SENSITIVITY ) * SENSITIVITY_SCALE ) );

            // The preview image follows the background chosen above, not the last color button
            // clicked.
            previewImage.setImageResource( bgimg );
        }
    }

    @Override
    protected void onEnter()
    {
        // Replaces the whole title, dropping any type name that loadWidget appended.
        titleText.setText( R.string.xpad_wizard_edit );
    }

    @Override
    protected WidgetInfo getWidget()
    {
        // Copies the name and sensitivity into the widget before the superclass returns it. A null
        // widget goes to saveScrollWheelInfo, which skips it.
        if ( this.widget instanceof EditableScrollBarInfo )
            saveScrollBarInfo( ( EditableScrollBarInfo ) this.widget );
        else
            saveScrollWheelInfo( ( EditableScrollWheelInfo ) this.widget );
        return super.getWidget();
    }

    private void saveScrollBarInfo( EditableScrollBarInfo component )
    {
        if ( null != component )
        {
            component.setName( nameLabel.getText().toString() );
            // This reverses the mapping in loadWidget: progress 33 gives 33 / 10 + 1 = 4.3, so a
            // loaded 4.27 is saved back as 4.3.
            component.setSensitivity( ( ( float ) sensitivityBar.getProgress() / SENSITIVITY_SCALE ) + MIN_SENSITIVITY );
        }
    }

    private void saveScrollWheelInfo( EditableScrollWheelInfo component )
    {
        if ( null != component )
        {
            component.setName( nameLabel.getText().toString() );
            // Same conversion as for scroll bars, so progress 0 saves 1.0 and 90 saves 10.0.
            component.setSensitivity( ( ( float ) sensitivityBar.getProgress() / SENSITIVITY_SCALE ) + MIN_SENSITIVITY );
        }
    }
}
