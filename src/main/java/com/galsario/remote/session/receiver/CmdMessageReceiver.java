package com.galsario.remote.session.receiver;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionCmdBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the session's command channel (the remote side's plug-in commands) on a thread of its own
 * and hands each command to the handler registered for its header (plugin id, message type,
 * wparam; SessionCmdBean.getHeaderString). Handlers run on the reading thread. The thread ends
 * when the channel has nothing more to give (the read answers false) or on stop().
 */
public class CmdMessageReceiver implements Runnable {

    public interface CmdHandler {
        void handleMessage(SessionCmdBean msg);
    }

    private final ConcurrentHashMap<String, CmdHandler> handlers = new ConcurrentHashMap<String, CmdHandler>();
    private volatile Thread thread;

    public void addCmdHandler(String header, CmdHandler handler) {
        handlers.put(header, handler);
    }

    public void removeCmdHandler(String header) {
        handlers.remove(header);
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "CmdMessageReceiver");
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            SessionCmdBean msg = new SessionCmdBean();
            if (!JNILib.nativeSessionCmdRead(msg)) {
                break;
            }
            CmdHandler handler = handlers.get(msg.getHeaderString());
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }
}
