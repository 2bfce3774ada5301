/*
 * Base for tasks that send one cloud API request at a time and can chain more. execute() hands
 * apiRequest to an HttpExecutor. onResponse maps the reply's status to a result code and reports
 * it through notifyResult, then asks resetRequest for a follow-up request. A follow-up set there
 * is sent at once; otherwise notifyFinished fires, so a chain of N requests gives N results and
 * one finish.
 */
package com.galsario.remote.cloud2.task;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.ApiRequest;
import com.galsario.remote.cloud2.api.CloudAccessAPI;
import com.galsario.remote.cloud2.executor.HttpExecutor;
import com.galsario.remote.cloud2.executor.IHttpExecutor;
import com.galsario.remote.policy.ProductPolicy;

public abstract class ApiTask extends CloudAccessTask {

    /**
     * Created once per task from the context's Android context and reused for every request in a
     * chain.
     */
    private final IHttpExecutor executor;

    protected ApiRequest apiRequest;
    protected boolean cancelled;

    private FulongContext context;

    protected ApiTask(FulongContext context, int taskId) {
        super(taskId);

        this.cancelled = false;
        this.context = context;
        this.executor = new HttpExecutor(this.context.getContext());
    }

    public void execute() {
        if (apiRequest != null) {
            apiRequest.setListener(this);
            executor.execute(apiRequest);
        }
    }

    /**
     * After this, later responses are dropped in onResponse, so neither a result nor a finish is
     * reported.
     */
    public void cancel() {
        this.cancelled = true;
        if (apiRequest != null) {
            apiRequest.cancel();
        }
    }

    public FulongContext getContext() {
        return this.context;
    }

    /**
     * A cancelled task discards the response, so no result and no finish are reported.
     */
    public final void onResponse(CloudAccessAPI.CaApiResponse response) {
        if (!cancelled) {
            handleResponse(response);
        }
    }

    private void handleResponse(CloudAccessAPI.CaApiResponse response) {

        int mappedState = mapStatus(response.apiCode, response.apiState);

        this.result = new TaskResult(taskId, response, mappedState);
        // Reported before resetRequest clears apiRequest, so listeners can still read data from
        // the request that produced this result.
        notifyResult();

        // If there is a subtask defined in apiRequest
        resetRequest(apiRequest.getResponse());

        // resetRequest was given the request's own stored response, not the method argument; a
        // non-null apiRequest here is the next step of the chain.
        if (apiRequest != null) {
            execute();
            return ;
        }
        notifyFinished();
    }

    /**
     * Subclasses call this first and may then assign a follow-up request; leaving apiRequest null
     * ends the task.
     */
    protected void resetRequest(CloudAccessAPI.CaApiResponse response) {
        this.apiRequest = null;
    }

    /**
     * Switches on the HTTP-style apiState only and ignores apiCode; unlisted states fall back to
     * RESULT_CODE_7.
     */
    protected int mapStatus(int apiCode, int apiState)
    {
        int mappedState = RESULT_CODE_7;

        switch (apiState) {
            case 200: // HttpStatus.SC_OK
                mappedState = RESULT_CODE_1;
                break;

            case 401: // HttpStatus.SC_UNAUTHORIZED
            case 403: // HttpStatus.SC_FORBIDDEN
            case 404: // HttpStatus.SC_NOT_FOUND
                mappedState = RESULT_CODE_2; // [Authentication Failed]
                break;

            case 402: // HttpStatus.SC_PAYMENT_REQUIRED
                mappedState = RESULT_CODE_3;
                break;

            case 406: // HttpStatus.SC_NOT_ACCEPTABLE
                mappedState = RESULT_CODE_4;
                break;

            case 407: // HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED
                mappedState = RESULT_CODE_5;
                break;

            case 408: // HttpStatus.SC_REQUEST_TIMEOUT
                mappedState = RESULT_CODE_6;
                break;

            case 500: // HttpStatus.SC_INTERNAL_SERVER_ERROR
                mappedState = RESULT_CODE_8; // [Backend FAIL] 500
                break;

            case 423: // HttpStatus.SC_LOCKED
                // Example: state 423 gives RESULT_CODE_9 only when isSteProduct() is true;
                // otherwise it stays RESULT_CODE_7.
                if (ProductPolicy.policyResolver.isSteProduct()) {
                    mappedState = RESULT_CODE_9; // [Account Locked]
                }
                break;

            case -98:
                mappedState = RESULT_CODE_12;
                break;

            case -99:
                mappedState = RESULT_CODE_11;
                break;

            case -100:
                mappedState = RESULT_CODE_10;
                break;

            default:
                break;
        }

        return mappedState;
    }
}
