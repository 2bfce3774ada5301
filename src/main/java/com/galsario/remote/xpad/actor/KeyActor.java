/*
 * Sends a mapped control as a keyboard key: press sends key-down and release sends key-up for the
 * event's code, through the session taken from the context at construction.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.session.InputSender;
import com.galsario.remote.xpad.IGamepadContext;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class KeyActor extends AbstractActor {
    private final InputSender session;
    private final ActionInfo.Event event;

    public KeyActor(final IGamepadContext context, final ActionInfo.Event event) {
        this.event = event;
        this.session = context.getSession();
    }

    @Override
    public void onPress() {
        session.sendKeyDown(event.eCode);
    }

    @Override
    public void onRelease() {
        session.sendKeyUp(event.eCode);
    }
}
