package com.sydetor.tools;

/**
 * Build settings: whether the build is animated, the target number of ticks,
 * and whether placement sounds play.
 */
public record BuildConfig(boolean animate, int targetTicks, boolean sounds) {
    
    /** The build defaults. The animation and its sounds are off. */
    public static BuildConfig defaults() {
        return new BuildConfig(false, 50, false);
    }
    
}
