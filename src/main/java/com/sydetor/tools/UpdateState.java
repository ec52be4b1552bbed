package com.sydetor.tools;

/**
 * What the update notice shows, derived from the updater's status.
 */
public enum UpdateState {

    /** nothing new - no notice at all. */
    NONE,
    /** an update is available. */
    AVAILABLE,
    /** a required update is available. */
    REQUIRED,
    /** the update is being downloaded. */
    WORKING,
    /** the update is ready. */
    READY;

    /** Whether there is anything to show. */
    public boolean hasUpdate() {
        return this != NONE;
    }

    /** Maps the updater's status to the notice state; no status means {@link #NONE}. */
    public static UpdateState fromStatus(UpdateManager.Status status) {
        // A missing status shows no notice.
        if (status == null) {
            return NONE;
        }
        return switch (status.getState()) {
            case IDLE -> NONE;
            // A required update gets its own state, so the notice can stand out from an optional
            // one.
            case AVAILABLE -> status.isRequired() ? REQUIRED : AVAILABLE;
            case DOWNLOADING -> WORKING;
            case READY -> READY;
        };
    }
}
