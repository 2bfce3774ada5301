package com.galsario.remote.xpad;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.xpad.actor.AbstractActor;
import com.galsario.remote.xpad.actor.KeyActor;
import com.galsario.remote.xpad.actor.MouseActor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.view.WidgetView;

import java.util.HashSet;
import java.util.Set;

/**
 * An on-screen joystick: the nub follows the finger within its travel, and the direction held
 * presses the keys mapped to the north, east, south and west regions. In P4 mode only the nearest
 * of the four is held; in P8 and P4TO8 a diagonal holds its two neighbours. Moves inside the
 * nub's minimum travel hold nothing.
 */
public class JoystickViewActor extends AbstractViewActor<WidgetView, JoystickInfo> {
    private final AbstractActor[] regionActors = new AbstractActor[JoystickInfo.Region.values().length];
    private final Set<Integer> held = new HashSet<Integer>();

    @Override
    protected WidgetView createView(JoystickInfo info) {
        WidgetView v = new WidgetView(getGamepadContext().getContext());
        v.setSkins(getDrawable(info.getBackgroundUp()), null, getDrawable(info.getForegroundUp()),
                dp(info.getNubRadius() * 2));
        for (ActionInfo a : info.getActionList()) {
            ActionInfo.Event[] events = a.getEvents();
            if (events.length == 0 || events[0] == null || a.getRegion() >= regionActors.length) continue;
            regionActors[a.getRegion()] = events[0].eCode.kind == EventCode.Kind.MOUSE
                    ? new MouseActor(getGamepadContext(), events[0])
                    : new KeyActor(getGamepadContext(), events[0]);
        }
        if (info.getName() != null) v.setLabel(info.getName());
        return v;
    }

    /** The regions held for a nub offset (dx right, dy down, in px). */
    Set<Integer> regionsFor(float dx, float dy) {
        Set<Integer> regions = new HashSet<Integer>();
        JoystickInfo info = getInfo();
        if (Math.hypot(dx, dy) < dp(info.getNubMoveRadiusMin())) return regions;
        // 0 = north, clockwise in degrees
        double angle = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
        if (info.getJoystickMode() == JoystickInfo.JoystickMode.P4 || info.getJoystickMode() == null) {
            int sector = (int) Math.round(angle / 90) % 4;
            regions.add(1 + sector * 2);
        } else {
            int sector = (int) Math.round(angle / 45) % 8;
            if (sector % 2 == 0) {
                regions.add(1 + sector);
            } else {
                regions.add(sector);
                regions.add(sector == 7 ? 1 : sector + 2);
            }
        }
        return regions;
    }

    private void hold(Set<Integer> regions) {
        for (Integer r : new HashSet<Integer>(held)) {
            if (!regions.contains(r)) {
                held.remove(r);
                if (regionActors[r] != null) regionActors[r].onRelease();
            }
        }
        for (Integer r : regions) {
            if (held.add(r) && regionActors[r] != null) regionActors[r].onPress();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getX() - v.getWidth() / 2f;
        float dy = event.getY() - v.getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float max = dp(getInfo().getNubMoveRadiusMax());
                double d = Math.hypot(dx, dy);
                float k = max > 0 && d > max ? (float) (max / d) : 1f;
                getView().setForegroundOffset(dx * k, dy * k);
                hold(regionsFor(dx, dy));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getView().setForegroundOffset(0, 0);
                hold(new HashSet<Integer>());
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onRelease() {
        hold(new HashSet<Integer>());
    }
}
