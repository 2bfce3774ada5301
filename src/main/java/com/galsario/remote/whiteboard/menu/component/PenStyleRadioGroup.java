/*
 * Pen style picker combining two radio groups. One chooses a color from the same name table as
 * PenColorRadioGroup; the other chooses a dash style from a separate name table. Each color has a
 * solid and a dashed StyleEntry, and the pair (color name, whether dashIndex is above 0) selects
 * the entry whose drawable the menu shows. bindDashListeners attaches the dash listener and then
 * calls bindListeners for the color group, so both groups are set when updateView runs. Both
 * indexes are saved under separate keys and restored, with range checks, by loadPrefs.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PenStyleRadioGroup extends BaseTableRadioGroup {
	private String dashPrefKey;
	/**
	 * Position in the dash name table: 0 means solid, and any higher position means dashed.
	 */
	private int dashIndex;
	private RadioGroup dashRadioGroup;
	/**
	 * Two entries per color, solid then dashed, built once in the constructor.
	 */
	protected List<StyleEntry> entries;

	public PenStyleRadioGroup(Resources resources, RadioGroup radioGroup,
			String prefKey, String dashPrefKey, int defaultIndex) {
		super(resources, radioGroup, prefKey, defaultIndex);
		this.dashPrefKey = dashPrefKey;
		buildEntries();
	}

	public PenStyleRadioGroup(Resources resources, 
			String prefKey, String dashPrefKey, int defaultIndex) {
		super(resources, prefKey, defaultIndex);
		this.dashPrefKey = dashPrefKey;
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
				View groupView = group.findViewById(checkedId);
				if (groupView != null && groupView.getTag() != null) {
					String tag = groupView.getTag().toString();
					// Only the color changes here; the current dashIndex is kept so the drawable
					// matches the chosen dash style.
					selectedIndex = colorIndexOf(tag);
					StyleEntry entry = findEntry(colorNames().get(selectedIndex), dashIndex);
					paintState.setColor(entry.color);
					menu.setValue(entry.drawableRes);
					preview.setPaintState(paintState);
				}
			}
		};
		this.radioGroup.setOnCheckedChangeListener(listener);
	}
	
	public void bindDashListeners(RadioGroup radioGroup, RadioGroup dashRadioGroup,
			AbstractPaintState paintState, WBMenuPreview preview, ToolPopupMenu menu) {
		this.dashRadioGroup = dashRadioGroup;
		if (this.dashRadioGroup == null)
			return;
		CheckedListener listener = new CheckedListener(paintState, preview) {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View groupView = group.findViewById(checkedId);
				if (groupView != null && groupView.getTag() != null) {
					String tag = groupView.getTag().toString();
					// Sets dash mode and the drawable but leaves the paint color alone, pairing
					// the new dash choice with the current selectedIndex.
					dashIndex = dashIndexOf(tag);
					paintState.setDashEnable(isDashed(dashIndex));
					StyleEntry entry = findEntry(colorNames().get(selectedIndex), dashIndex);
					menu.setValue(entry.drawableRes);
					preview.setPaintState(paintState);
				}
			}
		};
		this.dashRadioGroup.setOnCheckedChangeListener(listener);
		// Binding the color group here also stores radioGroup, which updateView and savePrefs
		// need.
		bindListeners(radioGroup, paintState, preview, menu);
	}
	@Override
	public void updateView(ToolPopupMenu menu) {
		int colorInfo = findButtonIdByTag(radioGroup, colorNames().get(
				selectedIndex));
		this.radioGroup.check(colorInfo);
		// Both groups must be attached, through bindDashListeners, before this is called.
		int dashInfo = findButtonIdByTag(dashRadioGroup, dashNames().get(
				dashIndex));
		this.dashRadioGroup.check(dashInfo);
		menu.setValue(getDrawableRes());
	}

	@Override
	public void savePrefs(SharedPreferences pref) {
		if (radioGroup == null || pref == null)
			return;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(prefKey, selectedIndex);
		// Both indexes go out in a single commit.
		editor.putInt(dashPrefKey, dashIndex);
		editor.commit();
	}

	@Override
	public void loadPrefs(SharedPreferences pref, AbstractPaintState paintState) {
		if (pref == null || paintState == null)
			return;
		selectedIndex = pref.getInt(prefKey, defaultIndex);
		// A missing dash setting defaults to 0, meaning solid.
		dashIndex = pref.getInt(dashPrefKey, 0);
		
		// Stored indexes outside the current tables fall back to defaults
		if(isOutOfRange(colorNames().size(),selectedIndex)){
			selectedIndex = defaultIndex;
		}
		if(isOutOfRange(dashNames().size(),dashIndex)){
			dashIndex = 0;
		}
		// A stored dash index of 2 in a table of three passes the range check and counts as
		// dashed, so the dashed entry for the color is used.
		StyleEntry entry = findEntry(colorNames().get(selectedIndex), dashIndex);
		paintState.setColor(entry.color);
		paintState.setDashEnable(isDashed(dashIndex));
	}

	protected List<Integer> colorValues() {
        return wrapIntArray(resources.getIntArray(R.array.wb_pen_color_value_table));
    }

    protected List<String> colorNames() {
    	String[] ar = resources.getStringArray(R.array.wb_pen_color_name_table);
    	return new catchArrayList<String>(Arrays.asList(ar));
    }

    protected List<Integer> drawableIds() {
        // Two drawables per color in the same order as the names: solid at the even position,
        // dashed at the next odd one.
        return wrapIntArray(new int[] { R.drawable.wb_shape_circle_red_selector, R.drawable.wb_shape_circle_dash_red_selector,
                                        R.drawable.wb_shape_circle_yellow_selector, R.drawable.wb_shape_circle_dash_yellow_selector,
                                        R.drawable.wb_shape_circle_blue_selector, R.drawable.wb_shape_circle_dash_blue_selector,
                                        R.drawable.wb_shape_circle_green_selector, R.drawable.wb_shape_circle_dash_green_selector,
                                        R.drawable.wb_shape_circle_black_selector, R.drawable.wb_shape_circle_dash_black_selector });
    }

    private List<String> dashNames() {
    	String[] ar = resources.getStringArray(R.array.wb_dot_name_table);
    	return new catchArrayList<String>(Arrays.asList(ar));
    }
    
    /**
     * Every index above 0 counts as dashed, so all dash styles after the first share the dashed
     * drawable.
     */
    private boolean isDashed(int dashIndex) {
    	return (dashIndex > 0);
    } 
    /**
     * Returns 0, solid, when no dash name matches the tag.
     */
    private int dashIndexOf(String currentName) {
		for (int i = 0; i < dashNames().size(); i++) {
			if (dashNames().get(i).equals(currentName)) {
				return i;
			}
		}
		return 0;
    }
    
    final int colorIndexOf(String currentName) {
    	for (int i = 0; i < colorNames().size(); i++)
        {
            if (colorNames().get(i).equals(currentName))
            {
                return i;
            }
        }

        return 0;
    }

    /**
     * Linear scan for the entry with this name and dash flag. Returns null when entries is null or
     * nothing matches.
     */
    private StyleEntry findEntry(String colorName, int dashIndex) {
    	StyleEntry entry = null;
    	if (entries != null) {
	    	boolean dashFlag = isDashed(dashIndex);
	    	for (StyleEntry e : entries) {
	    		if (e.name.equals(colorName) && e.dashed == dashFlag) {
	    			entry = e;
	    			break;
	    		}
	    	}
    	}
    	return entry;
    }
    
    @Override
    public int getDrawableRes() {
        StyleEntry entry = findEntry(colorNames().get(selectedIndex), dashIndex);
        // A missing entry gives 0 rather than null.
        return entry == null? 0 : entry.drawableRes;
    }
    
    private void buildEntries() {
    	if (entries == null) {
			entries = new ArrayList<StyleEntry>();
			
			// Each color has a solid and a dashed drawable, stored in pairs
			for (String colorName : colorNames()) {
				// A color at position 2 takes drawables 4 (solid) and 5 (dashed), and both entries
				// share its color value.
				int colorIndex = colorNames().indexOf(colorName);
				StyleEntry solid = new StyleEntry(colorName,
						colorValues().get(colorIndex), drawableIds().get(
								colorIndex * 2), false);
				StyleEntry dashed = new StyleEntry(colorName,
						colorValues().get(colorIndex), drawableIds().get(
								colorIndex * 2 + 1), true);
				entries.add(solid);
				entries.add(dashed);
			}
    	}
    }
	public class StyleEntry {
		public StyleEntry(String name, int color, int drawableRes, boolean dashed) {
			this.name = name;
			this.color = color;
			this.drawableRes = drawableRes;
			this.dashed = dashed;
		}

		public String name;
		public int color;
		public int drawableRes;
		public boolean dashed;
	}
}
