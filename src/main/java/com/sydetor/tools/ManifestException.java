package com.sydetor.tools;

/**
 * The update announcement is unusable.
 */
public final class ManifestException extends Exception {

    /**
     * Message only; parsing failures never chain the cause.
     */
    public ManifestException(String message) {
        super(message);
    }
}
