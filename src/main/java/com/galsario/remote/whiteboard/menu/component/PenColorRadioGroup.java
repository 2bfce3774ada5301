/*
 * Pen color picker that maps each color name from a resource table to its color value and toolbar
 * drawable, keeping selectedIndex in step with the checked radio button. buildEntries runs in both
 * constructors, so resources must be set at construction; it fills a name-keyed map from three
 * parallel tables matched by position. A check change turns the tag into an index, then into an
 * entry, and pushes the color to the paint state, the drawable to the menu and the state to the
 * preview. loadPrefs applies a stored index to the paint state, and updateView checks the button
 * for the current index.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PenColorRadioGroup extends BaseTableRadioGroup {

	/**
	 * Keyed by color name; each value pairs the color from the value table with the drawable at
	 * the same position.
	 */
	protected HashMap<String, ColorEntry> entries;
	public PenColorRadioGroup(Resources resources, RadioGroup radioGroup,
			String prefKey, int defaultColorIndex) {
		super(resources, radioGroup, prefKey, defaultColorIndex);
		buildEntries();
	}
	public PenColorRadioGroup(Resources resources, String prefKey, int defaultColorIndex) {
		super(resources, prefKey, defaultColorIndex); 
		buildEntries();
	}

	@Override
	public void bindListeners(RadioGroup radioGroup,
			AbstractPaintState paintState, WBMenuPreview preview, ToolPopupMenu menu) {
		this.radioGroup = radioGroup;
		if (this.radioGroup == null)
			return;
		CheckedListener listener = new CheckedListener(paintState, preview) {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tags hold color names, so the tag is mapped back to its table position before
				// the entry lookup.
				View groupView = group.findViewById(checkedId);
				if (groupView != null && groupView.getTag() != null) {
					String tag = groupView.getTag().toString();
					selectedIndex = colorIndexOf(tag);
					ColorEntry entry = entryFor(colorNames().get(selectedIndex));
					paintState.setColor(entry.color);
					menu.setValue(entry.drawableRes);
					preview.setPaintState(paintState);
				}
			}
		};
		this.radioGroup.setOnCheckedChangeListener(listener);
	}

	@Override
	public void updateView(ToolPopupMenu menu) {
		// selectedIndex is turned back into a name and then into the id of the tagged button.
		// radioGroup must already be set.
		int checkInfo = findButtonIdByTag(radioGroup, colorNames().get(
				selectedIndex));
		this.radioGroup.check(checkInfo);
		menu.setValue(getDrawableRes());
	}

	@Override
	public void savePrefs(SharedPreferences pref) {
		// Nothing is written until a radio group has been attached.
		if (radioGroup == null || pref == null)
			return;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(prefKey, selectedIndex);
		editor.commit();
	}

	@Override
	public void loadPrefs(SharedPreferences pref, AbstractPaintState paintState) {
		if (pref == null || paintState == null)
			return;
		selectedIndex = pref.getInt(prefKey, defaultIndex);
		// A stored index outside the current table falls back to the default
		if(isOutOfRange(colorNames().size(),selectedIndex)){
			selectedIndex = defaultIndex;
		}
		ColorEntry entry = entryFor(colorNames().get(selectedIndex));
		paintState.setColor(entry.color);
	}

    /**
     * Re-read from resources on every call, as are the names.
     */
    protected List<Integer> colorValues() {
        return wrapIntArray(resources.getIntArray(R.array.wb_pen_color_value_table));
    }

    protected List<String> colorNames() {
    	String[] ar = resources.getStringArray(R.array.wb_pen_color_name_table);
    	return new catchArrayList<String>(Arrays.asList(ar));
    }

    /**
     * Five drawables, matched to names by position.
     */
    protected List<Integer> drawableIds() {
        return wrapIntArray(new int[] { R.drawable.wb_toolbar_pen_red_selector,
                    R.drawable.wb_toolbar_pen_yellow_selector,
                    R.drawable.wb_toolbar_pen_blue_selector,
                    R.drawable.wb_toolbar_pen_green_selector,
                    R.drawable.wb_toolbar_pen_black_selector });
    }
    
    /**
     * Linear search that returns 0 when no name matches, so an unknown tag selects the first
     * color.
     */
    private int colorIndexOf(String currentName) {
    	for (int i = 0; i < colorNames().size(); i++)
        {
            if (colorNames().get(i).equals(currentName))
            {
                return i;
            }
        }

        return 0;
    }

    final ColorEntry entryFor(String colorName) {
    	// Without a table an empty entry is returned
    	ColorEntry fallback =  new ColorEntry(0, 0);
    	// With a table present, a name that is not in it yields null from the map.
    	return entries == null ? fallback : entries.get(colorName);
    }
    
    @Override
    public int getDrawableRes() {
        return entryFor(colorNames().get(selectedIndex)).drawableRes;
    }
    
    private void buildEntries() {
    	if (entries == null) {
			entries = new HashMap<String, ColorEntry>();
			// indexOf finds the first position of a name, so a repeated name maps to the value and
			// drawable at its first position.
			for (String colorName : colorNames()) {
				int index = colorNames().indexOf(colorName);
				// Past the end of the value or drawable table, wrapIntArray yields that table's
				// first value, or 0 when the table is empty.
				ColorEntry cEntry = new ColorEntry(colorValues().get(index), drawableIds().get(index));
				entries.put(colorName, cEntry);
			}
    	}
    }

	/**
	 * Color value and drawable resource id for one color name.
	 */
	public class ColorEntry {
		public ColorEntry(int color, int drawable) {
			this.color = color;
			drawableRes = drawable;
		}
		public int color;
		public int drawableRes;
	}
}
