package com.galsario.remote.xpad;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live layer of the overlay: the widgets of the selected profile, placed in a full-screen
 * layer at the bottom of the gamepad frame, each driven by its actor with one GamepadContext.
 * release() lets go of every pressed input and empties the layer; restore() shows the last
 * profile again.
 */
public class XPadWidgetLayer {
    private final RelativeLayout layer;
    private final GamepadContext gamepadContext;
    private final List<AbstractViewActor<?, ?>> actors = new ArrayList<AbstractViewActor<?, ?>>();
    private ProfileInfo profile;
    private float alpha = 1f;

    public XPadWidgetLayer(FrameLayout gamepadFrame) {
        this.gamepadContext = new GamepadContext(gamepadFrame.getContext());
        this.layer = new RelativeLayout(gamepadFrame.getContext());
        gamepadFrame.addView(layer, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setProfile(ProfileInfo profile, float alpha) {
        clear();
        this.profile = profile;
        gamepadContext.setProfile(profile);
        setAlpha(alpha);
        if (profile == null) return;
        for (WidgetInfo w : profile.getWidgetList()) {
            AbstractViewActor<?, ?> actor = BitmapSaver.createWidget(gamepadContext, w);
            if (actor == null) continue;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            actor.applyLayoutParams(lp);
            if (actor.getView().getContentDescription() == null) actor.getView().setContentDescription(w.getName());
            layer.addView(actor.getView(), lp);
            actors.add(actor);
        }
    }

    private void clear() {
        for (AbstractViewActor<?, ?> a : actors) a.release();
        actors.clear();
        layer.removeAllViews();
    }

    public void restore() {
        setProfile(profile, alpha);
    }

    public void release() {
        clear();
    }

    public boolean isActive() {
        return !actors.isEmpty();
    }

    public List<AbstractViewActor<?, ?>> getActors() {
        return actors;
    }

    public int getVisibility() {
        return layer.getVisibility();
    }

    public void setVisibility(int visibility) {
        layer.setVisibility(visibility);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        layer.setAlpha(alpha);
    }
}
