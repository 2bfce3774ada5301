/*
 * Edits one mouse-style button in a wizard page: its title, name, trigger behaviour and background
 * colour pair. bindViews must run before loadWidget, because loadWidget writes to titleView,
 * nameView and previewImage. loadWidget reads the EditableButtonInfo that the base class holds in
 * widget. It then builds a TriggerModeBinding for the trigger spinner and a ColorSelector for the
 * colour grid. getWidget copies their current selections back into that same object through
 * saveButtonInfo and flushes it. saveButtonInfo works only after a loadWidget call with non-null
 * info has created both helpers.
 */
package com.galsario.remote.xpad.wizard.mouse;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpadWizardMouseAppearance extends XpadWizardSubView {

    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    private TextView titleView;
    private TextView nameView;
    private ImageView previewImage;
    private TriggerModeBinding triggerModeBinding;
    private ColorSelector colorSelector;
    private TextView whatIsThisLink;

    public XpadWizardMouseAppearance(View view, int limit, XpadWizardSubView.OnNavigateListener listener, Context context) {
        super(view, limit,listener,context);
    }
    
    @Override
    protected void initContent(Context context) {
    	bindViews(context);
    }

    /**
     * Looks up the views once; the heading set here is the base text that loadWidget later extends
     * with the event name.
     */
    private void bindViews(Context context) {
        titleView = (TextView) view.findViewById(R.id.xpad_wizard_appearance_title);
        nameView = (TextView) view.findViewById(R.id.editor_component_name);

        previewImage = (ImageView) view.findViewById(R.id.editor_component_preview_key);
        
        titleView.setText(R.string.xpad_wizard_define);
        whatIsThisLink = (TextView) view.findViewById(R.id.xpad_wizard_what_is_this_link);
        // Wraps the link's own layout text in underline markup, which Html.fromHtml turns into
        // styled text.
        whatIsThisLink.setText(Html.fromHtml("<u>"  + whatIsThisLink.getText().toString() + "</u>"));
        whatIsThisLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link does not open anything; it reports the page as finished through
                // notifyDone.
                XpadWizardMouseAppearance.this.notifyDone();
            }
        });
    }
    
	@Override
	protected void loadWidget(com.galsario.remote.xpad.profile.dao.WidgetInfo info, boolean editMode) {
		super.loadWidget(info, editMode);
		// With null info no helpers are created, so triggerModeBinding and colorSelector keep
		// whatever an earlier load left.
		if( info == null ) {
			return ;
		}
		
		// Assumes the base class stored an EditableButtonInfo in widget; any other type fails this
		// cast.
		final EditableButtonInfo buttonInfo = (EditableButtonInfo)widget;
		
		// Each load builds new helpers, which re-register themselves as the spinner and grid
		// listeners.
		triggerModeBinding = new TriggerModeBinding(view);
		triggerModeBinding.loadTriggerMode(buttonInfo);
		
		colorSelector = new ColorSelector(view, previewImage);
        colorSelector.loadColor(buttonInfo);
		
		// The title stays "Key" and the heading is left unchanged unless the primary event is one
		// of the four mouse codes. For example, RIGHT_BUTTON_CLICK sets the title to the
		// right-button string and appends " " plus that string to the heading.
		String title = "Key";
		ActionInfo.Event e = buttonInfo.getPrimaryEvent();
		if (e.eCode==EventCode.LEFT_BUTTON_CLICK) {
			title = view.getResources().getString(R.string.xpad_wizard_define_lbutton);
			titleView.append(" " + title);
		}
		else if (e.eCode==EventCode.RIGHT_BUTTON_CLICK) {
			title = view.getResources().getString(R.string.xpad_wizard_define_rbutton);
			titleView.append(" " + title);
		}
		else if (e.eCode==EventCode.MIDDLE_BUTTON_CLICK) {
			title = view.getResources().getString(R.string.xpad_wizard_define_mbutton);
			titleView.append(" " + title);
		}
		else if (e.eCode==EventCode.MOUSE_WHEEL) {
			title = view.getResources().getString(R.string.xpad_wizard_define_wheel);
			titleView.append(" " + title);
		}
		
		// In add mode the next button reads the add string, a space and the title.
		if (!editMode) {
			nextButton.setText(R.string.xpad_wizard_add);
			nextButton.append(" " + title);
		}

		// A stored name wins; a null or empty name falls back to the title chosen above.
		if( !TextUtils.isEmpty(buttonInfo.getName())) {
			nameView.setText(buttonInfo.getName());
		} else {
			nameView.setText(title);
		}
	}


	@Override
	protected void onEnter() {
		// Replaces the heading with the edit string, which also drops any event name that
		// loadWidget appended.
		titleView.setText(R.string.xpad_wizard_edit);
	}
	
    @Override
    protected WidgetInfo getWidget() {
    	// The UI selections are written into the widget before the base class returns it, so
    	// callers see the edited values.
    	saveButtonInfo((EditableButtonInfo)widget);
        return super.getWidget();
    }

    /**
     * Writes the trigger, colour, toggle background and name, and only then calls flush.
     */
    private void saveButtonInfo(final EditableButtonInfo buttonInfo)  {
    	if( buttonInfo == null ) {
    		return ;
    	}
    	triggerModeBinding.applyTriggerMode(buttonInfo);
    	
    	colorSelector.saveColor(buttonInfo);
    	
    	// The toggle background is always the same released/pressed pair, whatever colour the grid
    	// shows.
    	buttonInfo.setToggleBackground(
    			helper.getResourceName(R.drawable.std_gp_bg_released), 
    			helper.getResourceName(R.drawable.std_gp_bg_pressed_blue));
    	
    	buttonInfo.setName(nameView.getText().toString());
    	
    	buttonInfo.flush();
    }
	
    /**
     * Keeps the spinner position and the TriggerMode value in step: the position is the enum
     * ordinal.
     */
    private static class TriggerModeBinding implements AdapterView.OnItemSelectedListener {

    	/**
    	 * The declaration order here is the spinner order. The adapter is built from values(), and
    	 * both onItemSelected and setSelection index by ordinal.
    	 */
    	private enum TriggerMode {
    		REPEAT_NONE(R.string.xpad_wizard_component_trigger_press_release),
    		REPEAT_ALL(R.string.xpad_wizard_component_trigger_press_release_repeat),
    		TOGGLE(R.string.xpad_wizard_component_toggle_button),
    		ON_DOWN(R.string.xpad_wizard_component_trigger_press),
    		ON_UP(R.string.xpad_wizard_component_trigger_release);

    		private final int id;
    		private String text;

    		TriggerMode(int id) {
    			this.id = id;
    		}
    		/**
    		 * The label is stored on the shared enum constant, so the most recent prepare call
    		 * sets the text for every binding.
    		 */
    		public void prepare(Resources resources) {
    			text = resources.getString(id);
    		}
    		@Override
    		public String toString() {
    			return text;
    		}
    	}

    	private ArrayAdapter<TriggerMode> adapter;
    	private Spinner spinner;
    	private TriggerMode selected;
    	private TriggerMode modes[] = TriggerMode.values();
    	private TriggerMode current;
    	
    	public TriggerModeBinding(View view) {
    		final Resources resources = view.getResources();
    		for( TriggerMode mode : modes) {
    			mode.prepare(resources);
    		}
			adapter = new ArrayAdapter<TriggerMode>(view.getContext(), android.R.layout.simple_spinner_item, modes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spinner = (Spinner)view.findViewById(R.id.editor_component_trigger_mode_selector);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);
			// Stays REPEAT_NONE until the spinner reports a selection.
			selected = TriggerMode.values()[0];
    	}
    	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			selected = TriggerMode.values()[position];
			return;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			return;
		}
		
		public void loadTriggerMode(final EditableButtonInfo buttonInfo) {
			if( buttonInfo == null ) {
				return ;
			}
			
			final ButtonInfo info = buttonInfo.getButtonInfo();
			
			// Toggle mode takes priority. Otherwise repeat mode ALL gives REPEAT_ALL, and anything
			// else falls to the trigger: DOWN gives ON_DOWN and UP gives ON_UP. Any other trigger
			// value keeps REPEAT_NONE.
			current = TriggerMode.REPEAT_NONE;
			if( info.getToggleMode() ) {
				current = TriggerMode.TOGGLE;
				
			} else {
				switch( info.getRepeatPolicy().eMode ) {
				case ALL:   current = TriggerMode.REPEAT_ALL; break;
				default: {
					switch( buttonInfo.getTrigger() ) {
					case DOWN:    current = TriggerMode.ON_DOWN; break;
					case UP:      current = TriggerMode.ON_UP; break;
					case DEFAULT: current = TriggerMode.REPEAT_NONE; break;
					default:
					}
				}
				}
			}
			spinner.setSelection(current.ordinal());
		}
		
		public void applyTriggerMode(final EditableButtonInfo buttonInfo) {
			// The starting values are the REPEAT_NONE settings, and each case overrides only its
			// own fields. For example, REPEAT_ALL gives repeat ALL with delay 50 and interval 50,
			// trigger DEFAULT and toggle false.
			boolean toggle = false;
			int delay = 0;
			int interval = 0;
			DeviceInfo.RepeatMode repeat = DeviceInfo.RepeatMode.NONE;
			ButtonInfo.TriggerType trigger = ButtonInfo.TriggerType.DEFAULT;
			
			switch( selected ) {
			case REPEAT_ALL:
				delay = 50;
				interval = 50;
				repeat = DeviceInfo.RepeatMode.ALL;
				break;
			case ON_UP:
				trigger = ButtonInfo.TriggerType.UP;
				break;
			case ON_DOWN:
				trigger = ButtonInfo.TriggerType.DOWN;
				break;
			case TOGGLE:
				toggle = true;
				break;
			case REPEAT_NONE:
			default:
				delay = 0;
				interval = 0;
				repeat = DeviceInfo.RepeatMode.NONE;
				break;
			}
			
			// All three setters run on every call, so choosing a new mode also clears the settings
			// of the previous one.
			buttonInfo.setRepeatPolicy(repeat, delay, interval);
			buttonInfo.setTrigger(trigger);
			buttonInfo.setToggle(toggle);
		}
    }
    
    /**
     * An inner class so it can use the outer page's helper to convert between drawable names and
     * ids.
     */
    private class ColorSelector implements AdapterView.OnItemClickListener {

    	private class ColorPair {
    		public int pressedRes;
    		public int releasedRes;
    		
    		public ColorPair(int pressed, int released) {
    			pressedRes = pressed;
    			releasedRes = released;
    		}
    		public boolean matches(ColorPair color) {
    			// Matches only when both the pressed and the released ids are equal; null never
    			// matches.
    			return color == null ? false : pressedRes==color.pressedRes&&releasedRes==color.releasedRes; 
    		}
    	}
    	
	    private class ColorAdapter extends ArrayAdapter<ColorPair> {
			public ColorAdapter(Context context, int textViewResourceId, List<ColorPair> objects) {
				super(context, textViewResourceId, objects);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = null;
				if( convertView == null ) {
					// A newly built view shows the released drawable and carries its ColorPair as
					// the tag, which onItemClick and loadColor read back.
					image = new ImageView(getContext());
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
					image.setImageResource(getItem(position).releasedRes);
					image.setTag(getItem(position));
				} else {
					image = (ImageView)convertView;
				}
				return image;
			}
    	}
    	
	    private GridView grid;
    	private ColorPair selected;
    	/**
    	 * An entry's index in this array is the value stored with setBGColor and read back by
    	 * getBGColor, so the order must stay fixed.
    	 */
    	private ColorPair colors[] = {
    			new ColorPair(R.drawable.std_mouse_bg_pressed, R.drawable.std_mouse_bg_released),
    			new ColorPair(R.drawable.std_mouse_bg_pressed_light_blue, R.drawable.std_mouse_bg_released_light_blue),
	    	};
    	
    	private ImageView preview;
    	
    	public ColorSelector(View view, ImageView preview) {
    		grid = (GridView)view.findViewById(R.id.xpad_color_table);
    		grid.setAdapter(new ColorAdapter(view.getContext(), 0, Arrays.asList(colors)));
    		grid.setOnItemClickListener(this);
    		this.preview = preview;
    	}
    	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if( view == null ) {
				return;
			}
			
			// The choice comes from the clicked view's tag; the preview changes only when that tag
			// holds a pair.
			selected = (ColorPair)view.getTag();
			
			if( selected != null ) {
				preview.setBackgroundResource(selected.releasedRes);
			}
		}
		
		public void loadColor(final EditableButtonInfo buttonInfo) {
			if( buttonInfo==null ) {
				return ;
			}
			final ButtonInfo info = buttonInfo.getButtonInfo();
			// Turns the stored background names back into ids and searches the array for a pair
			// with both ids equal.
			final int releaseRes = helper.getResourceId(info.getBackgroundUp());
			final int pressedRes = helper.getResourceId(info.getBackgroundDown());
			final ColorPair find = new ColorPair(pressedRes, releaseRes);
			
			int index = -1;
			for (int i=0; i<colors.length; ++i) {
				if (find.matches(colors[i])) {
					index = i;
					break;
				}
			}
			
			if (index>=0) {
				// Builds a fresh view for the matching position just to read its tag, which is
				// colors[index].
				selected = (ColorPair)grid.getAdapter().getView(index, null, null).getTag();
				preview.setBackgroundResource(selected.releasedRes);
			}
			else {
				// With no match, the stored BG colour index is used as the grid position, so it
				// must be 0 or 1 here.
				selected = (ColorPair)grid.getAdapter().getView(buttonInfo.getBGColor(), null, null).getTag();
			}
			preview.setBackgroundResource(selected.releasedRes);
			// The foreground drawable goes into the preview only when its name resolves to a
			// positive id.
			int res = helper.getResourceId(buttonInfo.getForegroundUp());
			if (res > 0) {
				preview.setImageResource(res);
			}
		}
		
		public void saveColor(final EditableButtonInfo buttonInfo) {
			if( buttonInfo==null ) {
				return ;
			}
			// Stores the index of the first equal pair. With nothing selected it stores 0; a
			// selection that matches no pair leaves the stored value as it was.
			if (selected != null) {
				for (int i=0; i<colors.length; ++i) {
					if (selected.matches(colors[i])) {
						buttonInfo.setBGColor(i);
						break;
					}
				}
			}
			else {
				buttonInfo.setBGColor(0);
			}
		}
    }
}
