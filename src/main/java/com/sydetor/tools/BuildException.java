package com.sydetor.tools;

/**
 * A build request that cannot be carried out; its message goes back to the agent as the tool's error.
 */
public class BuildException extends RuntimeException {

    /**
     * Unchecked, so tools can throw it from build callbacks that declare no exceptions.
     */
    public BuildException(String message) {
        super(message);
    }
}
