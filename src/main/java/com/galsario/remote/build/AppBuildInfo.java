/*
 * Holds fixed values for one build of the app: its package identity, version, target ABI and
 * product, the store it ships through, and switches for testing, logging, a debug menu and
 * analytics, all of which are off here.
 */
package com.galsario.remote.build;

public final class AppBuildInfo {
  public static final String APPLICATION_ID = "com.galsario.enterprise.CACHATTO";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "armv7Cachatto";

  /**
   * These are compile-time constants, so Java copies them into every class that reads them, and
   * changing one means rebuilding those classes too.
   */
  public static final int VERSION_CODE = 84339;

  public static final String VERSION_NAME = "1.0.0.5";

  public static final boolean DEBUG = false;

  public static final String ABI = "armv7";

  public static final String PRODUCT = "cachatto";

  public static final boolean ENABLE_TESTING = false;

  public static final String STORE_NAME = "Google Play";

  public static final String MARKET_URL = "market://details?id=com.galsario.enterprise.CACHATTO";

  public static final String WEB_URL = "http://market.android.com/details?id=com.galsario.enterprise.CACHATTO";

  public static final String STORE_CODE = "gp";

  public static final boolean ENABLE_LOGGING = false;

  public static final boolean ENABLE_DEBUG_MENU = false;

  public static final boolean ENABLE_ANALYTICS = false;
}
