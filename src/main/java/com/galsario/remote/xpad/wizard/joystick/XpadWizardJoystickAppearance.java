/*
 * Wizard page that edits a joystick's name, colour skin, size and repeat mode. setUpViews binds
 * the views and builds two helpers: RepeatModeController for the trigger spinner and SizeSelector
 * for the size radio group. loadWidget copies the widget into these controls, and getWidget copies
 * them back through writeBackInfo before handing the widget on. The colour buttons are the
 * exception: they set the skin on the widget the moment they are clicked. loadWidget uses helpers
 * that are created only in setUpViews, so initContent has to run before it.
 */
package com.galsario.remote.xpad.wizard.joystick;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableJoystickInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpadWizardJoystickAppearance extends XpadWizardSubView {

	/**
	 * loadFrom treats any width above 160 as large, and applyTo writes back exactly 160 or 250.
	 */
	public static final int SMALL_SIZE = 160;
	public static final int LARGE_SIZE = 250;
	private static final Logger LOGGER = LoggerFactory.getLogger("ST-XPad");
	private TextView nameText;
	private ImageView previewImage;
	private ImageView defaultColorButton;
	private ImageView blueColorButton;
	private TextView titleView;
	private TextView whatIsThisLink;
	private RepeatModeController repeatModeController;
	private SizeSelector sizeSelector;

	public XpadWizardJoystickAppearance(View view, int buttonMode, OnNavigateListener listener,
			Context context) {
		super(view, buttonMode, listener, context);
	}

	@Override
	protected void initContent(Context context) {
		setUpViews(context);
	}

	private void setUpViews(Context context) {
		titleView = (TextView) view
				.findViewById(R.id.xpad_wizard_appearance_title);
		nameText = (TextView) view.findViewById(R.id.editor_component_name);
		previewImage = (ImageView) view
				.findViewById(R.id.editor_component_preview_key);
		defaultColorButton = (ImageView) view.findViewById(R.id.editor_default_color);
		blueColorButton = (ImageView) view.findViewById(R.id.editor_blue_color);
		// Title is the "define" string plus the joystick name; onEnter later swaps in the "edit"
		// string.
		titleView.setText(titleView.getResources().getString(R.string.xpad_wizard_define) + " " + 
				titleView.getResources().getString(R.string.xpad_component_joystick));
		repeatModeController = new RepeatModeController(view);

		sizeSelector = new SizeSelector(view);
		
		whatIsThisLink = (TextView) view.findViewById(R.id.xpad_wizard_what_is_this_link);
		// The link's current text is wrapped in <u> so Html.fromHtml shows it underlined; any
		// markup characters in that text would be read as HTML too.
		whatIsThisLink.setText(Html.fromHtml("<u>" + whatIsThisLink.getText().toString() + "</u>"));
		whatIsThisLink.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				     // Tapping the link ends this page through notifyDone.
				     notifyDone();					
			}
		});

		defaultColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The base image follows the joystick mode: P4 gets the 4-way gray base and any
				// other mode gets the 8-way base. The preview is then reloaded from the new
				// background-up image.
				JoystickInfo joystick = (JoystickInfo) widget;
				if (JoystickInfo.JoystickMode.P4 == joystick.getJoystickMode()) {
					joystick.setSkin("csg_joystick_nub", null,
							"csg_joystick_4way_base_gray", null);
				} else {
					joystick.setSkin("csg_joystick_nub", null,
							"csg_joystick_8way_base_gray", null);
				}
				String imageName = joystick.getBackgroundUp();
				previewImage.setImageResource(helper.getDrawableId(imageName));
			}
		});
		
		blueColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JoystickInfo joystick = (JoystickInfo) widget;
				// Same as the default button, but with the blue base images.
				if (JoystickInfo.JoystickMode.P4 == joystick.getJoystickMode()) {
					joystick.setSkin("csg_joystick_nub", null,
							"csg_joystick_4way_base_blue", null);
				} else {
					joystick.setSkin("csg_joystick_nub", null,
							"csg_joystick_8way_base_blue", null);
				}
				String imageName = joystick.getBackgroundUp();
				previewImage.setImageResource(helper.getDrawableId(imageName));
			}
		});
	}

	@Override
	protected void loadWidget(WidgetInfo widget, boolean isNewWidget) {
		super.loadWidget(widget, isNewWidget);
		
		// The joystick string is the default name, and it also labels the next button as "add"
		// plus that name when isNewWidget is false.
		String name = nextButton.getResources().getString(R.string.xpad_component_joystick);
		if ( !isNewWidget ) nextButton.setText(nextButton.getResources().getString(R.string.xpad_wizard_add) + " " + name);
		if (widget != null) {
			// Reads this.widget, which super.loadWidget is expected to have set, and casts it to
			// EditableJoystickInfo.
			EditableJoystickInfo joystickInfo = (EditableJoystickInfo) this.widget;

			sizeSelector.loadFrom(joystickInfo);
			repeatModeController.loadFrom(joystickInfo);

			// An empty or null stored name falls back to the default joystick name.
			if (!TextUtils.isEmpty(joystickInfo.getName())) {
				nameText.setText(joystickInfo.getName());
			} else {
				nameText.setText(name);
			}

			String imageName = widget.getBackgroundUp();
			previewImage.setImageResource(helper.getDrawableId(imageName));
		}
	}
	
	@Override
	protected void onEnter() {
		titleView.setText(titleView.getResources().getString(R.string.xpad_wizard_edit) + " " + 
				titleView.getResources().getString(R.string.xpad_component_joystick));
	}

	@Override
	protected WidgetInfo getWidget() {
		// Control values are written into the widget first, so the caller gets the edited name,
		// size and repeat policy.
		writeBackInfo((EditableJoystickInfo) this.widget);
		return super.getWidget();
	}

	private void writeBackInfo(EditableJoystickInfo joystickInfo) {
		if (joystickInfo != null) {
			joystickInfo.setName(nameText.getText().toString());
			sizeSelector.applyTo(joystickInfo);
			repeatModeController.applyTo(joystickInfo);
		}
	}

	private class RepeatModeController implements
			AdapterView.OnItemSelectedListener {

		private JoystickRepeatMode mode;
		private Spinner spinner;
		private ArrayAdapter<ModeItem> adapter;

		public RepeatModeController(View root) {
			String[] itemsText = XpadWizardJoystickAppearance.this.view
					.getContext().getResources()
					.getStringArray(R.array.xpad_wizard_joystick_trigger_texts);

			List<ModeItem> items = new ArrayList<ModeItem>();
			// Spinner positions line up with enum ordinals (0 is NORMAL, 1 is REPEAT), which
			// onItemSelected relies on when it maps pos through values(). The string array needs
			// at least two entries.
			items.add(new ModeItem(JoystickRepeatMode.NORMAL.ordinal(), itemsText[0]));
			items.add(new ModeItem(JoystickRepeatMode.REPEAT.ordinal(), itemsText[1]));

			adapter = new ArrayAdapter<ModeItem>(root.getContext(),
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner = (Spinner) root
					.findViewById(R.id.editor_component_trigger_mode_selector);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// mode stays null until the spinner reports a selection or setMode runs.
			mode = JoystickRepeatMode.values()[pos];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		public JoystickRepeatMode getMode() {
			return mode;
		}

		public void setMode(JoystickRepeatMode mode) {
			this.mode = mode;
			// Selecting by ordinal keeps the spinner and mode in step.
			spinner.setSelection(this.mode.ordinal());
		}

		public void loadFrom(EditableJoystickInfo widget) {
			if (widget != null) {
				JoystickRepeatMode mode = JoystickRepeatMode.NORMAL;
				DeviceInfo.RepeatPolicy repeatPolicy = widget.getRepeatPolicy();

				// NONE maps to NORMAL, while DOWN and ALL both map to REPEAT; any other value
				// keeps the NORMAL default. So ALL loads as REPEAT and is written back as DOWN by
				// applyTo.
				switch (repeatPolicy.eMode) {
				case NONE:
					mode = JoystickRepeatMode.NORMAL;
					break;
				case DOWN:
				case ALL:
					mode = JoystickRepeatMode.REPEAT;
					break;
				}
				setMode(mode);
			}
		}

		public void applyTo(EditableJoystickInfo widget) {
			if (widget != null) {
				DeviceInfo.RepeatPolicy repeatPolicy = widget.getRepeatPolicy();
				switch (getMode()) {
				case NORMAL:
					repeatPolicy.eMode = DeviceInfo.RepeatMode.NONE;
					break;
				case REPEAT:
					repeatPolicy.eMode = DeviceInfo.RepeatMode.DOWN;
					break;
				}

				// Only the mode changes; the existing initial and repeat delays are passed through
				// unchanged.
				widget.setRepeatPolicy(repeatPolicy.eMode,
						repeatPolicy.nInitialDelay, repeatPolicy.nRepeatDelay);
			}
		}

	}

	/**
	 * The spinner shows each item's label, because ArrayAdapter displays toString().
	 */
	private class ModeItem {

		private int value;
		private String label;

		public ModeItem(int value, String label) {
			this.value = value;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		public int getValue() {
			return value;
		}

		public String getLabel() {
			return label;
		}
	}

	private enum JoystickRepeatMode {
		NORMAL, REPEAT
	}

	private class SizeSelector implements RadioGroup.OnCheckedChangeListener {

		private RadioGroup radioGroup;
		private View rootView;

		public SizeSelector(View root) {
			radioGroup = (RadioGroup) root
					.findViewById(R.id.xpad_wizard_component_selector);
			radioGroup.setOnCheckedChangeListener(this);
			rootView = root;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// This scaling affects only the preview: 1x for small and 1.5x otherwise, which is
			// close to the 250/160 size ratio. The widget's real size is written only in applyTo.
			if (R.id.xpad_wizard_component_size_small == checkedId) {
				previewImage.setScaleX(1f);
				previewImage.setScaleY(1f);
			} else {
				previewImage.setScaleX(1.5f);
				previewImage.setScaleY(1.5f);
			}
		}

		public void loadFrom(EditableJoystickInfo joystick) {
			if (joystick != null) {
				// For example, a width of 200 checks large, while exactly 160 checks small.
				radioGroup
						.check(joystick.getWidth() > SMALL_SIZE ? R.id.xpad_wizard_component_size_large
								: R.id.xpad_wizard_component_size_small);
			}
		}

		public void applyTo(EditableJoystickInfo joystick) {
			if (joystick != null) {
				// Any state other than the small button, including no selection, is saved as
				// large. The first appearance argument is half the size, giving 80 for small and
				// 125 for large. The nub motion range is 20/40/80 for small and 20/80/115 for
				// large.
				if (radioGroup.getCheckedRadioButtonId() == R.id.xpad_wizard_component_size_small) {
					joystick.setSize(SMALL_SIZE);
					joystick.setAppearance(SMALL_SIZE / 2f, 40f);
					joystick.setNubMotionRange(20f, 40f, 80f);
				} else {
					joystick.setSize(LARGE_SIZE);
					joystick.setAppearance(LARGE_SIZE / 2f, 40f);
					joystick.setNubMotionRange(20f, 80f, 115f);
				}
			}
		}
	}

}
