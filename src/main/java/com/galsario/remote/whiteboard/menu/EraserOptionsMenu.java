package com.galsario.remote.whiteboard.menu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WBConsts;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseSeekBarGroup;
import com.galsario.remote.whiteboard.menu.component.PenColorRadioGroup;
import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;
import com.galsario.remote.whiteboard.paintstate.ShapePaintState;

import java.util.List;

/**
 * The text tool's menu (the class bound to the toolbar's text button): the text's colour and size.
 * PenMenu's flow with its own keys, layout and icons. Locally a dashed box follows the finger
 * where the text goes; the text itself is typed on the remote side.
 */
public class EraserOptionsMenu extends PenMenu {

    private static final String TEXT_COLOR_KEY = "wb_text_color";
    private static final String TEXT_SIZE_KEY = "wb_text_size";
    private static final int DEFAULT_COLOR = 0;
    private static final int MAX_SIZE = 20;
    private static final int DEFAULT_SIZE = 4;

    public EraserOptionsMenu(WhiteboardController controller) {
        super(controller);
    }

    @Override
    protected AbstractPaintState createPaintState() {
        return new TextBoxPaintState();
    }

    @Override
    protected void initControls() {
        sizeSetting = new BaseSeekBarGroup(TEXT_SIZE_KEY, DEFAULT_SIZE, MAX_SIZE);
        colorSetting = new PenColorRadioGroup(controller.getResources(), TEXT_COLOR_KEY, DEFAULT_COLOR) {
            @Override
            protected List<Integer> drawableIds() {
                return wrapIntArray(new int[]{R.drawable.wb_toolbar_text_red_selector,
                        R.drawable.wb_toolbar_text_yellow_selector, R.drawable.wb_toolbar_text_blue_selector,
                        R.drawable.wb_toolbar_text_green_selector, R.drawable.wb_toolbar_text_black_selector});
            }
        };
        toolbarIcon = (ImageView) controller.findChildView(R.id.wb_toolbar_text);
    }

    @Override
    protected void inflateMenu() {
        contentView = controller.inflateView(R.layout.wb_menu_text);
        container.addView(contentView, 0);

        RadioGroup colorGroup = (RadioGroup) contentView.findViewById(R.id.wb_menu_color_radio_group);
        colorSetting.bindListeners(colorGroup, paintState, preview, this);

        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_text_sizeBar);
        sizeSetting.bindListeners(sizeBar, paintState, preview, this);
    }

    /** Text style: a dashed box from the first point to the finger; the preview shows sample text. */
    private static class TextBoxPaintState extends ShapePaintState {
        TextBoxPaintState() {
            setType(ShapeType.RECT);
            setDashEnable(true);
        }

        @Override
        protected double minWidth() {
            return WBConsts.TEXT_DRAW_SIZE_1;
        }

        @Override
        protected double maxWidth() {
            return WBConsts.TEXT_DRAW_SIZE_2;
        }

        @Override
        public void updatePreview(Canvas c, Paint p, int w, int h) {
            p.setStyle(Paint.Style.FILL);
            p.setPathEffect(null);
            p.setColor(color);
            p.setTextSize(Math.min(h * 0.8f, 12 + 3 * size));
            p.setTextAlign(Paint.Align.CENTER);
            c.drawText("Aa", w / 2f, (h - p.ascent() - p.descent()) / 2, p);
        }
    }
}
