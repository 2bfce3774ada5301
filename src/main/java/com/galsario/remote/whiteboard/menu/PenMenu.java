/*
 * Pen tool popup with a size slider and a color radio group, both backed by the controller's
 * paint-state preferences and writing into one paint state. Construction creates the controls and
 * then loads saved values, which also sets the toolbar icon to the chosen color's drawable. On
 * first show the base layout is inflated, and the pen layout is inserted and bound. Before each
 * show both controls refresh, and on dismiss both save. Subclasses change the state type, controls
 * and layout through three protected hooks: createPaintState, initControls and inflateMenu.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseSeekBarGroup;
import com.galsario.remote.whiteboard.menu.component.BaseTableRadioGroup;
import com.galsario.remote.whiteboard.menu.component.PenColorRadioGroup;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;
import com.galsario.remote.whiteboard.paintstate.PenPaintState;

/**
 * this menu can choose different pen color and pen size
 */
public class PenMenu extends ToolPopupMenu {

    private static final String PEN_COLOR_KEY = "wb_pen_color";
    private static final String PEN_SIZE_KEY = "wb_pen_size";

    private static final int DEFAULT_COLOR = 0;
    private static final int MAX_SIZE = 20;
    private static final int DEFAULT_SIZE = 0;

    /**
     * Protected so subclasses can build their own instances in initControls.
     */
    protected BaseSeekBarGroup sizeSetting;
    protected BaseTableRadioGroup colorSetting;

    public PenMenu(WhiteboardController controller) {
        super(controller);

        // Order matters: loadSettings uses both controls, and setValue uses toolbarIcon, all of
        // which initControls sets.
        initControls();
        loadSettings();
    }

    protected void initControls() {
        sizeSetting = new BaseSeekBarGroup(PEN_SIZE_KEY, DEFAULT_SIZE, MAX_SIZE);

        colorSetting = new PenColorRadioGroup(controller.getResources(), PEN_COLOR_KEY, DEFAULT_COLOR);
        toolbarIcon = (ImageView) controller.findChildView(R.id.wb_toolbar_pen);
    }

    protected AbstractPaintState createPaintState() {
        return new PenPaintState();
    }

    @Override
    public void loadSettings() {
        // Each load replaces paintState with a new state from the hook, and the controls then fill
        // it from preferences.
        paintState = createPaintState();

        SharedPreferences preferences = controller.getPaintStatePrefs();
        sizeSetting.loadPrefs(preferences, paintState);
        colorSetting.loadPrefs(preferences, paintState);
        // Shows the loaded color's drawable on the toolbar and records it with the controller.
        setValue(colorSetting.getDrawableRes());
    }

    protected void inflateMenu() {
        contentView = controller.inflateView(R.layout.wb_menu_pen);
        // Index 0 places the pen controls ahead of the base layout's children.
        container.addView(contentView, 0);

        RadioGroup colorGroup = (RadioGroup)contentView.findViewById(R.id.wb_menu_color_radio_group);
        colorSetting.bindListeners(colorGroup, paintState, preview, this);

        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_pen_sizeBar);
        sizeSetting.bindListeners(sizeBar, paintState, preview, this);
    }

    @Override
    public void inflateView() {
        super.inflateView();
        // Runs after the base inflate so container and preview exist; subclasses override
        // inflateMenu rather than this method.
        inflateMenu();
    }

    @Override
    protected void onHide() {
        SharedPreferences preferences = controller.getPaintStatePrefs();

        // dismiss calls this only after the popup has closed, and both controls save to the same
        // preferences object.
        sizeSetting.savePrefs(preferences);
        colorSetting.savePrefs(preferences);
    }

    @Override
    protected void onPrepareShow() {
        sizeSetting.updateView(this);
        colorSetting.updateView(this);
    }

    @Override
    public void setValue(int drawableRes) {
        toolbarIcon.setImageResource(drawableRes);
        controller.setLastPickedIcon(drawableRes);
    }

    @Override
    public int getValue() {
        // colorSetting is null until initControls runs, and 0 is returned in that case.
        if (colorSetting != null) {
            return colorSetting.getDrawableRes();
        }
        return 0;
    }
}
