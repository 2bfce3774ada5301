/*
 * Stand-in for the native engine (libstssl, libstffmpeg, libiris-jni), which can't be had here.
 * Shared state of the shadows in this package: the context the app hands over, the options and
 * policy it sets, and every input sent to the remote side, recorded in order. A run names a log
 * file for the input in the system property "stubs.inputLog".
 */
package stubs.engine;

import android.content.Context;

import com.galsario.remote.JNILib;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Engine {
    public static volatile Context context;
    public static final Map<Integer, Integer> options = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    public static final Map<Integer, String> optionValues = Collections.synchronizedMap(new HashMap<Integer, String>());
    public static volatile int policy = -1;
    /** What reached the remote side, one line a call, e.g. "key 1 66 0". */
    public static final List<String> input = Collections.synchronizedList(new ArrayList<String>());

    private Engine() {
    }

    static void record(String line) {
        input.add(line);
        String log = System.getProperty("stubs.inputLog");
        if (log != null) {
            try (FileWriter w = new FileWriter(log, true)) {
                w.write(line + "\n");
            } catch (IOException e) {
                // the in-memory record stays the reference
            }
        }
    }

    /** Posts an engine message to the app, as the native side does. */
    static void post(int what, int arg1, int arg2) {
        JNILib.sendMessage(what, arg1, arg2);
    }

    /** Forgets everything, between tests. */
    public static void reset() {
        context = null;
        options.clear();
        optionValues.clear();
        policy = -1;
        input.clear();
        Network.reset();
        Session.reset();
        Channels.reset();
    }
}
