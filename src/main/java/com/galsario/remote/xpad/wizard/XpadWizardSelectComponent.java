/*
 * First wizard page, where the user picks the kind of component to add. Each of the three image
 * tiles, for controller keys, mouse and joystick, calls the navigation listener's onNext with the
 * layout id of the page that follows. The layout constants serve as page keys for that navigation.
 * The page edits no widget, so setWidget does nothing and getWidget returns null.
 */
package com.galsario.remote.xpad.wizard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

public class XpadWizardSelectComponent extends XpadWizardSubView {

	/**
	 * These layout resource ids are what onNext receives to pick the next page; this page sends
	 * SELECT_KEY_NUMERIC_LAYOUT, MOUSE_CHOOSE_LAYOUT or JOYSTICK_CHOOSE_LAYOUT.
	 */
	public static final int SELECT_COMPONENT_LAYOUT = R.layout.xpad_wizard_select_component;
	public static final int SELECT_KEY_NUMERIC_LAYOUT = R.layout.xpad_wizard_select_key_numeric;
	
	public static final int KEYS_COMBINATION_PAGE_LAYOUT = R.layout.xpad_wizard_keys_combination_page;
	public static final int KEYS_ICON_PAGE_LAYOUT = R.layout.xpad_wizard_keys_icon_page;
	public static final int KEYS_APPEARANCE_PAGE_LAYOUT = R.layout.xpad_wizard_keys_appearance_page;
	
	public static final int MOUSE_CHOOSE_LAYOUT = R.layout.xpad_wizard_mouse_choose;
	public static final int MOUSE_COMBINATION_PAGE_LAYOUT = R.layout.xpad_wizard_mouse_combination_page;
	public static final int MOUSE_APPEARANCE_PAGE_LAYOUT = R.layout.xpad_wizard_mouse_appearance_page;
	
	public static final int JOYSTICK_CHOOSE_LAYOUT = R.layout.xpad_wizard_joystick_choose;
	public static final int JOYSTICK_APPEARANCE_PAGE_LAYOUT = R.layout.xpad_wizard_joystick_appearance_page;
	public static final int SCROLLBAR_APPEARANCE_PAGE_LAYOUT = R.layout.xpad_wizard_scrollbar_appearance_page;

	public static final int NUMERIC_APPEARANCE_PAGE_LAYOUT = R.layout.xpad_wizard_numeric_appearance_page;
	public static final int TRACKPOINT_APPEARANCE_PAGE_LAYOUT = R.layout.xpad_wizard_trackpoint_appearance_page;
	
	public XpadWizardSelectComponent(View view, int buttonMode, OnNavigateListener listener, Context context) {
		super(view, buttonMode, listener, context);
		
	}
	
	@Override
	protected void initContent(Context context) {
		// The background drawable is looked up by name and applied to each tile only when the
		// lookup gives a positive id; otherwise the tiles keep their layout backgrounds.
		int iRetid = ViewUtil.getDrawableId("grid_selector_background");
		
		final ImageView ctrl = (ImageView) view.findViewById(R.id.component_ctrl);
		if (iRetid > 0) ctrl.setBackgroundResource(iRetid);
		view.findViewById(R.id.component_ctrl).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A page built without a listener shows the tiles but does nothing when they are
				// tapped.
				if (listener != null) listener.onNext(XpadWizardSelectComponent.SELECT_KEY_NUMERIC_LAYOUT);
			}
		});
		
		final ImageView mouse = (ImageView) view.findViewById(R.id.component_mouse);
		if (iRetid > 0) mouse.setBackgroundResource(iRetid);
		view.findViewById(R.id.component_mouse).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onNext(XpadWizardSelectComponent.MOUSE_CHOOSE_LAYOUT);
			}
		});
		
		final ImageView joystick = (ImageView) view.findViewById(R.id.component_joystick);
		if (iRetid > 0) joystick.setBackgroundResource(iRetid);
		view.findViewById(R.id.component_joystick).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onNext(XpadWizardSelectComponent.JOYSTICK_CHOOSE_LAYOUT);
			}
		});
		// The constructor's buttonMode is replaced with -1 once the tiles are wired, so any later
		// read of buttonMode sees -1.
		buttonMode = -1;
	}
	
	/**
	 * Left empty because this page holds no widget state.
	 */
	@Override
	public void setWidget(WidgetInfo widget) {
	}

	@Override
	protected WidgetInfo getWidget() {
		// Returns null because this page only chooses the next step and produces no widget.
		return null;
	
	}
}
