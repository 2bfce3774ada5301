/*
 * Tracks user activity through three states. The state goes from ACTIVE to IDLE after idleDelay ms
 * without a resetTimer call, then from IDLE to TIMEOUT after a further timeoutDelay ms. start arms
 * the idle message, resetTimer pushes it back and wakes the detector from IDLE, and stop cancels
 * both messages. The inner handler fires the transitions on its looper. Every change goes through
 * setState, which notifies observers only when the state really differs, and all of it runs under
 * the detector's lock.
 */
package com.galsario.remote.session.support;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleDetector extends Observable {
    private final static Logger log = LoggerFactory.getLogger("ST-Main");

    public enum State {
        ACTIVE,
        IDLE,
        TIMEOUT,
    }
    private IdleHandler     handler;
    private boolean         running      = false;
    private long            idleDelay    = 0;
    private long            timeoutDelay = 0;
    private State           state        = State.ACTIVE;

    private void setState(State newState) {
        if (state != newState) {
            state = newState;
            setChanged();
            notifyObservers();
        }
    }

    public State getState() {
        return state;
    }

    /**
     * A new observer gets an immediate update with a null argument, so it can read the current
     * state without waiting for the next change.
     */
    @Override
    public void addObserver(Observer observer) {
        log.trace("observer:{}", observer);
        super.addObserver(observer);
        if ( observer != null ) {
            observer.update(this, null);
        }
    }

    /**
     * The handler is bound to the looper of the thread that constructs the detector; the other
     * constructor uses the given handler's looper instead.
     */
    public IdleDetector() {
        handler = new IdleHandler();
    }

    public IdleDetector(Handler realHandler) {
        handler = new IdleHandler(realHandler);
    }
    public synchronized void start(long idleDelay, long timeoutDelay) {
        running       = true;
        this.idleDelay    = idleDelay;
        this.timeoutDelay = timeoutDelay;

        handler.removeMessages(IdleHandler.IDLE_MSG);
        handler.removeMessages(IdleHandler.TIMEOUT_MSG);
        // Example: start(30000, 60000) makes IDLE fire 30 s after the call and TIMEOUT 60 s after
        // that, unless resetTimer intervenes.
        handler.sendEmptyMessageAtTime(IdleHandler.IDLE_MSG, SystemClock.uptimeMillis() + this.idleDelay);
        setState(State.ACTIVE);
    }

    public synchronized void stop() {
        running = false;

        handler.removeMessages(IdleHandler.IDLE_MSG);
        handler.removeMessages(IdleHandler.TIMEOUT_MSG);
        setState(State.ACTIVE);
    }

    public synchronized void resetTimer() {
        if (running) {
            // A pending timeout message means the state is IDLE, so this wakes the detector back
            // to ACTIVE. Once TIMEOUT has fired nothing is pending, so the state stays TIMEOUT and
            // only the idle message is rescheduled.
            if (handler.hasMessages(IdleHandler.TIMEOUT_MSG)) {
                handler.removeMessages(IdleHandler.TIMEOUT_MSG);
                onWake();
                setState(State.ACTIVE);
            }
            handler.removeMessages(IdleHandler.IDLE_MSG);
            handler.sendEmptyMessageAtTime(IdleHandler.IDLE_MSG, SystemClock.uptimeMillis() + this.idleDelay);
        }
    }

    protected void onIdle() {}

    protected void onWake() {}

    protected void onTimeout() {}

    private class IdleHandler extends Handler {
        public static final int IDLE_MSG    = 1;
        public static final int TIMEOUT_MSG = 2;

        IdleHandler() {
        }

        IdleHandler(Handler realHandler) {
            super(realHandler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (IdleDetector.this) {
                // Messages that were already queued when stop ran are dropped by this check.
                if (running) {
                    switch (msg.what) {
                        case IDLE_MSG:
                            // The timeout is queued before the state becomes IDLE, so the whole
                            // IDLE period has a pending timeout for resetTimer to find and cancel.
                            handler.sendEmptyMessageAtTime(TIMEOUT_MSG, SystemClock.uptimeMillis() + timeoutDelay);
                            onIdle();
                            setState(State.IDLE);
                            break;
                        case TIMEOUT_MSG:
                            onTimeout();
                            setState(State.TIMEOUT);
                            break;
                        default:
                            throw new RuntimeException("Unknown message " + msg);
                    }
                }
            }
        }
    }
}
