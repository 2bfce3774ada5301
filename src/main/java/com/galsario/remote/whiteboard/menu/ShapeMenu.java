package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseSeekBarGroup;
import com.galsario.remote.whiteboard.menu.component.PenStyleRadioGroup;
import com.galsario.remote.whiteboard.paintstate.ShapePaintState;

/**
 * The shape tool's menu: the shape (line, arrow, rectangle, oval or one of the stamps), its colour,
 * solid or dashed, and its size. Built like PenMenu; the choices are kept in the paint state
 * preferences.
 */
public class ShapeMenu extends ToolPopupMenu {

    private static final String SHAPE_COLOR_KEY = "wb_shape_color";
    private static final String SHAPE_DASH_KEY = "wb_shape_dash";
    private static final String SHAPE_SIZE_KEY = "wb_shape_size";
    private static final String SHAPE_TYPE_KEY = "wb_shape_type";
    private static final String DEFAULT_TYPE = "RECT";
    private static final int DEFAULT_COLOR = 0;
    private static final int MAX_SIZE = 20;
    private static final int DEFAULT_SIZE = 4;

    private BaseSeekBarGroup sizeSetting;
    private PenStyleRadioGroup styleSetting;
    private RadioGroup typeGroup;

    public ShapeMenu(WhiteboardController controller) {
        super(controller);
        sizeSetting = new BaseSeekBarGroup(SHAPE_SIZE_KEY, DEFAULT_SIZE, MAX_SIZE);
        styleSetting = new PenStyleRadioGroup(controller.getResources(), SHAPE_COLOR_KEY, SHAPE_DASH_KEY, DEFAULT_COLOR);
        toolbarIcon = (ImageView) controller.findChildView(R.id.wb_toolbar_shape);
        loadSettings();
    }

    /** Tags of the shape buttons: RECT, OVAL, LINE, ARROW, or ICON followed by the stamp's index. */
    static ShapePaintState.ShapeType typeOf(String tag) {
        if (tag.startsWith("ICON")) {
            ShapePaintState.ShapeType.ICON.setIconIndex(Integer.parseInt(tag.substring(4)));
            return ShapePaintState.ShapeType.ICON;
        }
        return ShapePaintState.ShapeType.valueOf(tag);
    }

    private String tagOf(ShapePaintState.ShapeType type) {
        return type == ShapePaintState.ShapeType.ICON ? "ICON" + type.getIconIndex() : type.name();
    }

    private ShapePaintState shapeState() {
        return (ShapePaintState) paintState;
    }

    @Override
    public void loadSettings() {
        paintState = new ShapePaintState();
        SharedPreferences preferences = controller.getPaintStatePrefs();
        sizeSetting.loadPrefs(preferences, paintState);
        styleSetting.loadPrefs(preferences, paintState);
        shapeState().setType(typeOf(preferences.getString(SHAPE_TYPE_KEY, DEFAULT_TYPE)));
        setValue(styleSetting.getDrawableRes());
    }

    @Override
    public void inflateView() {
        super.inflateView();
        contentView = controller.inflateView(R.layout.wb_menu_shape);
        container.addView(contentView, 0);

        RadioGroup colorGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_color_radio_group);
        RadioGroup dashGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_dash_radio_group);
        styleSetting.bindDashListeners(colorGroup, dashGroup, paintState, preview, this);

        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_shape_sizeBar);
        sizeSetting.bindListeners(sizeBar, paintState, preview, this);

        typeGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_shape_type_group);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View button = group.findViewById(checkedId);
                if (button != null && button.getTag() != null) {
                    shapeState().setType(typeOf(button.getTag().toString()));
                    preview.setPaintState(paintState);
                }
            }
        });
    }

    @Override
    protected void onPrepareShow() {
        sizeSetting.updateView(this);
        styleSetting.updateView(this);
        View button = typeGroup.findViewWithTag(tagOf(shapeState().getType()));
        if (button != null) {
            typeGroup.check(button.getId());
        }
    }

    @Override
    protected void onHide() {
        SharedPreferences preferences = controller.getPaintStatePrefs();
        sizeSetting.savePrefs(preferences);
        styleSetting.savePrefs(preferences);
        preferences.edit().putString(SHAPE_TYPE_KEY, tagOf(shapeState().getType())).commit();
    }

    @Override
    public void setValue(int drawableRes) {
        toolbarIcon.setImageResource(drawableRes);
        controller.setLastPickedIcon(drawableRes);
    }

    @Override
    public int getValue() {
        return styleSetting.getDrawableRes();
    }
}
