/*
 * Stand-in for the native engine's session: its status, start and stop, the messages the engine
 * posts about the video (what 2 shown, what 6 desktop size), audio and statistics.
 * No audio samples and no video frames.
 *
 * Status: -1 no session, 2 streaming (the app reads -1, 0 and 1 as idle). A test plays the remote
 * side with end() (the streamer drops the session) and resize(w, h) (its desktop changes size).
 */
package stubs.engine;

import android.os.Process;
import android.os.SystemClock;

import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;

public final class Session {
    static final int STREAMING = 2;
    static volatile int state = -1;
    private static int width;
    private static int height;
    private static long startedAt;
    private static long lastCpuMs;
    private static long lastWallMs;

    private Session() {
    }

    static synchronized void reset() {
        state = -1;
        width = 0;
        height = 0;
        Session.class.notifyAll();
    }

    /** The desktop size the connect reported (ServerInfoBean), used for the video mode. */
    public static synchronized void setDesktopSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Starts streaming: the engine picks the video mode for the desktop, then shows the video. */
    static void start() {
        synchronized (Session.class) {
            state = STREAMING;
            startedAt = SystemClock.uptimeMillis();
            Session.class.notifyAll();
        }
        SessionContext.configVideoMode(width, height, true);
        Engine.post(1, STREAMING, 0);
        Engine.post(2, (int) (SystemClock.uptimeMillis() - startedAt), 0);
    }

    static void stop() {
        synchronized (Session.class) {
            state = -1;
            Session.class.notifyAll();
        }
        Engine.post(1, -1, 0);
    }

    /** The streamer ends the session (network loss, host logout). */
    public static void end() {
        stop();
    }

    /** The remote desktop changes size. */
    public static void resize(int w, int h) {
        synchronized (Session.class) {
            width = w;
            height = h;
        }
        Engine.post(6, w, h);
    }

    static boolean isStreaming() {
        return state == STREAMING;
    }

    /** Blocks while the session streams, for at most 100 ms, and answers the status. */
    static synchronized int statusWait() {
        if (state == STREAMING) {
            try {
                Session.class.wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return state;
    }

    static boolean audioInit(AudioFormatBean format) {
        return false;
    }

    /**
     * Statistics over the window since the last call: this process's CPU share; no frames and no
     * video bytes arrive, so the rates stay 0. The streamers are on the local network (LAN = 1).
     */
    static synchronized void benchmark(BenchmarkBean out, int ms) {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        if (lastWallMs != 0 && wall > lastWallMs) {
            out.m_cpu = Math.min(1f, (cpu - lastCpuMs) / (float) (wall - lastWallMs));
        }
        lastCpuMs = cpu;
        lastWallMs = wall;
        out.m_conn_type = 1;
        out.m_fps = out.m_fps_min = out.m_fps_avg = out.m_fps_max = 0;
        out.m_bps = out.m_bps_min = out.m_bps_avg = out.m_bps_max = 0;
    }
}
