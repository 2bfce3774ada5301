/*
 * Bridge to the native client. Three native libraries are loaded when the class initializes, and
 * static native methods cover discovery, handshake, connection, session data, input, audio and
 * options. Native events come back through the sendMessage overloads. These post to one static
 * Handler installed with setHandler, and while it is null they drop every event. A failed load is
 * only logged, so a later call to any native method throws UnsatisfiedLinkError.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepName;

public class JNILib {
    private final static Logger mLogger = LoggerFactory.getLogger("ST-Main");

    static {
        try {
            // One catch covers all three loads, so if an earlier library fails, the ones after it
            // are not attempted.
            System.loadLibrary("stssl");
            System.loadLibrary("stffmpeg");
            System.loadLibrary("iris-jni");
        } catch (UnsatisfiedLinkError e) {
            mLogger.error("Failed to load native library\n", e);
        }
    }

    /**
     * Message type codes; each sendMessage overload puts its type argument into Message.what.
     */
    static public final int MSG_SESSION = 1;
    static public final int MSG_VIDEO_SHOWUP = 2;
    static public final int MSG_VIDEO_SIZE_CHANGED = 6;

    public native static boolean nativeWakeOnLAN(String hostWol, byte[] hostWLanMac, int hostWlanMacBytes);

    public native static void nativeDiscoveryInit();

    public native static void nativeDiscoveryClose(boolean clear_cache);

    public native static ServerBean[] nativeLocalProbeServer(long timeout_ms, int probe_inverval_ms, byte[] cacheData);

    public native static ServerBean[] nativeLiteHandshake(ServerBean[] servers, int serverSize, boolean anyExtra);

    public native static void nativeHandshakeInit();

    public native static void nativeHandshakeClose();

    public native static int nativeGetClientEnvCapMask();

    /**
     * The single receiver of native callbacks; null means each sendMessage call returns without
     * posting.
     */
    public static Handler sHandler = null;

    public native static void nativeSetOption(int type, int cmd);

    public native static int nativeGetDataChannel(byte[] outData, long timeout);

    public native static void nativeSendClipboardData(String strClip);

    public native static void nativeSendKeyboardEvent(int inputtype, int p1, int p2);

    public native static void nativeSendJoystickEvent(int p1, long x, long y);

    public native static void nativeSendMouseEventX(int evtType, long x, long y);

    public native static void nativeSendMouseEvent(int evtType, int x, int y, int flag);

    public native static void nativeSendProfileData(String cmd, int compress, byte[] data);

    public native static boolean nativeAudioInit(AudioFormatBean audioFormat);

    public native static void nativeAudioStart();

    public native static boolean nativeAudioCheck();

    public native static void nativeAudioStop();

    public native static void nativeAudioClose();

    public native static boolean nativeAudioGetShortArray(short[] outData, long timeout);

    public native static boolean nativeSetContext(Context context);

    public native static int nativeConnectToServer(ServerBean server, boolean streamingOnly, ServerInfoBean serverInfo);

    public native static void nativeSessionStart();

    public native static void nativeSessionStop();

    public native static int nativeSessionStatusWait();

    public native static void nativeSetOptionValue(int type, String value);

    public native static void nativeDebugDumpAlloc();

    public native static boolean nativeSessionDataSend(SessionDataBean value);

    public native static boolean nativeSessionDataRead(SessionDataBean session);

    public native static boolean nativeSessionCmdSend(SessionCmdBean value);

    public native static boolean nativeSessionCmdRead(SessionCmdBean session);

    public native static void nativeInitTrackingParam(String[] params);

    public native static boolean nativeGetServerItem(ServerBean item);

    public native static int nativeGetSessionST();

    public native static void nativeWindowSizeChanged(int cx, int cy, int oritation, int session);

    public native static void nativeSetPolicy(int policy);

    public native static void nativeGetBenchmark(BenchmarkBean benchmark, int waveout);

    /**
     * Later messages go to the new handler; passing null stops delivery.
     */
    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    @KeepName
    public static void sendMessage(int type, int session, int command) {
        if (sHandler != null) {
            try {
                sHandler.obtainMessage(type, session, command).sendToTarget();
            } catch (Exception e) {
            }
        }
    }

    @KeepName
    public static void sendMessage(int type, int session, int command, byte[] data) {
        try {
            if (sHandler != null) {
                Message msg = sHandler.obtainMessage(type);
                msg.arg1 = session;
                msg.arg2 = command;
                msg.obj = ByteBuffer.wrap(data);
                msg.sendToTarget();
            }
        } catch (Exception e) {
        }

    }

    @KeepName
    public static void sendMessage(int type, int session, int command, String data) {
        try {
            if (sHandler != null) {
                Message msg = sHandler.obtainMessage(type);
                msg.arg1 = session;
                msg.arg2 = command;
                msg.obj = data;
                msg.sendToTarget();
            }

        } catch (Exception e) {
        }
    }
}
