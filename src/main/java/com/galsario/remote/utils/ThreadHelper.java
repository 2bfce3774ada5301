package com.galsario.remote.utils;

/**
 * Common base of the app's worker threads; it adds nothing to Thread.
 */
public class ThreadHelper extends Thread {

    public ThreadHelper() {
        super();
    }
}
