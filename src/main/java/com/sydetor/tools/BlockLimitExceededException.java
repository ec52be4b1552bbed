/*
 * Unchecked error whose message gives the requested total and the per-build maximum, and asks the
 * user to split the work.
 */
package com.sydetor.tools;

public final class BlockLimitExceededException extends RuntimeException {
    public BlockLimitExceededException(long requested, int maximum) {
        super("Limit exceeded: " + requested + " blocks requested, maximum "
                + maximum + " per build. Split the work into smaller steps"
                + " or use a smaller area.");
    }
}
