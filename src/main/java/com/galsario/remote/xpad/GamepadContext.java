/*
 * Holds the objects that gamepad actors share. These are the Android context passed in at
 * construction and one InputSender created along with this object and never replaced. It also
 * holds a profile and a gesture detector, which stay null until their setters are called.
 */
package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.session.InputSender;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

public class GamepadContext implements IGamepadContext{

    private final Context context;
    private final InputSender session = new InputSender();
    private ProfileInfo profile;
    private GestureDetector gestureDetector;

    public GamepadContext(Context context) {
        this.context = context;
    }

    @Override
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public InputSender getSession() {
        return session;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ProfileInfo getProfile() {
        return profile;
    }

    public void setProfile(ProfileInfo profile) {
        this.profile = profile;
    }

}
