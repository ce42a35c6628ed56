/*
 * Checked exception that carries only a message string to its caller.
 */
package com.valdano.android.videoplayer;

public class InitializationException extends Exception {
    public InitializationException(String msg) {
        super(msg);
    }
}
