package com.galsario.remote.xpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.galsario.remote.xpad.ResourceResolver;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

/**
 * Base class for one wizard page. It wraps the inflated page view, holds the widget being built,
 * and through buttonMode tells the dialog what the next button does.
 */
public abstract class XpadWizardSubView {
	/**
	 * Any value other than these two is read as a layout id, so a page layout id must never be -1
	 * or 0.
	 */
	public static final int NAV_NONE = -1;
	public static final int NAV_NEXT = 0;

	public interface OnNavigateListener {
		public void onFinish();
		public void onNext(int subType);
	}
	
	/**
	 * Our GUI views.
	 */
	protected View view;
	protected Dialog dialog;
	protected Button nextButton;
	protected WidgetInfo widget;

	/**
	 * The layout resource id
	 */
	protected int layoutId;

	protected OnNavigateListener listener;
	protected int stepLimit;
	/**
	 * Navigation mode: NAV_NONE, NAV_NEXT or the layout id of the next page.
	 */
	protected int buttonMode;

	/**
	 * Utilities for resource normalization
	 */
	protected ResourceResolver helper;
	protected Handler handler;
	
	public void setNavigateListener(OnNavigateListener listener) {
		this.listener = listener;
	}

	public XpadWizardSubView(View view, int layoutId, OnNavigateListener listener, Context context) {
		this.view = view;
		this.layoutId = layoutId;
		// By default next commits the widget. A page that leads on to another page sets buttonMode
		// to that page's layout id.
		this.buttonMode = NAV_NEXT;
		this.listener = listener;
		this.helper = new ResourceResolver(context);
		this.widget = null;
		this.stepLimit = 5;
		this.nextButton = null;
		this.handler    = null;
		this.dialog     = null;
	}

	public int getButtonMode() {
		return buttonMode;
	}

	public int getLayoutId() {
		return this.layoutId;
	}
	
	/*
	 * These methods commit, load and validate the model that backs the page.
	 */
	
	protected void setWidget(WidgetInfo widget) {
		this.widget = widget;
	}
	
	/**
	 * onEnter runs only when an existing widget is being edited. In add mode the widget, which may
	 * be null, is just stored.
	 */
	protected void loadWidget(WidgetInfo widget, boolean edit) {
		this.widget = widget;
		if (edit) {
			onEnter();	
		}
	}
	
	protected WidgetInfo getWidget() {
		return this.widget;
	}

	/*
	 * Override to prevent navigation to the next page.
	 */
	protected boolean isValid() {
		return true;
	}

	/**
	 * Called when an existing widget is loaded for editing.
	 */
	protected void onEnter() {

	}

	protected void setStepLimit(int limit) {
		this.stepLimit = limit;
	}
	
	protected void setNextButton(Button nextButton) {
		this.nextButton	= nextButton;
	}
	/**
	 * must make override to fill out the content region for each sub view
	 * 
	 */
	protected abstract void initContent(Context context);

	/**
	 * Drops the view, widget and listener and dismisses any dialog the page opened. The handler
	 * and the next button are kept.
	 */
	public void release() {
		view = null;
		helper = null;
		widget = null;
		listener = null;

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		dialog = null;
		
		System.gc();
	}

	public void setHandler(Handler handler) {
        this.handler = handler;
    }
	
	/**
	 * Sends message 507 to the handler; nothing happens when no handler is set.
	 */
	protected void notifyDone() {
		if (this.handler != null) {
            Message msg = this.handler.obtainMessage(507);
            this.handler.sendMessage(msg);
        }
	}
}
