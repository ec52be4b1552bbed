/*
 * Signals a failed update, with a message and optionally the underlying cause.
 */
package com.sydetor.tools;

/** The update did not succeed. */
public final class UpdateException extends Exception {

    public UpdateException(String message) {
        super(message);
    }

    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
