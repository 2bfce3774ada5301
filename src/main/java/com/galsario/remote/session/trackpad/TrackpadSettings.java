/*
 * Shows a popup with three sliders and a choice of five mouse-button layouts, passing each change
 * to an ITrackpadSettingsChanger. The first show builds the popup; every show resets it to the
 * first page and loads the current values from the changer. The second page holds the layout
 * buttons: picking one or pressing back returns to the first page, while back on the first page or
 * a touch outside dismisses the popup. Parallel arrays link slider ids to setting types and layout
 * button ids to indicator images by index.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;

public class TrackpadSettings {
	private ITrackpadSettingsChanger changer;
	private Context context;
	private ViewGroup rootView;
	/**
	 * 0 while the first page is visible, 1 on the layout page; the back key uses it to choose
	 * between returning and dismissing.
	 */
	private int currentPage = 0;

	private PopupWindow popupWindow = null;
	private View anchorView = null;

	/**
	 * sliderIds[i] reports its value as sliderTypes[i], so both arrays must keep the same length
	 * and order.
	 */
	int[] sliderIds = {
			R.id.trackpad_settings_sensitivity,
			R.id.trackpad_settings_acceleration,
			R.id.trackpad_settings_transparency };

	ITrackpadSettingsChanger.TYPE[] sliderTypes = {
			ITrackpadSettingsChanger.TYPE.SENSITIVITY,
			ITrackpadSettingsChanger.TYPE.ACCELERATION,
			ITrackpadSettingsChanger.TYPE.TRANSPARENCY };

	/**
	 * mouseImageIds[i] is the indicator for layout i, the same index that mouseLayoutIds matches
	 * and that setMouseLayout receives.
	 */
	int[] mouseImageIds = {
			R.drawable.trackpad_mouse_bottom,
			R.drawable.trackpad_mouse_side_bottom,
			R.drawable.trackpad_mouse_side_center,
			R.drawable.trackpad_mouse_left,
			R.drawable.trackpad_mouse_right };

	int[] mouseLayoutIds = {
			R.id.trackpad_settings_mouse_layout1,
			R.id.trackpad_settings_mouse_layout2,
			R.id.trackpad_settings_mouse_layout3,
			R.id.trackpad_settings_mouse_layout4,
			R.id.trackpad_settings_mouse_layout5 };

	public interface ITrackpadSettingsChanger {
		public enum TYPE {
			/**
			 * TYPE_COUNT follows the real types and is not a setting; syncSliders skips it.
			 */
			SENSITIVITY, ACCELERATION, TRANSPARENCY, TYPE_COUNT
		};

		public void setValue(TYPE type, int value);

		public int getValue(TYPE type);

		public int getMouseLayout();

		void setMouseLayout(int layout);
	};

	public TrackpadSettings(Context context, ITrackpadSettingsChanger changer) {
		this.context = context;
		this.changer = changer;
	}

	private SeekBar.OnSeekBarChangeListener sliderListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Also runs when syncSliders calls setProgress with a different value, which writes
			// that value back to the changer.
			int id = seekBar.getId();

			for (int i = 0; i < sliderIds.length; i++) {
				if (sliderIds[i] == id) {
					changer.setValue(sliderTypes[i], progress);
					break;
				}
			}
		}
	};

	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Saves the chosen layout index, highlights it, and slides back to the first page.
			int id = v.getId();

			for (int i = 0; i < mouseLayoutIds.length; i++) {
				if (id == mouseLayoutIds[i]) {
					changer.setMouseLayout(i);
					highlightMouseLayout(i);
					showMainPage(true);
					break;
				}
			}
		}
	};

	private void createPopup() {

		// Inflated with no parent, so rootView usually has no layout params and the height below
		// falls back to FILL_PARENT.
		rootView = (ViewGroup) ((LayoutInflater) context
				.getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.trackpad_settings, null);

		rootView.findViewById(R.id.trackpad_settings_command_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMainPage(true);
					}
				});

		rootView.findViewById(R.id.trackpad_settings_mouse_button_position)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSecondPage();
					}
				});

		for (int i = 0; i < sliderIds.length; i++) {
			SeekBar slider = (SeekBar) rootView.findViewById(sliderIds[i]);
			slider.setOnSeekBarChangeListener(sliderListener);
		}

		for (int i = 0; i < mouseLayoutIds.length; i++) {
			View control = rootView.findViewById(mouseLayoutIds[i]);
			control.setOnClickListener(layoutClickListener);
		}

		ViewGroup.LayoutParams layout = rootView.getLayoutParams();
		int height = (layout != null && layout.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? ViewGroup.LayoutParams.WRAP_CONTENT
				: ViewGroup.LayoutParams.FILL_PARENT;

		PopupContainer container = new PopupContainer(context);
		ViewGroup.LayoutParams menuLayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);
		container.setBackgroundDrawable(new BitmapDrawable());
		container.addView(rootView, menuLayout);

		// The last argument makes the popup focusable, so key events such as back reach
		// PopupContainer.
		popupWindow = new PopupWindow(container,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

	}

	/**
	 * Needs createPopup to have run, because it reads popupWindow.
	 */
	private void syncSliders() {
		View root = popupWindow.getContentView();

		if (root != null) {
			for (int i = 0; i < sliderIds.length; i++) {
				SeekBar slider = (SeekBar) root.findViewById(sliderIds[i]);
				if (sliderTypes[i] != ITrackpadSettingsChanger.TYPE.TYPE_COUNT) {
					slider.setProgress(changer.getValue(sliderTypes[i]));
				}
			}

			highlightMouseLayout(changer.getMouseLayout());
		}
	}

	/**
	 * layout must be 0 to 4; any other value overruns mouseImageIds.
	 */
	private void highlightMouseLayout(int layout) {
		// Set the layout indicator.
		ImageView layoutIndicator = (ImageView) rootView
				.findViewById(R.id.trackpad_mouse_layout_indicator);
		layoutIndicator.setImageResource(mouseImageIds[layout]);

		// Highlight the correct layout button.
		for (int i = 0; i < mouseLayoutIds.length; i++) {
			ImageView iv = (ImageView) rootView.findViewById(mouseLayoutIds[i]);

			if (i == layout) {
				iv.setBackgroundResource(R.drawable.trackpad_settings_mouse_layout_selected);
			} else {
				iv.setBackgroundResource(0);
			}
		}
	}

	private void showMainPage(boolean animate) {
		rootView.findViewById(R.id.trackpad_settings_command_back)
				.setVisibility(View.INVISIBLE);

		View secondPage = rootView
				.findViewById(R.id.trackpad_settings_dialog_page_2);
		secondPage.setVisibility(View.GONE);

		if (animate) {
			secondPage.startAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.slide_out_right));
		}

		View firstPage = rootView
				.findViewById(R.id.trackpad_settings_dialog_page_1);
		firstPage.setVisibility(View.VISIBLE);

		if (animate) {
			firstPage.startAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.slide_in_left));
		}

		currentPage = 0;
	}

	private void showSecondPage() {
		rootView.findViewById(R.id.trackpad_settings_command_back)
				.setVisibility(View.VISIBLE);

		View firstPage = rootView
				.findViewById(R.id.trackpad_settings_dialog_page_1);
		// The first page's height is read before it is hidden so that the second page keeps at
		// least that height and the popup does not shrink.
		int h = firstPage.getHeight();
		firstPage.setVisibility(View.GONE);
		firstPage.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_out));

		View secondPage = rootView
				.findViewById(R.id.trackpad_settings_dialog_page_2);
		secondPage.setVisibility(View.VISIBLE);
		secondPage.setMinimumHeight(h);
		secondPage.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_in));

		currentPage = 1;
	}

	/**
	 * With BOTTOM gravity the y offset counts up from the screen bottom: on a 1920-pixel screen an
	 * anchor whose top is at 1700 gives 220, so the popup's bottom meets the anchor's top. A null
	 * anchor refreshes the content but shows nothing.
	 */
	public void show(View anchor) {
		if (popupWindow == null) {
			createPopup();
		}

		showMainPage(false);
		syncSliders();

		if (anchor != null) {
			int[] xy = new int[2];

			anchor.getLocationOnScreen(xy);
			xy[1] = Math.max(context.getResources().getDisplayMetrics().heightPixels
					- xy[1], 0);
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT,
					xy[0], xy[1]);

			anchorView = anchor;
		}
	}

	/**
	 * Acts only when the popup was shown from an anchor and is visible; it adds offset to the
	 * distance from the bottom used in show.
	 */
	public void updateOffset(int offset) {
		if (anchorView != null && popupWindow.isShowing()) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int[] xy = new int[2];

			anchorView.getLocationOnScreen(xy);
			xy[1] = Math.max(dm.heightPixels - xy[1], 0);
			xy[1] += offset;

			popupWindow.update(xy[0], xy[1],
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return (popupWindow != null) ? popupWindow.isShowing() : false;
	}

	private class PopupContainer extends FrameLayout {

		public PopupContainer(Context context) {
			super(context);
		}

		/**
		 * Back is handled on key-up only after this view tracked the matching down event, so a
		 * stray up does not close the popup.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {

			// Only interested in the BACK key at the moment. If we have
			// dispatcher state, use that to handle the key. Otherwise defer to
			// parent implementation.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state == null) {
					return super.dispatchKeyEvent(event);
				} else if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled() && state.isTracking(event)) {
					if (currentPage == 1) {
						showMainPage(true);
					} else {
						dismiss();
					}

					return true;
				}

				return super.dispatchKeyEvent(event);
			}

			return super.dispatchKeyEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// A down outside the container's bounds, or an ACTION_OUTSIDE event, dismisses the
			// popup.
			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				dismiss();
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				dismiss();
			} else {
				return super.onTouchEvent(event);
			}

			return true;
		}

		@Override
		public void sendAccessibilityEvent(int eventType) {
			// Accessibility events go to the inflated content once it exists.
			if (rootView != null) {
				rootView.sendAccessibilityEvent(eventType);
			} else {
				super.sendAccessibilityEvent(eventType);
			}
		}
	}
}
