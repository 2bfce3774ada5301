/*
 * Turns a task's callbacks into a blocking call. The constructor takes over the task's listener
 * slot. await() runs the task once and waits on this object's monitor until onFinished or cancel()
 * wakes it, then returns the last result stored by onResult.
 */
package com.galsario.remote.cloud2.task;

@Deprecated
public class TaskWaiter implements CloudAccessTask.CaTaskStatusListener {
	
	private final CloudAccessTask task;
	private CloudAccessTask.TaskResult result;
	private boolean started;
	private boolean cancelled;
	private boolean finished;
	
	public TaskWaiter(CloudAccessTask task) {
	    this.started = false;
	    this.cancelled = false;
	    this.finished = false;

	    this.task = task;
	    this.task.setListener(this);
	}
	
	public CloudAccessTask.TaskResult await() {
	    synchronized(this) {
	        // A waiter cancelled before await returns null without ever running the task.
	        if (cancelled) {
	            return null;
	        }
	        if (!started) {
	            started = true;
	            task.execute();
	        }
	        
	        // Loops because wait can wake early; interrupts are swallowed, so only a finish or a
	        // cancel ends the wait.
	        while(!finished && !cancelled) { 
	            try {
                    this.wait();
                } catch (InterruptedException e) {
                    // ignore 
                }
	        }
	    }
	    return this.result;
	}

	public synchronized void cancel() {
	    this.cancelled = true;
	    notifyAll();
	}
	// callback function
	@Override
	public synchronized void onResult(CloudAccessTask task, CloudAccessTask.TaskResult result) {
		this.result = result;
		notifyAll();
	}

	@Override
    public synchronized void onFinished(CloudAccessTask task) {
	    this.finished = true;
	    notifyAll();
    }
}
