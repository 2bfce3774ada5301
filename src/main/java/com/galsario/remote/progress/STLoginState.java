/*
 * Login state machine observed through java.util.Observable: init moves ST_UNKNOWN to ST_LOGOUT.
 * login, logout and cancelLogin each act from one state only, switch to a ST_DOING_ state, and run
 * the matching do-hook on a new thread to pick the final state. Subclasses override doLogin,
 * doCancel and doLogout; the defaults here always succeed. Every real change notifies observers
 * with the new State as data.
 */
package com.galsario.remote.progress;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STLoginState extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    
    /**
     * volatile, so checks on caller threads see values written by the worker threads.
     */
    private volatile State state = State.ST_UNKNOWN;
    
    public void init() {
        LOG.trace("STLoginState::doInit");
        if (isState(State.ST_UNKNOWN)) {
            setState(State.ST_LOGOUT);
        }
    }
    
    public void login() {
        LOG.trace("STLoginState::doLogin");
        if (isState(State.ST_LOGOUT)) {
            setState(State.ST_DOING_LOGIN);
            new Thread( new Runnable() {
                @Override
                public void run() {
                    setState(doLogin() ? State.ST_LOGIN : State.ST_LOGOUT);
                }
            }).start();
        }
    }
    
    public void cancelLogin() {
        LOG.trace("STLoginState::doCancel");
        // If doCancel fails, the state stays ST_DOING_CANCEL until the login thread sets its own
        // result.
        if (isState(State.ST_DOING_LOGIN)) {
            setState(State.ST_DOING_CANCEL);
            new Thread( new Runnable() {
                @Override
                public void run() {
                    if (doCancel()) {
                        setState(State.ST_LOGOUT);
                    }
                }
            }).start();
        }       
    }
    
    
    public void logout() {
        LOG.trace("STLoginState::doLogout");
        if (isState(State.ST_LOGIN)) {
            setState(State.ST_DOING_LOGOUT);
            new Thread( new Runnable() {
                @Override
                public void run() {
                    setState(doLogout() ? State.ST_LOGOUT : State.ST_LOGIN);
                }
            }).start();
        }
    }
    
    /**
     * Writes the field directly, with no notification and no check of the current state.
     */
    public void reset() {
        LOG.trace("");
        state = State.ST_UNKNOWN;
    }
    
    protected boolean doLogin() { return true; }
    protected boolean doCancel() { return true; }
    protected boolean doLogout() { return true; }
    
    public State getState() {
        return state;
    }
    
    public boolean isState(State checkSt) {
        return state.equals(checkSt);
    }

    /**
     * synchronized, so changes from caller and worker threads apply one at a time. Observers run
     * on whichever thread made the change, a worker thread for final results.
     */
    private synchronized void setState(State st) {
        if (state.equals(st)) {
            return;
        }
        state = st;
        setChanged();
        notifyObservers(state);
    }
    
    public enum State {
        ST_UNKNOWN,     
        ST_LOGIN,
        ST_LOGOUT,
        ST_DOING_LOGIN,
        ST_DOING_CANCEL,
        ST_DOING_LOGOUT
    }
}
