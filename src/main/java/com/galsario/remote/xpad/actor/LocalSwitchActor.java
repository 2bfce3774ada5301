/*
 * Runs local press and release actions chosen from the event's code; the actions are only assigned
 * by setup, so until setup has been called press and release do nothing.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.xpad.IGamepadContext;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class LocalSwitchActor extends AbstractActor {
    private Runnable pressAction, releaseAction;
    private final ActionInfo.Event event;

    public LocalSwitchActor(final IGamepadContext context, final ActionInfo.Event event) {
        this.event = event;
    }

    public void setup(final IGamepadContext context) {
        // Only LOCAL_SWITCH_MOUSE_BTN assigns actions; any other code leaves both null, and the
        // null checks in onPress and onRelease turn those calls into no-ops.
        switch (event.eCode) {
            case LOCAL_SWITCH_MOUSE_BTN:
                pressAction = new Runnable() {
                    @Override
                    public void run() {}
                };
                releaseAction = new Runnable() {
                    @Override
                    public void run() {}
                };
                break;
        }
    }

    @Override
    public void onPress() {
        if (pressAction != null) pressAction.run();
    }

    @Override
    public void onRelease() {
        if (releaseAction != null) releaseAction.run();
    }
}
