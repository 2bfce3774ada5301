package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * A snapshot of a progress state machine: its state, the id of the request it belongs to, and
 * the error code.
 */
public class ProgressStateBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int State;
    public double SessionId;
    public int Error;

    public ProgressStateBean(int state, double sessionId, int error) {
        this.State = state;
        this.SessionId = sessionId;
        this.Error = error;
    }
}
