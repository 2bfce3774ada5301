/*
 * Keeps one integer size setting in step across a SeekBar, a paint state, a preview and
 * SharedPreferences. bindListeners attaches a listener whose progress callbacks set the paint
 * size, refresh the preview and record the value. savePrefs stores that value, loadPrefs reads it
 * back (or the default) and applies it to the paint state, and updateView moves the SeekBar to it.
 * A SeekBar must be attached through the first constructor, setSeekBar or bindListeners before
 * updateView is called.
 */
package com.galsario.remote.whiteboard.menu.component;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.menu.ToolPopupMenu;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

public class BaseSeekBarGroup {
	protected String prefKey;
	protected int defaultValue;
	/**
	 * Current size: the progress listener and loadPrefs write it, and savePrefs and updateView
	 * read it.
	 */
	protected int value;
	protected int max;
	protected SeekBar seekBar;

	public BaseSeekBarGroup(SeekBar seekBar, String prefKey, int defaultValue,
			int max) {
		this.seekBar = seekBar;
		this.prefKey = prefKey;
		this.defaultValue = defaultValue;
		this.max = max;
	}

	public BaseSeekBarGroup(String prefKey, int defaultValue,
			int max) {
		this.prefKey = prefKey;
		this.defaultValue = defaultValue;
		this.max = max;
	}
	
	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public void bindListeners(SeekBar seekBar, AbstractPaintState paintState,
			WBMenuPreview preview, ToolPopupMenu menu) {
		this.seekBar = seekBar;
		if (this.seekBar == null)
			return;
		// The range is set before the listener is attached, so reported progress runs from 0 to
		// max.
		this.seekBar.setMax(max);
		SizeChangeListener listener = new SizeChangeListener(paintState,
				preview) {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				super.onProgressChanged(seekBar, progress, fromUser);
				// Recording the progress here lets savePrefs store the size the user last picked.
				value = progress;
			}
		};
		this.seekBar.setOnSeekBarChangeListener(listener);
	}

	public void savePrefs(SharedPreferences pref) {
		if (pref == null)
			return;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(prefKey, value);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	public void loadPrefs(SharedPreferences pref, AbstractPaintState paintState) {
		if (pref == null || paintState == null)
			return;
		// With no stored entry under prefKey, the constructor's default is used.
		value = pref.getInt(prefKey, defaultValue);
		paintState.setSize(value);
	}
	
	public void updateView(ToolPopupMenu menu) {
		// When a listener is bound, Android reports a changed progress to it, so this also updates
		// the paint size and the preview.
		this.seekBar.setProgress(value);
	}

	protected class SizeChangeListener implements SeekBar.OnSeekBarChangeListener {
		private AbstractPaintState paintState;
		private WBMenuPreview preview;

		public SizeChangeListener(AbstractPaintState paintState,
				WBMenuPreview preview) {
			this.paintState = paintState;
			this.preview = preview;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			paintState.setSize(progress);
			this.preview.setPaintState(paintState);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

}
