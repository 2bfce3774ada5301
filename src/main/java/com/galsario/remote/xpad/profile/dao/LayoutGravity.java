package com.galsario.remote.xpad.profile.dao;

/**
 * The corner (or the centre) of the screen that a widget's layout offsets are measured from.
 */
public enum LayoutGravity {
    LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, CENTER
}
