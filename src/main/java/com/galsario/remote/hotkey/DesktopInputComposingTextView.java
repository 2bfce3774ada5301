/*
 * A translucent, initially hidden text view that shows the input method's composing text over the
 * remote desktop. Its own text watcher fades it in when text appears and fades it out when the
 * text is emptied. As an observer it receives a caret point, maps it through the zoom controller
 * to screen coordinates and moves itself there by setting RelativeLayout margins. setZoomControl
 * and setViewSize must be called before updates arrive, and the parent must be a RelativeLayout.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.utils.ViewUtil;
import com.galsario.zoom.ZoomController;

import java.util.Observable;
import java.util.Observer;

/**
 * Usually it hosts composing character
 */
public class DesktopInputComposingTextView extends TextView implements TextWatcher, Observer {
	private ZoomController zc;
	/**
	 * The 40 dp height converted to pixels, used as the offset when the view is flipped above the
	 * caret.
	 */
	private final int composingHeight;
	/**
	 * The bounds used for clamping stay zero until setViewSize runs, so until then the view is
	 * always placed above the caret.
	 */
	private int viewWidth;
	private int viewHeight;

	public DesktopInputComposingTextView(Context context) {
		super(context);
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		setTextColor(Color.WHITE);
		setPadding(6, 6, 6, 6);
		addTextChangedListener(this);
		this.setVisibility(View.GONE);
		composingHeight = ViewUtil.dpToPx(context, 40);
	}
	
	public void setZoomControl(ZoomController zc) {
		this.zc = zc;
	}
	
	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	public void update(Observable observable, Object data) {
		// A null notification leaves the position unchanged.
		if (data != null) {
			PointF pt = (PointF) data;

			PointF trans = zc.getModel().toSurface(pt.x, pt.y);
			int leftMargin = (int) trans.x;
			// The view sits 20 px below the caret. For example, with trans.y 300, view height 50
			// and viewHeight 340, 320 + 50 exceeds 340, so it moves to 300 minus composingHeight.
			int topMargin = (int) trans.y + 20;

			if (topMargin + getHeight() > viewHeight) {
				topMargin = (int) trans.y - composingHeight;
			}
			
			// The view is pulled back to the right edge. For example, with viewWidth 800, width
			// 120 and left 750, left becomes 680.
			if (leftMargin + getWidth() > viewWidth) {
				leftMargin = viewWidth - getWidth();
			}

			// The cast holds because Softkeyboard adds this view with getDefaultLayoutParams.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
			params.topMargin = topMargin;
			params.leftMargin = leftMargin;
			this.setLayoutParams(params);
		}
	}

	/**
	 * Return default layout params for this composing view
	 */
	public static RelativeLayout.LayoutParams getDefaultLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = 160;
		return params;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// isShown also checks the ancestors. Together with the emptiness test, this means the
		// animation runs only on a change between empty and non-empty, not on every keystroke.
		if (TextUtils.isEmpty(s) && isShown()) {
			this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out));
			this.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(s) && !isShown()) {
			this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in));
			this.setVisibility(View.VISIBLE);
		}
	}

}
