/*
 * Runs a two-step timer: start fires onIdle right away, then onTimeout after timeoutSeconds,
 * unless stop is called first. The timeout is read from app preferences in the constructor and can
 * be changed with setTimeout. The inner handler delivers both steps on the looper of the thread
 * that constructs the timer.
 */
package com.galsario.remote.session.support;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.policy.ProductPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleTimer {
    private final static Logger log = LoggerFactory.getLogger("ST-View");
    private TimerHandler  handler;
    private boolean       enabled  = false;
    private int           timeoutSeconds = 0;

    public IdleTimer(Context context) {
        handler          = new TimerHandler();

        // STE products use 300 s when background running is on and 0 otherwise. Other products
        // parse the stored string as seconds and fall back to 300 s when it is empty. A
        // non-numeric string makes parseInt throw from the constructor.
        int timeout = 0;
        AppPreferences preferences = new AppPreferences(context);
        if (ProductPolicy.isSteProduct()) {
            boolean runBackground = preferences.getRunBackgroundSte();
            if (runBackground) {
                timeout = 5 * 60;
            }
        } else {
            String timeoutString = preferences.getRunBackground();
            if (!TextUtils.isEmpty(timeoutString)) {
                timeout = Integer.parseInt(timeoutString);
            } else {
                timeout = 5 * 60;
            }
        }
        timeoutSeconds = timeout;
    }

    void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public synchronized void start() {
        log.trace("mTimeout:{}, this:{}", timeoutSeconds, hashCode());

        enabled = true;
        handler.removeMessages(TimerHandler.IDLE_MSG);
        handler.removeMessages(TimerHandler.TIMEOUT_MSG);
        // The idle message is sent with no delay, so onIdle runs on the next pass of the looper
        // rather than after a wait.
        handler.sendEmptyMessage(TimerHandler.IDLE_MSG);
    }

    public synchronized void stop() {
        log.trace("this:{}", hashCode());

        enabled = false;
        handler.removeMessages(TimerHandler.IDLE_MSG);
        handler.removeMessages(TimerHandler.TIMEOUT_MSG);
    }

    protected void onIdle() {}

    protected void onTimeout() {}

    private class TimerHandler extends Handler {
        public static final int IDLE_MSG    = 1;
        public static final int TIMEOUT_MSG = 2;

        TimerHandler() {
            log.trace("this:{}", hashCode());
        }

        @Override
        public void handleMessage(Message msg) {
            log.trace("msg:{}, mIsEnabled:{}, this:{}", msg, enabled, hashCode());
            synchronized (IdleTimer.this) {
                // Only the enabled check holds the lock. Messages queued before stop are dropped
                // here.
                if (!enabled) {
                    return;
                }
            }
            switch (msg.what) {
                case IDLE_MSG:
                    // The delay is in ms, so 300 s becomes 300000. With timeoutSeconds at 0, the
                    // timeout is handled right after this message.
                    handler.sendEmptyMessageDelayed(TIMEOUT_MSG, timeoutSeconds * 1000);
                    onIdle();
                    break;

                case TIMEOUT_MSG:
                    onTimeout();
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
