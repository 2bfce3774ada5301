/*
 * Stand-in for the native SystemInfo.getProperty (system properties read through the native
 * library): this machine has none of the device's properties, so every one reads "".
 */
package stubs.engine;

import com.galsario.remote.utils.SystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SystemInfo.class)
public class ShadowSystemInfo {
    @Implementation
    protected static String getProperty(String name) {
        return "";
    }
}
