/*
 * Stand-in for the native engine's session command and data channels, which carry the remote
 * side's plug-in messages. It plays the streamer's annotation (whiteboard) plug-in: every command
 * the app sends is recorded, and the plug-in's answers are computed from it and queued for
 * nativeSessionCmdRead, which blocks until an answer is there and answers false once the session's
 * channels are reset (or the reading thread is interrupted):
 * - hotswap CHECK_AUTH / DO_RUN: the plug-in is granted the mandatory features it asks for that it
 *   supports (FEATURES); it runs once authorised;
 * - annotation on: the streamer status (0x8000, state on, plug-in present); the mode commands
 *   (flipchart, gallery, spotlight, cover) are taken and echoed back as the mode now in force;
 * - undo/redo: the plug-in keeps an undo and a redo stack; every stroke the app's mouse input
 *   finishes (a left-button release, see Engine.input) while a drawing tool is on, and every
 *   erase-all, is an action; each change is answered with the undo/redo availability (0x11);
 * - recording start/stop: answered with the recording status (0x8015), an error when already
 *   recording, or when the computer has no free disk space (recordingSpace).
 * The data channel carries the profile-sync plug-in's answers (ProfileStore); nativeSessionDataRead
 * blocks in the same way until one is waiting.
 */
package stubs.engine;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.whiteboard.WBConsts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Channels {
    /** Mandatory feature bits the streamer's plug-in supports (bit 1: annotation). */
    static final int FEATURES = 2;
    private static final short PLUGIN = 16;
    private static final int HOTSWAP = WBConsts.CMD_DESKTOP_TYPE_ENUM.CMD_DESKTOP_TYPE_PLUGIN_HOTSWAP.ordinal();
    private static final SessionCmdBean CLOSED = new SessionCmdBean();

    /** Every command the app sent, in order. */
    public static final List<SessionCmdBean> sent = new ArrayList<SessionCmdBean>();
    /** Free disk space on the computer, for recordings; 0 refuses them. */
    public static volatile long recordingSpace = 1L << 30;

    private static LinkedBlockingQueue<SessionCmdBean> answers = new LinkedBlockingQueue<SessionCmdBean>();
    private static boolean authorised, running, annotating, recording;
    private static int tool = -1, inputSeen;
    private static final ArrayDeque<String> undo = new ArrayDeque<String>(), redo = new ArrayDeque<String>();

    private Channels() {
    }

    static synchronized void reset() {
        answers.offer(CLOSED);
        answers = new LinkedBlockingQueue<SessionCmdBean>();
        sent.clear();
        recordingSpace = 1L << 30;
        authorised = running = annotating = recording = false;
        tool = -1;
        inputSeen = 0;
        undo.clear();
        redo.clear();
        ProfileStore.reset();
    }

    static boolean cmdSend(SessionCmdBean cmd) {
        Engine.record("cmd " + cmd);
        synchronized (Channels.class) {
            sent.add(cmd);
            absorbInput();
            if (cmd.getPluginId() == 0 && cmd.getMsgType() == HOTSWAP) {
                hotswap(cmd);
            } else if (cmd.getPluginId() == PLUGIN && cmd.getMsgType() == 1 && running) {
                plugin(cmd);
            }
        }
        return true;
    }

    private static void hotswap(SessionCmdBean cmd) {
        WBConsts.PluginFeatureCmd asked = new WBConsts.PluginFeatureCmd(cmd);
        WBConsts.PluginFeatureCmd answer = new WBConsts.PluginFeatureCmd();
        int action = cmd.getWparam();
        if (action == WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_CHECK_AUTH.ordinal()) {
            authorised = (asked.featMandatory & ~FEATURES) == 0 && asked.featMandatory != 0;
        } else if (action == WBConsts.HOTSWAP_ENUM.PLUGIN_HOTSWAP_DO_RUN.ordinal()) {
            running = authorised;
        } else {
            running = annotating = false;
            return;
        }
        answer.featMandatory = authorised ? asked.featMandatory & FEATURES : 0;
        answer.featOptional = asked.featOptional;
        queue(0, HOTSWAP, action, cmd.getLparam(), answer.toBytes());
    }

    private static void plugin(SessionCmdBean cmd) {
        int lparam = cmd.getLparam();
        switch (cmd.getWparam()) {
            case 0:
                WBConsts.ToolbarStateCmd mode = new WBConsts.ToolbarStateCmd(cmd);
                mode(lparam, mode);
                break;
            case 1:
                tool = lparam;
                break;
            case 17:
                ArrayDeque<String> from = lparam == 1 ? undo : redo, to = lparam == 1 ? redo : undo;
                if (!from.isEmpty()) {
                    to.push(from.pop());
                }
                undoState();
                break;
            case 19:
                action("erase all");
                break;
            case 21:
                WBConsts.VrStatusCmd status = new WBConsts.VrStatusCmd();
                if (lparam == 1 && recording) {
                    status.errorCode = WBConsts.VR_ERR_CODE_ENUM.ANNOTATION_VR_ERR_IS_RECORDING;
                } else if (lparam == 1 && recordingSpace <= 0) {
                    status.errorCode = WBConsts.VR_ERR_CODE_ENUM.ANNOTATION_VR_ERR_NOT_ENOUGH_DISK_SPACE;
                } else {
                    recording = lparam == 1;
                    status.pluginId = recording ? PLUGIN : 0;
                    status.errorCode = recording ? WBConsts.VR_ERR_CODE_ENUM.ANNOTATION_VR_SUCCESS
                            : WBConsts.VR_ERR_CODE_ENUM.ANNOTATION_VR_STOPPED;
                }
                queue(PLUGIN, 1, 0x8015, lparam, status.toBytes());
                break;
            default:
                break;
        }
    }

    /** The mode commands: the plug-in takes the mode and tells the app the mode now in force. */
    private static void mode(int lparam, WBConsts.ToolbarStateCmd asked) {
        WBConsts.ToolbarStateCmd now = new WBConsts.ToolbarStateCmd();
        now.state = asked.state;
        now.subMode = asked.subMode;
        switch (lparam) {
            case 0:
                annotating = asked.state != 0;
                if (annotating) {
                    now.extra[0] = 1; // the annotation plug-in is present
                    queue(PLUGIN, 1, 0x8000, 0, now.toBytes());
                }
                return;
            case 2:
                if (asked.state != 0) {
                    now.subMode = 1;
                    now.toolbar = WBConsts.TOOLBAR_GALLERY;
                } else {
                    // closing the gallery brings annotation back, on the main toolbar
                    now.state = 1;
                    now.toolbar = WBConsts.TOOLBAR_MAIN;
                    queue(PLUGIN, 1, 0, 0, now.toBytes());
                    return;
                }
                break;
            default:
                break;
        }
        queue(PLUGIN, 1, 0, lparam, now.toBytes());
    }

    /** Strokes the app's mouse input finished since the last look, while a drawing tool is on. */
    private static void absorbInput() {
        List<String> input = Engine.input;
        synchronized (input) {
            for (; inputSeen < input.size(); inputSeen++) {
                if (annotating && tool >= 0 && tool != 5 && tool != 9 && input.get(inputSeen).matches("mousex? 6 .*")) {
                    action("stroke");
                }
            }
        }
    }

    private static void action(String what) {
        undo.push(what);
        redo.clear();
        undoState();
    }

    private static void undoState() {
        WBConsts.ShortPairCmd state = new WBConsts.ShortPairCmd();
        state.first = (short) (undo.isEmpty() ? 0 : 1);
        state.second = (short) (redo.isEmpty() ? 0 : 1);
        queue(PLUGIN, 1, 0x11, 0, state.toBytes());
    }

    private static void queue(int pluginId, int msgType, int wparam, int lparam, byte[] res) {
        SessionCmdBean answer = new SessionCmdBean();
        answer.setPluginId((short) pluginId);
        answer.setMsgType((short) msgType);
        answer.setWparam(wparam);
        answer.setLparam(lparam);
        answer.setRes(res);
        answers.offer(answer);
    }

    static boolean cmdRead(SessionCmdBean out) {
        LinkedBlockingQueue<SessionCmdBean> queue = answers;
        try {
            while (true) {
                synchronized (Channels.class) {
                    absorbInput();
                }
                SessionCmdBean answer = queue.poll(20, TimeUnit.MILLISECONDS);
                if (answer == CLOSED || queue != answers) {
                    return false;
                }
                if (answer != null) {
                    out.setPluginId((short) answer.getPluginId());
                    out.setMsgType((short) answer.getMsgType());
                    out.setWparam(answer.getWparam());
                    out.setLparam(answer.getLparam());
                    out.setRes(answer.getRes());
                    return true;
                }
            }
        } catch (InterruptedException e) {
            return false;
        }
    }

    static boolean dataSend(SessionDataBean data) {
        Engine.record("data " + data);
        return true;
    }

    /** Blocks, as cmdRead does, until an answer is waiting; false once the channels are reset. */
    static boolean dataRead(SessionDataBean out) {
        LinkedBlockingQueue<SessionCmdBean> session = answers;
        try {
            while (!ProfileStore.dataRead(out)) {
                synchronized (Channels.class) {
                    if (session != answers) return false;
                }
                Thread.sleep(20);
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    static int getDataChannel(byte[] out, long len) {
        int profileBytes = ProfileStore.getDataChannel(out, len);
        if (profileBytes > 0) return profileBytes;
        return 0;
    }
}
