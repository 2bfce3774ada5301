/*
 * Base for option tables shown as radio buttons, where each button's tag names a table entry and
 * selectedIndex points into that table. Subclasses bind change listeners, persist the index under
 * prefKey and check the matching button in updateView, using findButtonIdByTag to turn a name back
 * into a view id. wrapIntArray and catchArrayList give list views over resource tables that log
 * instead of throwing on a bad index. isOutOfRange rejects stored indexes that no longer fit a
 * table.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTableRadioGroup {
	private static final Logger logger = LoggerFactory
			.getLogger("ST-WB");
	/**
	 * Index used when nothing is stored, or when the stored index is out of range.
	 */
	protected int defaultIndex = 0;
	protected int selectedIndex;
	protected String prefKey;
	protected Resources resources;
	protected RadioGroup radioGroup;

	public BaseTableRadioGroup(Resources resources, RadioGroup radioGroup,
			String prefKey, int defaultIndex) {
		this.resources = resources;
		this.radioGroup = radioGroup;
		this.prefKey = prefKey;
		this.defaultIndex = defaultIndex;
	}
	public BaseTableRadioGroup(Resources resources, 
			String prefKey, int defaultIndex) {
		this.resources = resources;
		this.prefKey = prefKey;
		this.defaultIndex = defaultIndex;
	}

	public void setRadioGroup(RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	public abstract void bindListeners(RadioGroup radioGroup,
			AbstractPaintState paintState, WBMenuPreview preview,
			ToolPopupMenu menu);

	public abstract void savePrefs(SharedPreferences pref);

	public abstract void loadPrefs(SharedPreferences pref,
			AbstractPaintState paintState);

	public abstract void updateView(ToolPopupMenu menu);

	/**
	 * Depth-first search for the id of the first RadioButton whose tag text equals tag, descending
	 * into nested ViewGroups such as table rows. Returns 0 for a null view, an empty tag or no
	 * match.
	 */
	protected int findButtonIdByTag(ViewGroup view, String tag) {
		if (view == null || TextUtils.isEmpty(tag)) {
			return 0;
		}

		int targetId = 0;
		for (int i = 0; i < view.getChildCount(); i++) {
			View childView = view.getChildAt(i);
			if (childView instanceof RadioButton) {
				if (childView.getTag() != null
						&& tag.equals(childView.getTag().toString())) {
					targetId = childView.getId();
					break;
				}
			} else if (childView instanceof ViewGroup) {
				// A nested group ends the search only when it returns a positive id; otherwise the
				// scan continues with the next child.
				int rd = findButtonIdByTag((ViewGroup) childView, tag);
				targetId = rd;
				if (rd > 0) {
					break;
				}
			}
		}

		if (targetId == 0) {
			logger.info("PenMenu::getRadioBtnIdByTag failed, maybe groupView has another ViewGroup");
		}
		return targetId;
	}

	/**
	 * Holds the paint state and preview for subclass callbacks; the base callback does nothing.
	 */
	protected class CheckedListener implements
			RadioGroup.OnCheckedChangeListener {
		private AbstractPaintState paintState;
		private WBMenuPreview preview;

		public CheckedListener(AbstractPaintState paintState,
				WBMenuPreview preview) {
			this.paintState = paintState;
			this.preview = preview;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	}

	/**
	 * Read-only Integer view over values that reads the array on every access.
	 */
	public List<Integer> wrapIntArray(final int[] values) {
		return new AbstractList<Integer>() {
			@Override
			public Integer get(int index) {
				return valueAt(index);
			}

			@Override
			public int size() {
				return values.length;
			}

			// Array {3, 7}: valueAt(1) gives 7, but valueAt(5) logs and returns 3, because
			// values[0] was read before the failing access. Only an empty array yields 0.
			public Integer valueAt(int index) {
				Integer result = 0;
				try {
					// An empty array or an invalid index leaves the result at 0
					result = values[0];
					result = values[index];
				} catch (Exception e) {
					logger.warn("BaseTableRadioGroup:: upgrade? GetList:"+e.toString());
				}
				return result;
			}
		};
	}
	/**
	 * True when index lies outside 0..count-1. For count 5, index 5 or -1 gives true and index 2
	 * gives false.
	 */
	protected boolean isOutOfRange(int count, int index) {
		if ((index < count) && (index >= 0)) {
			return (0 >= count);
		}
		return true;
	}
	/**
	 * Base result is 0; subclasses return the drawable for the current selection.
	 */
	public int getDrawableRes() {
		return 0;
	}
	
	/**
	 * List that logs and returns null instead of throwing when the index is invalid.
	 */
	public class catchArrayList<E> extends ArrayList<E>{
		private static final long serialVersionUID = 1L;

		public catchArrayList(int capacity) {
		     super(capacity);
		}

		public catchArrayList() {
		     super();
		}

		public catchArrayList(Collection<? extends E> c) {
		     super(c);
		}
		  
		@Override
		public E get(int index){
			E e = null;
			try{
				// For a non-empty list, an invalid index returns element 0, since it was read
				// first. Only an empty list gives null.
				e = super.get(0);
				e = super.get(index);
			}catch(IndexOutOfBoundsException outOfRange){
				logger.warn("BaseTableRadioGroup:: upgrade? GetList:"+outOfRange.toString());
			}catch(Exception ex){
				logger.warn("BaseTableRadioGroup:: GetList:"+ex.toString());
			}
			return e;
		}
	}

}
