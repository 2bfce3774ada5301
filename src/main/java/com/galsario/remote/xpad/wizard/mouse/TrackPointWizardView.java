/*
 * Runs one wizard page that edits a track point widget. loadWidget fills the name label, preview
 * image, mode spinner and sensitivity bar from a TrackPointInfo, and getWidget writes the name and
 * sensitivity back. The color buttons and the spinner write the skin and tpmode into the widget at
 * once, so only the name and sensitivity wait for getWidget. The view fields stay null until
 * initContent runs bindViews.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class TrackPointWizardView extends XpadWizardSubView
{
    /**
     * Sensitivity 1.0 to 2.0 maps to progress 0 to 100, so one bar step is 0.01 of sensitivity.
     */
    public final static float MIN_SENSITIVITY    = 1.0f;
    public final static float MAX_SENSITIVITY    = 2.0f;
    public static final float SENSITIVITY_SCALE  = 100.0f;

    private TextView          titleText;
    private TextView          nameLabel;
    private ImageView         previewImage;
    private ImageView         defaultColorButton;
    private ImageView         blueColorButton;

    private SeekBar           sensitivityBar;
    private Spinner           modeSpinner;

    public TrackPointWizardView(View view, int contentLayoutId, OnNavigateListener listener, Context ctx){
    	super(view, contentLayoutId, listener, ctx);
    }

    @Override
    protected void initContent(Context ctx){
        bindViews(ctx);
    }

    private void bindViews(final Context ctx){
        titleText = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameLabel = (TextView) view.findViewById(R.id.editor_component_name);
        previewImage = (ImageView) view.findViewById( R.id.editor_component_preview_key );
        defaultColorButton = ( ImageView ) view.findViewById( R.id.editor_default_color );
        blueColorButton = ( ImageView ) view.findViewById( R.id.editor_blue_color );
        sensitivityBar = (SeekBar)view.findViewById(R.id.editor_scrollbar_sens_seekbar);
        modeSpinner = (Spinner)view.findViewById(R.id.editor_component_combination_selector);
        titleText.setText(R.string.xpad_wizard_define);

        // Shows a default red preview on the base background before any widget is loaded.
        // loadWidget later replaces only the foreground image, so the base background stays.
        previewImage.setImageResource(R.drawable.csg_trackpoint_red);
        previewImage.setBackgroundResource( R.drawable.csg_trackpoint_base );
        
        defaultColorButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // A null widget, or one that is not a TrackPointInfo, ignores the click.
                if ( null != widget )
                {
                    if ( widget instanceof TrackPointInfo )
                    {
                        TrackPointInfo info = ( TrackPointInfo ) widget;
                        // The two buttons change only the foreground skin. The base stays the
                        // same, which matches the fixed preview background.
                        info.setSkin( "csg_trackpoint_red", null, "csg_trackpoint_base", null );
                        previewImage.setImageResource( R.drawable.csg_trackpoint_red );
                    }
                }
            }
        } );

        // Same as the default button, but with the blue foreground.
        blueColorButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                if ( null != widget )
                {
                    if ( widget instanceof TrackPointInfo )
                    {
                        TrackPointInfo info = (TrackPointInfo) widget;
                        info.setSkin( "csg_trackpoint_blue", null, "csg_trackpoint_base", null );
                        previewImage.setImageResource( R.drawable.csg_trackpoint_blue );
                    }
                }
            }
        } );
    
        // Spinner positions are indexes into this string array, and the position is stored
        // directly as tpmode, so the order of the array sets which entry each tpmode number stands
        // for.
        String[] entries = ctx.getResources().getStringArray(R.array.xpad_wizard_trackpoint_combination_texts);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);
        modeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected( AdapterView< ? > parent, View view, int position, long id )
            {
                if ( null != widget )
                {
                    if ( widget instanceof TrackPointInfo )
                    {
                        TrackPointInfo info = (TrackPointInfo)widget;
                        info.setTpmode( position );
                    }
                }
            }
            // When nothing is selected, tpmode keeps its previous value.
            public void onNothingSelected( AdapterView< ? > parent )
            {
            }
        } );
    }


    @Override
    protected void loadWidget(WidgetInfo widget, boolean modified){
        super.loadWidget(widget, modified);
        if ( null != widget ){
            String def_name = view.getResources().getString( R.string.xpad_wizard_define_trackpoint );
            // Any non-null widget is cast to TrackPointInfo here, so only track point widgets can
            // be loaded.
            TrackPointInfo info = ( TrackPointInfo ) this.widget;
            String name = info.getName();
            float sensitivity = info.getSensitivity();

            // A new widget relabels the next button as add followed by the track point name. An
            // edited one keeps its current text.
            if ( !modified ){
                nextButton.setText( R.string.xpad_wizard_add );
                nextButton.append(" " + def_name);
            }
            nextButton.setEnabled( true );
            // This appends to the current title, so repeated loads with no onEnter or bindViews
            // between them add the name again.
            titleText.append( " " + def_name );
            if ( !TextUtils.isEmpty( name ) )
                nameLabel.setText( name );
            else
                nameLabel.setText( def_name );
        
            // Shows the stored foreground skin, so a blue track point previews blue on the
            // unchanged base background.
            previewImage.setImageResource( helper.getDrawableId( info.getForegroundUp() ) );
            
            // The stored tpmode is used directly as the spinner position, so it must be an index
            // into the combination text array.
            modeSpinner.setSelection(info.getTpmode());

            // Values below 1.0 give progress 0 and values above 2.0 give 100. Otherwise the value
            // is rounded, so 1.257 gives 26.
            if ( MIN_SENSITIVITY > sensitivity )
                sensitivityBar.setProgress( 0 );
            else if ( MAX_SENSITIVITY < sensitivity )
                sensitivityBar.setProgress( ( int ) ( ( MAX_SENSITIVITY - MIN_SENSITIVITY ) * SENSITIVITY_SCALE ) );
            else
                sensitivityBar.setProgress( Math.round( ( sensitivity - MIN_SENSITIVITY ) * SENSITIVITY_SCALE ) );
          
        }
    }

    @Override
    protected void onEnter()
    {
        // Replaces the whole title, including any name that loadWidget appended.
        titleText.setText( R.string.xpad_wizard_edit );
    }

    @Override
    protected WidgetInfo getWidget()
    {
        // Only a TrackPointInfo is saved. Null or any other widget reaches the superclass without
        // saving.
        if ( widget instanceof TrackPointInfo )
            saveTrackPointInfo( ( TrackPointInfo ) widget );
        return super.getWidget();
    }

    private void saveTrackPointInfo( TrackPointInfo component )
    {
        if ( null != component )
        {
            component.setName( nameLabel.getText().toString() );
            // Progress 26 gives 26 / 100 + 1 = 1.26. A sensitivity loaded below 1.0 or above 2.0
            // is saved back as 1.0 or 2.0.
            component.setSensitivity( ( ( float ) sensitivityBar.getProgress() / SENSITIVITY_SCALE ) + MIN_SENSITIVITY );
        }
    }

}
