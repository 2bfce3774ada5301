package com.galsario.remote.cloud2.task;

import android.os.Bundle;

import com.galsario.remote.cloud2.api.CloudAccessAPI;

/**
 * Base of all cloud tasks. A subclass runs execute, reports through the listener, and maps raw API
 * codes and states to the RESULT_CODE values below.
 */
public abstract class CloudAccessTask {
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_1 = 1; // SUCCESS
    public static final int RESULT_CODE_2 = 2; // Authentication Failed
    public static final int RESULT_CODE_3 = 3; // mapped from 402
    public static final int RESULT_CODE_4 = 4; // mapped from 406
    public static final int RESULT_CODE_5 = 5; // mapped from 407
    public static final int RESULT_CODE_6 = 6; // mapped from 408
    public static final int RESULT_CODE_7 = 7; // FAIL
    public static final int RESULT_CODE_8 = 8; // Backend FAIL
    public static final int RESULT_CODE_9 = 9; // LOCKED
    public static final int RESULT_CODE_10 = 10; // mapped from api state -100
    public static final int RESULT_CODE_11 = 11; // mapped from api state -99
    public static final int RESULT_CODE_12 = 12; // mapped from api state -98
    public static final int RESULT_CODE_13 = 13;

    /**
     * Copied into every TaskResult, so one listener can tell tasks apart.
     */
    protected int taskId;

    public static class TaskResult {
        public int taskId;
        public int taskState;
        public int apiCode;
        public int apiState;
        public Bundle extraData;
        // The same values under the names callers read them by: status/state/resultCode =
        // taskState, task = taskId, api/taskType = apiCode, statusCode/httpStatus = apiState,
        // extras/bundle = extraData, result = the API's own success flag (HTTP 200), description =
        // the codes as text.
        public final int status, state, resultCode, task, api, taskType, statusCode, httpStatus;
        public final Bundle extras, bundle;
        public final boolean result;
        public final String description;

        /**
         * Copies apiCode, apiState and extraData from the response, so a null response throws.
         */
        public TaskResult(int taskId, CloudAccessAPI.CaApiResponse response, int taskState) {
            this.taskId = taskId;
            this.taskState = taskState;
            this.apiCode = response.apiCode;
            this.apiState = response.apiState;
            this.extraData = response.extraData;
            this.status = this.state = this.resultCode = taskState;
            this.task = taskId;
            this.api = this.taskType = response.apiCode;
            this.statusCode = this.httpStatus = response.apiState;
            this.extras = this.bundle = response.extraData;
            this.result = response.apiRet;
            this.description = "taskId:" + taskId + " taskState:" + taskState + " apiId:" + apiCode + " apiState:" + apiState;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("<").append(Integer.toHexString(this.hashCode()));
            sb.append(" taskId:" + this.taskId);
            sb.append(" taskState:" + this.taskState);
            sb.append(" apiId:" + this.apiCode);
            sb.append(" apiState:" + this.apiState);
            sb.append(" extraData:" + this.extraData);
            sb.append(">");
            return sb.toString();
        }

    }

    public interface CaTaskStatusListener {
        public default void onResult(CloudAccessTask task, TaskResult result) {}
        public default void onFinished(CloudAccessTask task) {}
        // Names some listeners give the same callbacks: each result also reaches onTaskResult and
        // onTaskComplete, the end also reaches onTaskStatus and onTaskUpdated; start() announces
        // onTaskStart.
        public default void onTaskResult(CloudAccessTask task, TaskResult result) {}
        public default void onTaskComplete(CloudAccessTask task, TaskResult result) {}
        public default void onTaskStatus(CloudAccessTask task) {}
        public default void onTaskUpdated(CloudAccessTask task) {}
        public default void onTaskStart(CloudAccessTask task) {}
    }

    protected CaTaskStatusListener listener;
    /**
     * Stays null until the first response has been handled.
     */
    protected TaskResult result;

    public final void cancelTask() {
        cancel();
    }

    protected CloudAccessTask(int taskId) {
        this.taskId = taskId;
        this.result = null;
        this.listener = null;
    }

    /**
     * With no listener set, the notification is dropped, not queued.
     */
    protected final void notifyResult() {
        CaTaskStatusListener listener = this.listener;
        if (listener != null) {
            listener.onResult(this, result);
            listener.onTaskResult(this, result);
            listener.onTaskComplete(this, result);
        }
    }

    protected final void notifyFinished() {
        CaTaskStatusListener listener = this.listener;
        if (listener != null) {
            listener.onFinished(this);
            listener.onTaskStatus(this);
            listener.onTaskUpdated(this);
        }
    }

    /**
     * Set this before execute, or early results go unseen.
     */
    public void setListener(CaTaskStatusListener CaTaskListener) {
        this.listener = CaTaskListener;
    }

    public TaskResult getResult() {
        return this.result;
    }

    // The names callers use for setListener and execute.
    public void setStatusListener(CaTaskStatusListener listener) {
        setListener(listener);
    }

    public void addStatusListener(CaTaskStatusListener listener) {
        setListener(listener);
    }

    public void start() {
        CaTaskStatusListener listener = this.listener;
        if (listener != null) {
            listener.onTaskStart(this);
        }
        execute();
    }

    public void startTask() {
        start();
    }

    /**
     * Cancels the task, wakes a TaskWaiter blocked on it (a cancelled task never finishes), and
     * drops the listener.
     */
    public void release() {
        CaTaskStatusListener listener = this.listener;
        cancel();
        if (listener instanceof TaskWaiter) {
            ((TaskWaiter) listener).cancel();
        }
        this.listener = null;
    }

    public abstract void execute();
    public abstract void cancel();
    /**
     * Turns an API code and state into one of the RESULT_CODE values, which is stored as
     * taskState.
     */
    protected abstract int mapStatus(int apiCode, int apiState);
}
