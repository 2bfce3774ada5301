package com.galsario.remote.xpad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.xpad.actor.AbstractActor;
import com.galsario.remote.xpad.actor.EmptyActor;
import com.galsario.remote.xpad.actor.KeyActor;
import com.galsario.remote.xpad.actor.LocalSwitchActor;
import com.galsario.remote.xpad.actor.MouseActor;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.view.WidgetView;

import java.util.ArrayList;
import java.util.List;

/**
 * An on-screen button: each of its actions becomes an actor (through the Factory) that presses its
 * events in order and releases them in reverse. The trigger decides when: DEFAULT presses on touch
 * and releases on lift, DOWN and UP send a whole press-release at touch or at lift, a toggle
 * button presses on one tap and releases on the next, and a repeat policy presses again after
 * the initial delay at every repeat delay while held.
 */
public class ButtonViewActor extends AbstractViewActor<WidgetView, ButtonInfo> implements AbstractActor.Factory {
    private final List<AbstractActor> actors = new ArrayList<AbstractActor>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean down;
    private boolean toggled;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (!down) return;
            for (AbstractActor a : actors) a.onPress();
            handler.postDelayed(this, Math.max(1, getInfo().getRepeatPolicy().nRepeatDelay));
        }
    };

    /** Presses the events of one action in order and lets go of them in reverse. */
    static class ActionActor extends AbstractActor {
        final List<AbstractActor> events = new ArrayList<AbstractActor>();

        @Override
        public void setScale(int which, float scale) {
            for (AbstractActor a : events) a.setScale(which, scale);
        }

        @Override
        public void onPress() {
            for (AbstractActor a : events) a.onPress();
        }

        @Override
        public void onRelease() {
            for (int i = events.size() - 1; i >= 0; i--) events.get(i).onRelease();
        }
    }

    @Override
    public AbstractActor create(ButtonInfo.TriggerType trigger, ActionInfo action, DeviceInfo.RepeatPolicy policy) {
        ActionActor actor = new ActionActor();
        for (ActionInfo.Event e : action.getEvents()) {
            if (e == null || e.eCode == null) {
                actor.events.add(new EmptyActor(getGamepadContext(), e));
                continue;
            }
            switch (e.eCode.kind) {
                case KEYBOARD:
                    actor.events.add(new KeyActor(getGamepadContext(), e));
                    break;
                case MOUSE:
                    actor.events.add(new MouseActor(getGamepadContext(), e));
                    break;
                case LOCAL: {
                    LocalSwitchActor local = new LocalSwitchActor(getGamepadContext(), e);
                    local.setup(getGamepadContext());
                    actor.events.add(local);
                    break;
                }
                default:
                    actor.events.add(new EmptyActor(getGamepadContext(), e));
                    break;
            }
        }
        return actor;
    }

    @Override
    protected WidgetView createView(ButtonInfo info) {
        WidgetView v = new WidgetView(getGamepadContext().getContext());
        String bgUp = info.getBackgroundUp() != null ? info.getBackgroundUp() : "std_gp_bg_released";
        String bgDown = info.getBackgroundDown() != null ? info.getBackgroundDown() : "std_gp_bg_pressed_blue";
        v.setSkins(getDrawable(bgUp), getDrawable(bgDown), getDrawable(info.getForegroundUp()), 0);
        v.setLabel(labelOf(info));
        for (ActionInfo a : info.getActionList()) {
            actors.add(create(info.getTrigger(), a, info.getRepeatPolicy()));
        }
        return v;
    }

    /** The button's name, or else the keys it sends, e.g. "LEFT_CTRL+C". */
    static String labelOf(ButtonInfo info) {
        if (!TextUtils.isEmpty(info.getName())) return info.getName();
        StringBuilder sb = new StringBuilder();
        for (ActionInfo a : info.getActionList()) {
            for (ActionInfo.Event e : a.getEvents()) {
                if (e == null || e.eCode == null) continue;
                if (sb.length() > 0) sb.append('+');
                sb.append(e.eCode.name().replace("KEYCODE_", ""));
            }
        }
        return sb.toString();
    }

    private void press() {
        for (AbstractActor a : actors) a.onPress();
    }

    private void lift() {
        for (AbstractActor a : actors) a.onRelease();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ButtonInfo info = getInfo();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                v.setPressed(true);
                if (info.getToggleMode()) {
                    toggled = !toggled;
                    if (toggled) press(); else lift();
                } else if (info.getTrigger() == ButtonInfo.TriggerType.DOWN) {
                    press();
                    lift();
                } else if (info.getTrigger() != ButtonInfo.TriggerType.UP) {
                    press();
                    if (info.getRepeatPolicy().eMode != DeviceInfo.RepeatMode.NONE) {
                        handler.postDelayed(repeater, info.getRepeatPolicy().nInitialDelay);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!down) return true;
                down = false;
                handler.removeCallbacks(repeater);
                v.setPressed(info.getToggleMode() && toggled);
                if (info.getToggleMode()) {
                    return true;
                } else if (info.getTrigger() == ButtonInfo.TriggerType.UP) {
                    press();
                    lift();
                } else if (info.getTrigger() != ButtonInfo.TriggerType.DOWN) {
                    lift();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onRelease() {
        handler.removeCallbacks(repeater);
        if ((down && getInfo().getTrigger() == ButtonInfo.TriggerType.DEFAULT) || toggled) lift();
        down = false;
        toggled = false;
    }
}
