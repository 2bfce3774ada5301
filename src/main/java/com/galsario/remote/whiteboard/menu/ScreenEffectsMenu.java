/*
 * Popup with two one-shot screen effect buttons: each click sends a request to the controller and
 * closes the menu. It builds its own container instead of the base layout, so it has no preview
 * and no paint state.
 */
package com.galsario.remote.whiteboard.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.whiteboard.WhiteboardController;

public class ScreenEffectsMenu extends ToolPopupMenu {

    private ImageView maskButton;
    private ImageView spotlightButton;

    public ScreenEffectsMenu(WhiteboardController controller) {
        super(controller);
    }

    @Override
    public void inflateView() {
        // The base inflateView is not called, so preview stays null and this layout alone becomes
        // the popup content.
        container = (ViewGroup) controller.inflateView(R.layout.wb_menu_screen_effects);

        maskButton = (ImageView) container.findViewById(R.id.wb_tool_se_mask);
        maskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.requestStateCommand4();
                // Dismissing right after the request closes the popup once an effect has been
                // picked.
                dismiss();
            }
        });

        spotlightButton = (ImageView) container.findViewById(R.id.wb_tool_se_spotlight);
        spotlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.requestStateCommand3();
                dismiss();
            }
        });
    }
}
