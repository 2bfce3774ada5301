/*
 * Runs one cloud access task inside the ProgressState start/stop flow, as a process-wide instance
 * created from the first context passed. onStartTask builds the task from the bundle's Email and
 * Password and registers itself as its listener. onResult maps the task status to a ProgressState
 * state and keeps the reported error list for getErrors. onStopTask releases the task on a new
 * thread and then returns to idle, which lets a waiting start proceed.
 */
package com.galsario.remote.progress;

import android.content.Context;
import android.os.Bundle;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;

import java.util.List;

public class CloudProgressState extends ProgressState implements CloudAccessTask.CaTaskStatusListener {
	
	private static CloudProgressState instance = null;

	private CloudAccessTask accessTask = null;
	private FulongContext fulongContext = null;
	private List<String> errors = null;
	
	public CloudProgressState(Context context) {
		fulongContext = FulongContext.getInstance(context);
	}
	
	public static synchronized CloudProgressState getInstance(Context context) {
		
		if (instance == null) {
			instance = new CloudProgressState(context);
		}
		return instance;
	}

	@Override
	protected void onStartTask(Bundle bundle) {
		super.onStartTask(bundle);
		
		String email = bundle.getString("Email");
		String password = bundle.getString("Password");
		
		// The password fills two parameters; the task starts at once and reports back through
		// onResult.
		accessTask = fulongContext.newTask(1, email, password, password);
		accessTask.setStatusListener(this);
		accessTask.start();
	}

	@Override
	protected void onStopTask() {
		super.onStopTask();
		
		// Runs on a new thread, so stop() returns without waiting for the release. STATE_IDLE is
		// set only after the release, and that is the state waitIdleThenStart polls for.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (accessTask != null) {
					accessTask.release();
				}
				setStatus(STATE_IDLE, 0);
			}
		}).start();
	}
	
	/**
	 * Null until a result with extras arrives; the last list stays and is not cleared when a new
	 * task starts.
	 */
	public List<String> getErrors() {
		return errors;
	}

	@Override
	public void onResult(CloudAccessTask task, CloudAccessTask.TaskResult result) {
		// Status 1 becomes COMPLETED; any other status becomes ERROR, which also triggers stop().
		// errors is read before the state is set, so the listener sees this result's list.
		Bundle bundle = result.extras;
		if (bundle != null) {
			errors = (List<String>) bundle.getSerializable("BUNDLE_KEY_ERRORS");
		}
		
		if (result.status == 1) {
			setStatus(STATE_COMPLETED, 0);
		} else {
			setStatus(STATE_ERROR, result.status);
		}
	}

	@Override
	public void onFinished(CloudAccessTask task) {
	}
}
