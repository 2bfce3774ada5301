/*
 * Stand-in for the native engine: a Robolectric shadow that gives JNILib's native methods Java
 * bodies (registered in src/test/resources/robolectric.properties). JNILib's own Java methods stay
 * the project's. The work is done by Engine, Network, Session and Channels in this package.
 */
package stubs.engine;

import android.content.Context;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNILib.class)
public class ShadowJNILib {

    /**
     * Keeps the context. The stand-in cannot vouch for a genuine install, so it answers false and
     * the app's tamper gate stays in force.
     */
    @Implementation
    protected static boolean nativeSetContext(Context context) {
        Engine.context = context;
        return false;
    }

    @Implementation
    protected static void nativeSetOption(int type, int cmd) {
        Engine.options.put(type, cmd);
    }

    @Implementation
    protected static void nativeSetOptionValue(int type, String value) {
        Engine.optionValues.put(type, value);
    }

    @Implementation
    protected static void nativeSetPolicy(int policy) {
        Engine.policy = policy;
    }

    @Implementation
    protected static void nativeInitTrackingParam(String[] params) {
    }

    @Implementation
    protected static int nativeGetClientEnvCapMask() {
        return 0;
    }

    @Implementation
    protected static void nativeDebugDumpAlloc() {
    }

    // Discovery, handshake, wake-on-LAN, connect

    @Implementation
    protected static void nativeDiscoveryInit() {
        Network.discoveryInit();
    }

    @Implementation
    protected static void nativeDiscoveryClose(boolean clearCache) {
        Network.discoveryClose();
    }

    @Implementation
    protected static boolean nativeGetServerItem(ServerBean item) {
        return Network.getServerItem(item);
    }

    @Implementation
    protected static ServerBean[] nativeLocalProbeServer(long ip, int timeout, byte[] key) {
        return Network.localProbe(ip, timeout, key);
    }

    @Implementation
    protected static ServerBean[] nativeLiteHandshake(ServerBean[] servers, int timeout, boolean queue) {
        return Network.liteHandshake(servers, timeout, queue);
    }

    @Implementation
    protected static void nativeHandshakeInit() {
    }

    @Implementation
    protected static void nativeHandshakeClose() {
    }

    @Implementation
    protected static boolean nativeWakeOnLAN(String ip, byte[] mac, int port) {
        return Network.wakeOnLan(ip, mac, port);
    }

    @Implementation
    protected static int nativeConnectToServer(ServerBean server, boolean clientNative, ServerInfoBean info) {
        return Network.connect(server, clientNative, info);
    }

    // Session

    @Implementation
    protected static int nativeGetSessionST() {
        return Session.state;
    }

    @Implementation
    protected static void nativeSessionStart() {
        Session.start();
    }

    @Implementation
    protected static void nativeSessionStop() {
        Session.stop();
    }

    @Implementation
    protected static int nativeSessionStatusWait() {
        return Session.statusWait();
    }

    @Implementation
    protected static void nativeWindowSizeChanged(int cx, int cy, int orientation, int session) {
        Engine.record("window " + cx + " " + cy + " " + orientation);
    }

    @Implementation
    protected static void nativeGetBenchmark(BenchmarkBean benchmark, int ms) {
        Session.benchmark(benchmark, ms);
    }

    @Implementation
    protected static boolean nativeAudioInit(AudioFormatBean format) {
        return Session.audioInit(format);
    }

    @Implementation
    protected static void nativeAudioStart() {
        Engine.record("audio start");
    }

    @Implementation
    protected static void nativeAudioStop() {
        Engine.record("audio stop");
    }

    @Implementation
    protected static boolean nativeAudioCheck() {
        return false;
    }

    @Implementation
    protected static void nativeAudioClose() {
    }

    @Implementation
    protected static boolean nativeAudioGetShortArray(short[] out, long n) {
        return false;
    }

    // Input sent to the remote side

    @Implementation
    protected static void nativeSendKeyboardEvent(int type, int p1, int p2) {
        Engine.record("key " + type + " " + p1 + " " + p2);
    }

    @Implementation
    protected static void nativeSendMouseEventX(int type, long x, long y) {
        Engine.record("mousex " + type + " " + x + " " + y);
    }

    @Implementation
    protected static void nativeSendMouseEvent(int type, int x, int y, int flag) {
        Engine.record("mouse " + type + " " + x + " " + y + " " + flag);
    }

    @Implementation
    protected static void nativeSendJoystickEvent(int p1, long x, long y) {
        Engine.record("joystick " + p1 + " " + x + " " + y);
    }

    @Implementation
    protected static void nativeSendClipboardData(String text) {
        Engine.record("clipboard " + text);
    }

    @Implementation
    protected static void nativeSendProfileData(String cmd, int compress, byte[] data) {
        Engine.record("profile " + cmd + " " + compress + " " + (data == null ? 0 : data.length));
        ProfileStore.send(cmd, compress, data);
    }

    // Session command and data channels

    @Implementation
    protected static boolean nativeSessionCmdSend(SessionCmdBean value) {
        return Channels.cmdSend(value);
    }

    @Implementation
    protected static boolean nativeSessionCmdRead(SessionCmdBean out) {
        return Channels.cmdRead(out);
    }

    @Implementation
    protected static boolean nativeSessionDataSend(SessionDataBean value) {
        return Channels.dataSend(value);
    }

    @Implementation
    protected static boolean nativeSessionDataRead(SessionDataBean out) {
        return Channels.dataRead(out);
    }

    @Implementation
    protected static int nativeGetDataChannel(byte[] out, long len) {
        return Channels.getDataChannel(out, len);
    }
}
