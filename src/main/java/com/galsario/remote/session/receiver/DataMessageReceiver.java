package com.galsario.remote.session.receiver;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionDataBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the session's data channel on a thread of its own and hands each message's header bean to
 * the handler registered for its header (plugin id, message type; SessionDataBean.getHeaderString).
 * The handler reads the payload itself (JNILib.nativeGetDataChannel) on the reading thread. The
 * thread ends when the channel has nothing more to give (the read answers false) or on stop().
 * Callers register under two names (add/removeDataHandler, register/unregisterHandler) and
 * receive under two (handleData, onDataReceived): both are the same here.
 */
public class DataMessageReceiver implements Runnable {

    public interface DataHandler {
        default void handleData(SessionDataBean msg) {
            onDataReceived(msg);
        }

        default void onDataReceived(SessionDataBean msg) {
        }
    }

    private final ConcurrentHashMap<String, DataHandler> handlers = new ConcurrentHashMap<String, DataHandler>();
    private volatile Thread thread;

    public void addDataHandler(String header, DataHandler handler) {
        handlers.put(header, handler);
    }

    public void registerHandler(String header, DataHandler handler) {
        addDataHandler(header, handler);
    }

    public void removeDataHandler(String header) {
        handlers.remove(header);
    }

    public void unregisterHandler(String header) {
        removeDataHandler(header);
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "DataMessageReceiver");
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
            SessionDataBean msg = new SessionDataBean();
            if (!JNILib.nativeSessionDataRead(msg)) {
                break;
            }
            DataHandler handler = handlers.get(msg.getHeaderString());
            if (handler != null) {
                handler.handleData(msg);
            }
        }
    }
}
