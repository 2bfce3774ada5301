package com.galsario.remote.xpad;

import android.content.Context;

import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.session.InputSender;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

/**
 * What a widget needs from the overlay: the input sender of the session, the context, the profile
 * in use and the gesture detector.
 */
public interface IGamepadContext {
    GestureDetector getGestureDetector();

    InputSender getSession();

    Context getContext();

    ProfileInfo getProfile();
}
