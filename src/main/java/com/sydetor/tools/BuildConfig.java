package com.sydetor.tools;

/**
 * Build settings: whether building is enabled, a limit, and whether command
 * feedback is verbose.
 */
public record BuildConfig(boolean enabled, int limit, boolean verbose) {
    
    /** The build defaults. Verbose command feedback is off. */
    public static BuildConfig defaults() {
        return new BuildConfig(false, 50, false);
    }
    
}
