/*
 * Eraser tool popup that keeps one eraser size in an EraserPaintState, restores it from the
 * controller's paint-state preferences on construction and writes it back when hidden. The
 * inherited showAt inflates the base layout on first show; this menu then adds its own size slider
 * and a clear-all control, and refreshes the slider before each show.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.component.BaseSeekBarGroup;
import com.galsario.remote.whiteboard.paintstate.EraserPaintState;

public class EraserMenu extends ToolPopupMenu {

    private static final String ERASER_SIZE_KEY = "wb_eraser_size";
    private static final int MAX_SIZE = 20;
    private static final int DEFAULT_SIZE = 10;

    private BaseSeekBarGroup sizeSetting;
    private View clearAllView;

    public EraserMenu(WhiteboardController controller) {
        super(controller);
        // initViews must run first because loadSettings reads sizeSetting.
        initViews();
        loadSettings();
    }

    private void initViews() {
        sizeSetting = new BaseSeekBarGroup(ERASER_SIZE_KEY, DEFAULT_SIZE, MAX_SIZE);
        toolbarIcon = (ImageView) controller.findChildView(R.id.wb_toolbar_eraser);
    }

    @Override
    public void loadSettings() {
        // Each call replaces paintState with a fresh EraserPaintState, and inflateView binds the
        // slider to whichever instance is current at that time.
        paintState = new EraserPaintState();
        SharedPreferences preferences = controller.getPaintStatePrefs();
        sizeSetting.loadPrefs(preferences, paintState);
        // The setValue override below is empty, so this call has no effect here.
        setValue(0);
    }

    @Override
    public void inflateView() {
        // The base call creates container and preview, which the following lines add to and bind
        // against.
        super.inflateView();

        contentView = controller.inflateView(R.layout.wb_menu_eraser);
        // Index 0 places the eraser controls before the base layout's existing children.
        container.addView(contentView, 0);

        SeekBar sizeBar = (SeekBar) contentView.findViewById(R.id.wb_menu_eraser_sizeBar);
        sizeSetting.bindListeners(sizeBar, paintState, preview, this);

        clearAllView = contentView.findViewById(R.id.wb_menu_eraser_all);
        clearAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.sendNotify19();
            }
        });
    }

    @Override
    protected void onHide() {
        SharedPreferences preferences = controller.getPaintStatePrefs();
        // dismiss calls this only after the popup has closed, so the slider value is saved each
        // time the menu is hidden that way.
        sizeSetting.savePrefs(preferences);
    }

    @Override
    protected void onPrepareShow() {
        sizeSetting.updateView(this);
        controller.setLastPickedIcon(R.drawable.wb_eraser_d);
    }

    @Override
    public void setValue(int value) {
    }

    @Override
    public int getValue() {
        // The eraser always reports its fixed icon, unlike the pen menus, which report the
        // selected color's drawable.
        return R.drawable.wb_eraser_d;
    }
}
