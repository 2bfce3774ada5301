/*
 * Supplies an android.os.Message through a single getter method.
 */
package com.galsario.remote;

import android.os.Message;

public interface GetMessageInterface {
    public Message getMessage();
};
