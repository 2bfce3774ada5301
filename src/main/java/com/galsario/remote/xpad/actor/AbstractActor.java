/*
 * Base for actors that react to a mapped gamepad control; every callback is a no-op, so subclasses
 * override only what they need, and a Factory builds one per trigger, action and repeat policy.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

public class AbstractActor {
    public void setScale(int which, float scale) {}

    public void setParam(int key, Object obj) {}

    public void onPress() {}

    public void onRelease() {}

    public void onMove(float x, float y) {}

    public static interface Factory {
        public AbstractActor create(ButtonInfo.TriggerType trigger, ActionInfo action, DeviceInfo.RepeatPolicy policy);
    } // Factory
}
