/*
 * Base class for a start/stop job lifecycle with states IDLE, STARTED, COMPLETED, STOPPING and
 * ERROR, shared by callers and worker threads under stateLock. start2 records a session id and
 * spawns a thread that polls each second until the state is IDLE, then runs onStarted and the
 * subclass hook onStartTask. stop sets a flag and, unless the job is already idle or stopping,
 * runs onStopping and the onStopTask hook; subclasses return to IDLE through setStatus. Listeners
 * hear of changes only while the active id equals the latest session id, and entering ERROR calls
 * stop automatically.
 */
package com.galsario.remote.progress;

import android.os.Bundle;

import com.galsario.remote.bean.ProgressStateBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressState {

	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

	/** Used to listen to state changes */
	public interface OnStateChangedListener {
		public void onStateChanged(ProgressStateBean bean);
	}

	public static final int STATE_IDLE = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_STOPPING = 4;
	public static final int STATE_ERROR = 5;

	private OnStateChangedListener listener;
	private int errorCode = 0;
	private Integer state = STATE_IDLE;
	/**
	 * Id of the session that last got to start, while sessionId is the latest requested one. When
	 * they differ, setStatus changes the state silently.
	 */
	private double activeId = 0;
	private double sessionId = 0;
	private Boolean stopRequested = false;
	private final Object stateLock = new Object();

	public void setListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public OnStateChangedListener getListener() {
		return this.listener;
	}

	/**
	 * get state
	 *
	 * @return int
	 */
	protected int getState() {
		return state;
	}

	public ProgressStateBean getProgressStateBean() {

		ProgressStateBean bean = new ProgressStateBean(getState(), activeId,
				errorCode);
		return bean;
	}

	public double getActiveId() {
		return activeId;
	}

	public int getError() {
		return errorCode;
	}

	/** start interface */
	public void start2(double id, final Bundle bundle) {
		// A new start clears any earlier stop request and supersedes an older waiting session,
		// whose polling loop exits once sessionId changes.
		synchronized (stateLock) {
			stopRequested = false;
			sessionId = id;
		}
		LOG.debug("ProgressState::doStart sessionId:" + sessionId);

		waitIdleThenStart(sessionId, bundle);
	}

	private void waitIdleThenStart(final double id, final Bundle bundle) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Exits if stop is requested or a newer start2 replaced this id. The IDLE check
				// and the start hooks run under stateLock, so they cannot interleave with stop or
				// setStatus. Example: start2(5) while a job is STOPPING waits until the subclass
				// sets IDLE, then sets activeId to 5 and starts.
				while (!stopRequested && id == sessionId) {
					synchronized (stateLock) {
						LOG.trace("ProgressState::waitIdle::run waitting for STATE_IDLE id:"
								+ id + " mState:" + ProgressState.stateName(state));
						if (state == STATE_IDLE) {
							activeId = id;
							LOG.trace("ProgressState::waitIdle::run got STATE_IDLE mActiveId:" + activeId);
							ProgressState.this.onStarted();
							ProgressState.this.onStartTask(bundle);
							break;
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						continue;
					}
				}
			}
		}).start();
	}

	/** flow hooks: onStarted -> onStartTask */
	protected void onStarted() {
		errorCode = 0;
		setStatus(STATE_STARTED, errorCode);
	}

	protected void onStartTask(final Bundle bundle) {
		// do nothing
	}

	/** stop interface */
	public void stop() {
		synchronized (stateLock) {
			LOG.debug("ProgressState::doStop sessionId:" + sessionId);
			stopRequested = true;
			// From IDLE or STOPPING only the flag is set, so repeated stops run the hooks once;
			// COMPLETED and ERROR are stopped.
			if (STATE_STOPPING != state && STATE_IDLE != state) {
				onStopping();
				onStopTask();
			}
		}
	}

	/** flow hooks: onStopping -> onStopTask -> onIdle(setStatus) */
	protected void onStopping() {
		setStatus(STATE_STOPPING, errorCode);
	}

	protected void onStopTask() {
		// do nothing
	}

	/** helper functions */
	private void notifyStateChanged() {

		if (listener != null) {
			listener.onStateChanged(getProgressStateBean());
		}

		// Entering ERROR stops the job after the listener has seen it; onStopping passes the same
		// error code on into STOPPING.
		if (STATE_ERROR == state) {
			stop();
		}
	}

	public void setStatus(int s,int setError) {
		synchronized (stateLock) {
			// Setting the current state again is ignored, so listeners never see a repeat.
			if (state == s) {
				return;
			}
			state = s;
		}
		this.errorCode = setError;
		LOG.trace("ProgressState::setStatus mActiveId=" + activeId
				+ " mState=<" + ProgressState.stateName(s) + ">"
				+ " setError=" + setError);

		// Changes made for a superseded session update the state but are not reported.
		if (activeId == sessionId) {
			notifyStateChanged();
		}
	}

	/**
	 * Same as setStatus but never notifies or auto-stops on ERROR; refreshState can report the
	 * state later.
	 */
	protected void setStatusQuietly(int s, int setError) {
		synchronized (stateLock) {
			if (state == s) {
				return;
			}
			state = s;
		}
		this.errorCode = setError;
		LOG.trace("ProgressState::setStatus mActiveId=" + activeId
				+ " mState=<" + ProgressState.stateName(s) + ">"
				+ " setError=" + setError);
	}

	protected void refreshState() {
		notifyStateChanged();
	}

	public static String stateName(int s) {
		String name;
		switch (s) {
		case STATE_IDLE:
			name = "STATE_IDLE";
			break;
		case STATE_STARTED:
			name = "STATE_STARTED";
			break;
		case STATE_COMPLETED:
			name = "STATE_COMPLETED";
			break;
		case STATE_STOPPING:
			name = "STATE_STOPPING";
			break;
		case STATE_ERROR:
			name = "STATE_ERROR";
			break;
		default:
			name = "STATE_UNDEFINED";
			break;
		}
		return name;
	}
}
