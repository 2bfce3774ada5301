/*
 * Base dialog that shows one page at a time inside a ViewFlipper whose pages are kept as a list of
 * layout ids. onCreate inflates the subclass's frame layout, and onContentChanged then finds the
 * flipper in it. restorePages lets the subclass seed the list through onPrepare and inflates the
 * current page. goForward and goBack inflate the neighbouring page next to the shown one, animate
 * to it and remove the old view, so only one page view remains after each move. Every inflated
 * page goes to the onPageAttached hook. The current index survives instance-state saving, and
 * dismiss resets both the list and the index.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.galsario.enterprise.CACHATTO.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PagedDialog extends Dialog {

	private final static Logger logger = LoggerFactory.getLogger("ST-View");
	
	/**
	 * Should return the resource ID of the layout for the content of the
	 * container.
	 */
	abstract protected int getLayoutResId();

	private ViewFlipper flipper;

	private View contentView;

	private ScrollView scrollView;

	/**
	 * An list of integers that specifies the layout ID of the individual pages.
	 */
	private List<Integer> pageIds = new ArrayList<Integer>();

	/**
	 * Index of the page currently shown.
	 */
	private int currentIndex = 0;

	/**
	 * The second argument receives the page's layout id from pageIds, not its position in the
	 * list.
	 */
	protected void onPageAttached(View currentPage, int modelIndex) {
		/* do nothing */
	}

	/**
	 * Called by restorePages before any page is inflated, so subclasses add their first pages
	 * here.
	 */
	protected void onPrepare(Bundle args) {
		/* do nothing */
	}

	public PagedDialog(Context context) {
		this(context, R.style.TransparentDialog);
	}

	public PagedDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Returns the content view inflated by {@link #inflateContent()}.
	 */
	protected View getContentView() {
		return contentView;
	}

	public void inflateContent() {
		// Inflated without a parent; setContentView then attaches it, which triggers
		// onContentChanged.
		contentView = getLayoutInflater().inflate(getLayoutResId(), null);
		setContentView(contentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before inflateContent calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflateContent();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onContentChanged() {
		// Runs on every setContentView, so a later refreshContent re-binds the flipper in the
		// newly inflated content.
		flipper = (ViewFlipper)getContentView().findViewById(R.id.ViewFlipper01);
       super.onContentChanged();
	}

	protected void addPages(int[] pageLayouts) {
		for (int i = 0; i < pageLayouts.length; i++) {
			addPage(pageLayouts[i]);
		}
	}

	protected void addPage(int layoutId) {
		pageIds.add(layoutId);
	}

	/**
	 * Removes the entry at currentIndex, not the last one. goBack is expected to follow, for
	 * example pages [A,B] at index 1 become [A], then goBack moves to index 0 and shows A.
	 */
	protected void removePage() {
		pageIds.remove(currentIndex);
	}

	protected int getPageCount() {
		return pageIds.size();
	}

	/**
	 * Needs the flipper, so it must run after onCreate; the current page is appended to the
	 * emptied flipper at position -1.
	 */
	public void restorePages(Bundle args) {
		onPrepare(args);
		flipper.removeAllViews();
		showPage(currentIndex, -1);
	}
	
	/**
	 * The first argument indexes pageIds; pos is the child position in the flipper, where -1
	 * appends.
	 */
	protected void showPage(int currentIndex2, int pos) {
		View currentPage = getLayoutInflater().inflate(pageIds.get(currentIndex2),
			null);
		flipper.addView(currentPage, pos);
		onPageAttached(currentPage, pageIds.get(currentIndex2));
	}

	protected void goBack() {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), 
				R.anim.push_bottom_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), 
				R.anim.push_bottom_out));
		// With one child shown at 0, pos-1 is -1, so the previous page is appended at index 1.
		// showPrevious wraps from 0 to that last child, and removeViewAt(0) then drops the old
		// page.
		if (currentIndex > 0) {
			currentIndex--;
			int pos = flipper.getDisplayedChild();
			showPage(currentIndex, pos - 1);
			flipper.showPrevious();
			flipper.removeViewAt(pos);
		}
	}
	
	protected void goForward() {
		int pageCount = pageIds.size();
		flipper.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), 
				R.anim.push_top_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), 
				R.anim.push_top_out));
		// Moves only if a later id exists, so callers add the next page first. Trace: shown child
		// 0, new page added at 1, showNext shows it, and removing index 0 leaves it as the only
		// child.
		if (currentIndex < pageCount - 1) {
			currentIndex++;
			int pos = flipper.getDisplayedChild();
			showPage(currentIndex, pos + 1);
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}

	public void refreshContent(int pageToShow) {
		// Re-inflates the whole frame and, through onContentChanged, re-binds the flipper.
		inflateContent();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// Only the index is saved under "Index"; getInt restores 0 if it is absent.
		state.putInt("Index", currentIndex);
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		currentIndex = state.getInt("Index");
		super.onRestoreInstanceState(state);
	}

	/**
	 * Touches inside the dialog's bounds are consumed; all others get the
	 * default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect dialogBounds = new Rect();
		// Touches inside the decor view's hit rectangle stop here, so only touches outside reach
		// Dialog's default handling, such as cancel-on-outside-touch.
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/*
	 * Reset the page state on dismiss.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Cleared after dismissal so that the next showing starts with an empty list, which lets a
		// subclass's onPrepare seed it again.
		pageIds.clear();
		currentIndex = 0;
	}

}
