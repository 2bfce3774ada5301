/*
 * Runs a multi-page wizard that either creates a new pad widget or edits an existing one, on top
 * of PagedDialog. onPrepare seeds the first page layout (component selection when adding, a page
 * chosen by device type when editing) and records it as initialLayout. For each attached page,
 * SubViewFactory builds the matching sub view from its layout id; the sub view receives handlers
 * and the widget carried so far and sets the Next/Back buttons through its button mode. Next
 * either pushes the layout id the mode names or, in NAV_NEXT mode, commits the widget to the
 * Editor and closes. Back takes the page's widget, drops the page and returns to the previous one.
 */
package com.galsario.remote.xpad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.editor.Editor;
import com.galsario.remote.xpad.editor.WidgetEditor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.remote.xpad.wizard.XpadWizardSelectComponent;
import com.galsario.remote.xpad.wizard.joystick.JoystickChooseWizardPage;
import com.galsario.remote.xpad.wizard.joystick.XpadWizardJoystickAppearance;
import com.galsario.remote.xpad.wizard.keys.KeysTypeWizardPage;
import com.galsario.remote.xpad.wizard.keys.KeysWizardPage;
import com.galsario.remote.xpad.wizard.keys.NumericKeypadWizardPage;
import com.galsario.remote.xpad.wizard.keys.XpadWizardKeysAppearance;
import com.galsario.remote.xpad.wizard.keys.XpadWizardKeysChooseCombination;
import com.galsario.remote.xpad.wizard.mouse.MouseChooseWizardPage;
import com.galsario.remote.xpad.wizard.mouse.MouseCombinationWizardPage;
import com.galsario.remote.xpad.wizard.mouse.ScrollWidgetWizardView;
import com.galsario.remote.xpad.wizard.mouse.TrackPointWizardView;
import com.galsario.remote.xpad.wizard.mouse.XpadWizardMouseAppearance;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpadWizardDialog extends PagedDialog implements XpadWizardSubView.OnNavigateListener {

	private final static Logger logger2 = LoggerFactory.getLogger("ST-View");

	/**
	 * Layout id of the seeded first page; any page with this layout hides Back.
	 */
	private int initialLayout;
	public enum State {
		ADD_WIZARD, EDIT_WIZARD, 
	}

	private Button cancelButton = null;
	private Button nextButton   = null;
	private Button backButton    = null;

	private Handler handler;
	private final Editor editor;
	/**
	 * Chosen by the constructor used; it decides the first page, the Next label and whether commit
	 * adds or updates.
	 */
	private State state = State.ADD_WIZARD;

	private Context context;

	private WidgetInfo widget;
	private XpadWizardSubView subView;
	private WidgetEditor widgetEditor;

	/**
	 * Edit constructor: widget must be non-null, since onPrepare reads its device type in EDIT
	 * mode.
	 */
	public XpadWizardDialog(Context context, Editor editor, WidgetEditor widgetEditor, WidgetInfo widget, Handler handler) {
		super(context, R.style.ThemeLightDialog);
		// The context is cast to Activity, so a non-Activity context fails here.
		this.setOwnerActivity((Activity) context);
		this.editor = editor; 
		this.context = context;
		this.widget = widget;
		this.state = State.EDIT_WIZARD;
		this.widgetEditor = widgetEditor;
		this.handler = handler;
	}

	/*
	 * Add a new widget constructor
	 */
	public XpadWizardDialog(Context context, Editor editor, Handler handler) {
		super(context, R.style.ThemeLightDialog);
		this.setOwnerActivity((Activity) context);
		this.editor = editor; 
		this.context = context;
		this.widget = null;
		this.state = State.ADD_WIZARD;
		this.widgetEditor = null;
		this.handler = handler;
	}

	public XpadWizardDialog(Context context) {
		// Passes a null editor and handler, so commitWidget stores nothing and pages get a null
		// handler.
		this(context, null, null);
	}

	@Override
	protected  int getLayoutResId() {
		return R.layout.xpad_wizard_frame;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches cancel; PagedDialog.onTouchEvent keeps inside touches from doing so.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		// Set on every start, because onStart runs each time the dialog is shown.
		TextView titleText = (TextView) findViewById(R.id.wizzard_title);
		titleText.setText(R.string.xpad_wizard_select_title);
		super.onStart();
	}

	@Override
	public void onContentChanged() {
		// The super call binds the flipper first; the buttons are then looked up in the same
		// freshly inflated content.
		super.onContentChanged();
		initButtons();
	}

	private void initButtons() {
		this.cancelButton = (Button) getContentView().findViewById(R.id.btn_cancel);
		this.nextButton   = (Button) getContentView().findViewById(R.id.btn_next);
		this.backButton   = (Button) getContentView().findViewById(R.id.btn_back);
		
		// All three stay hidden until a page's configureButtons shows the ones its mode needs.
		cancelButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
	}

	@Override
	protected void onPageAttached(View currentPage, int modelIndex) {
		super.onPageAttached(currentPage, modelIndex);

		// Only one sub view is live at a time. goForward and goBack attach the new page before
		// removing the old, so it is the previous page's sub view that is released here.
		if (subView != null) {
			subView.release();
		}
		subView = null;
		
		if (currentPage != null) {
			// modelIndex is the page's layout id; an unknown id yields null, which leaves subView
			// null and the buttons unchanged.
			XpadWizardSubView widgetPage = SubViewFactory.createSubView(currentPage, modelIndex, context);

			if (widgetPage != null) {
				subView = widgetPage;
				widgetPage.setNavigateListener(this);
				// setHandler keeps a single field, so the dialog's own handler set below replaces
				// the editor's; the step limit comes from the editor's pad type.
				if (editor != null) {
					widgetPage.setHandler(editor.getHandler());
					widgetPage.setStepLimit(editor.getPadType());
				}
				widgetPage.setHandler(handler);
				// Content and buttons are set up before loadWidget, whose onEnter (edit mode only)
				// may rely on them.
				widgetPage.initContent(getContext());
				configureButtons(widgetPage);
				// In add mode the page gets whatever widget earlier pages produced, null on the
				// first page.
				widgetPage.loadWidget(widget, (state == State.EDIT_WIZARD));
			}
		}
	}
	
	private void saveWidget() {
		// Take the edited widget back from the current page.
		if (subView != null) {
			// Replaces the carried widget with the page's, even if the page returns null.
			widget = subView.getWidget();
		}
	}

	private void goNext(int subType) {
		if (isPageValid()) {
			// The widget is taken before the page is added, so the next page's loadWidget sees
			// this page's edits.
			saveWidget();
			addPage(subType);
			goForward();
		} else {
			showInvalidWarning();
		}
	}
	
	private boolean isPageValid() {
		return subView.isValid();
	}
	
	private void showInvalidWarning() {
		
		// A modal warning that cannot be cancelled; only its button closes it, and the wizard
		// stays on the same page.
		new AlertDialog.Builder(getContext())
		.setTitle("Warning")
		.setCancelable(false)
		.setMessage("Please choose a valid item!")
		.setNegativeButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
			)
			.create()
			.show();

	}
	
	private void completeStep() {
		// Trace: pages [select, keys] at index 1 become [select]; goBack shows index 0, whose
		// onPageAttached reloads the widget saved here.
		saveWidget();
		removePage();
		goBack();
	}

	private void configureButtons(XpadWizardSubView subView) {
		if (subView != null) {
			// Final so the Next listener in the default branch can pass it to goNext.
			final int subType = subView.getButtonMode();
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dismiss();
				}
			});
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					completeStep();
				}
			});

			switch (subType) {
			case XpadWizardSubView.NAV_NONE:
				nextButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				break;
			case XpadWizardSubView.NAV_NEXT:
				nextButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				// Adding shows the two strings joined with a space; editing shows the done label.
				if (State.ADD_WIZARD == this.state) {
					nextButton.setText(
						nextButton.getResources().getString(R.string.xpad_wizard_add) + " " + 
						nextButton.getResources().getString(R.string.xpad_component_keys));
				} else {
					nextButton.setText(R.string.xpad_wizard_edit_done);
				}
				this.nextButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Disabling before commit makes repeated taps before dismissal commit only
						// once.
						if (nextButton.isEnabled()) {
							nextButton.setEnabled(false);
							commitWidget();
							dismiss();
						}
					}
				});
				break;
			default:
				// Any other mode is the layout id of the next page.
				nextButton.setText(R.string.button_next);
				nextButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				nextButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						goNext(subType);
					}
				});
				break;
			}
			
			// Compares layout ids, so Back is hidden on the seeded first page, where goBack would
			// have no earlier page.
			if (this.subView.getLayoutId() == initialLayout) {
				backButton.setVisibility(View.GONE);
			} 
			
			// The page receives the Next button only when it is shown, so it can control that
			// button.
			if (nextButton.getVisibility() == View.VISIBLE) {
				subView.setNextButton(nextButton);
			}
		}
	}

	private void commitWidget() {
		saveWidget();
		// With no widget or no editor nothing is stored, though the Next listener still dismisses.
		if (widget != null && editor != null) {
			if (State.ADD_WIZARD == this.state)	{
				editor.addWidget(widget);
			} else
				if (State.EDIT_WIZARD == this.state) {
					editor.updateWidget(widgetEditor, widget);
				} 
		}
	}
	
	private boolean hasMouseEvent(WidgetInfo widget) {
		// Returns true at the first event of kind MOUSE; a null widget or action list gives false.
		boolean hasMouseEvents = false;
		if (null != widget) {
			List<ActionInfo> actions = widget.getActionList();
			if (null != actions) {
				for (ActionInfo action : actions) {
					ActionInfo.Event[] events = action.getEvents();
					for (int index = 0; index < events.length; index++) {
						if (events[index].eCode.kind == EventCode.Kind.MOUSE) {
							return true;
						}
					}
				}
			}
		}
		return hasMouseEvents;
	}

	@Override
	public void onPrepare(Bundle args) {
		// Seeds only an empty list. PagedDialog.dismiss clears it, so each new showing starts
		// again from the first page.
		if (getPageCount() == 0) {
			int internalId = 0;
			if (State.ADD_WIZARD == this.state) {
				internalId = R.layout.xpad_wizard_select_component;
			} else if (State.EDIT_WIZARD == this.state) {
				switch (widget.getDeviceType()) {
				case BUTTON:
					internalId = R.layout.xpad_wizard_keys_combination_page;
					// A button that sends mouse events opens on the mouse combination page instead
					// of the keys one.
					if (hasMouseEvent(widget)) {
						internalId = R.layout.xpad_wizard_mouse_combination_page;
					}
					break;
				case NUMERICKEYPAD:
					internalId = R.layout.xpad_wizard_numeric_appearance_page;
					break;
				case TRACKPOINT:
					internalId = R.layout.xpad_wizard_trackpoint_appearance_page;
					break;
				case JOYSTICK:
					internalId = R.layout.xpad_wizard_joystick_choose;
					break;
				case SCROLLBAR:
				case SCROLLWHEEL:
					internalId = R.layout.xpad_wizard_scrollbar_appearance_page;
					break;
					
				default:
				}
			}

			// Device types without a case leave the id at 0, so no page is added and initialLayout
			// becomes 0.
			if (internalId > 0) {
				addPage(internalId);
			}
			initialLayout = internalId;
		}
	}

	@Override
	public void onFinish() {
		// A page reporting completion is handled like Back: its widget is kept and the wizard
		// returns to the previous page.
		completeStep();
	}

	@Override
	public void onNext(int subType) {
		goNext(subType);
	}

	@Override
	public void show() {
		// Sizing runs after super.show, once the window is showing.
		super.show();
		sizeWindow();
	}

	private void sizeWindow() {
		// Copy all the current window attributes.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copying keeps the window's other attributes while only width and height change.
		params.copyFrom(this.getWindow().getAttributes());

		int orientation = this.getContext().getResources().getConfiguration().orientation;
		int width = (int)this.getContext().getResources().getDimension(R.dimen.oobe_bg_width);
		int height =  (int)this.getContext().getResources().getDimension(R.dimen.oobe_bg_height);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int displayWidth  = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;

		// Clamp the dialog size to the display.
		if (width > displayWidth) {
			// Each side is clamped separately; for example an 800x600 size on a 720x1280 display
			// becomes 720x600.
			width = displayWidth;
		}

		if (height > displayHeight) {
			height = displayHeight;
		}
		params.width = width;
		params.height = height;
		this.getWindow().setAttributes(params);
	}

	@Override
	public void dismiss() {
		// The live sub view is released before PagedDialog.dismiss clears the pages.
		if (subView != null) {
			subView.release();
		}
		super.dismiss();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		return state;
	}
	
	/**
	 * Maps a page layout id to its sub view class. Each page is built with a null listener, which
	 * onPageAttached sets afterwards, and an unmatched id returns null.
	 */
	public static class SubViewFactory {
		public static XpadWizardSubView createSubView(View view, int modelIndex, Context context) {
			XpadWizardSubView widgetPage = null;
			switch (modelIndex) {
				case R.layout.xpad_wizard_select_component:
					widgetPage =  new XpadWizardSelectComponent(view, modelIndex, null, context );
					break;
				case R.layout.xpad_wizard_keys_icon_page:
					widgetPage =  new KeysWizardPage(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_keys_combination_page:
					widgetPage =  new XpadWizardKeysChooseCombination(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_keys_appearance_page:
					widgetPage =  new XpadWizardKeysAppearance(view, modelIndex, null, context);
					break;
				
				case R.layout.xpad_wizard_mouse_combination_page:
					widgetPage =  new MouseCombinationWizardPage(view, modelIndex, null, context);
					break;
	
				case R.layout.xpad_wizard_mouse_choose:
					widgetPage =  new MouseChooseWizardPage(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_mouse_appearance_page:
					widgetPage =  new XpadWizardMouseAppearance(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_joystick_choose:
					widgetPage = new JoystickChooseWizardPage(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_joystick_appearance_page:
					widgetPage =  new XpadWizardJoystickAppearance(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_scrollbar_appearance_page:
					widgetPage =  new ScrollWidgetWizardView(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_numeric_appearance_page:
					widgetPage =  new NumericKeypadWizardPage(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_trackpoint_appearance_page:
					widgetPage =  new TrackPointWizardView(view, modelIndex, null, context);
					break;
				case R.layout.xpad_wizard_select_key_numeric:
					widgetPage =  new KeysTypeWizardPage(view, modelIndex, null, context);
					break;
				default:
					break;
			}
			return widgetPage;
		}
	}

}
