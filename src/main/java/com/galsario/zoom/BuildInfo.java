/*
 * Holds fixed build constants for this package. The zoom classes copy DEBUG, which is false, into
 * their own fields.
 */
package com.galsario.zoom;

public final class BuildInfo
{
    public final static boolean DEBUG = false;
    public final static String  PACKAGE_NAME = "com.galsario.zoom";
    public final static String  BUILD_TYPE = "release";
    public final static String  BUILD_FLAVOR = "";
    public final static int VERSION_CODE = 79376;
    public final static String VERSION_NAME = "1.0";
}
