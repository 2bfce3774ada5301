/*
 * Highlighter variant of the pen popup that reuses PenMenu's construction, preference load and
 * save, and show logic. It swaps in a HighlighterPaintState, its own preference keys and defaults,
 * and its own layout. Its color group takes values, names and icons from highlighter resource
 * tables. PenMenu's constructor calls initControls and loadSettings, so these overrides run before
 * this class's constructor body.
 */
package com.galsario.remote.whiteboard.menu;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseSeekBarGroup;
import com.galsario.remote.whiteboard.menu.component.BaseTableRadioGroup;
import com.galsario.remote.whiteboard.menu.component.PenColorRadioGroup;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;
import com.galsario.remote.whiteboard.paintstate.HighlighterPaintState;

import java.util.Arrays;
import java.util.List;

public class HighlighterMenu extends PenMenu {

    /**
     * These are compile-time constants, so they already hold their values when the super
     * constructor calls initControls.
     */
    private static final String HIGHLIGHTER_COLOR_KEY = "wb_highlighter_color";
    private static final String HIGHLIGHTER_SIZE_KEY = "wb_highlighter_size";
    private static final int DEFAULT_COLOR = 1;
    private static final int MAX_SIZE = 20;
    private static final int DEFAULT_SIZE = 10;

    public HighlighterMenu(WhiteboardController controller) {
        super(controller);
    }

    @Override
    protected AbstractPaintState createPaintState() {
        // PenMenu.loadSettings calls this, so every load gets a fresh highlighter state.
        return new HighlighterPaintState();
    }

    @Override
    protected void initControls() {
        sizeSetting = new BaseSeekBarGroup(HIGHLIGHTER_SIZE_KEY, DEFAULT_SIZE, MAX_SIZE);

        // The anonymous subclass replaces the three tables PenColorRadioGroup works from;
        // resources here is the field it inherits from PenColorRadioGroup.
        colorSetting = new PenColorRadioGroup(controller.getResources(), HIGHLIGHTER_COLOR_KEY, DEFAULT_COLOR) {

            @Override
            protected List<Integer> colorValues() {
                int[] table = resources.getIntArray(R.array.wb_hpen_color_value_table);
                // wrapIntArray turns the primitive array into the List<Integer> this method must
                // return.
                return wrapIntArray(table);
            }

            @Override
            protected List<String> colorNames() {
                String[] table = resources.getStringArray(R.array.wb_hpen_color_name_table);
                return new BaseTableRadioGroup.catchArrayList<>(Arrays.asList(table));
            }

            @Override
            protected List<Integer> drawableIds() {
                // Five selector drawables, returned as a list in this fixed order.
                int[] drawableIds = new int[]{R.drawable.wb_toolbar_hpen_red_selector, R.drawable.wb_toolbar_hpen_yellow_selector,
                        R.drawable.wb_toolbar_hpen_blue_selector, R.drawable.wb_toolbar_hpen_green_selector,
                        R.drawable.wb_toolbar_hpen_purple_selector};

                return wrapIntArray(drawableIds);
            }
        };

        // toolbarIcon must be set here because PenMenu.setValue, reached from loadSettings during
        // construction, writes to it.
        toolbarIcon = (ImageView) controller.findChildView(R.id.wb_toolbar_highlighter);
    }

    @Override
    protected void inflateMenu() {
        // PenMenu.inflateView calls this after the base layout exists, so container and preview
        // are already set.
        contentView = controller.inflateView(R.layout.wb_menu_highlighter);
        container.addView(contentView, 0);

        RadioGroup colorGroup = (RadioGroup)contentView.findViewById(R.id.wb_menu_color_radio_group);
        // Both controls are bound to the paintState created in loadSettings and to the base
        // layout's preview.
        colorSetting.bindListeners(colorGroup, paintState, preview, this);

        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_highlighter_sizeBar);
        sizeSetting.bindListeners(sizeBar, paintState, preview, this);
    }

}
