package com.sydetor.tools;

import java.util.Optional;

/**
 * Wand state: the two picked corners. A corner that would make the zone span {@link BuildZone#MAX_EXTENT}
 * or more is refused and the corners set before are kept. Thread-safe.
 */
public final class ZoneSelection {

    private GridOffset first;
    private GridOffset second;

    public enum State {
        /** Corner 1 set, corner 2 still missing. */
        FIRST_SET,
        /** Corner 2 set, corner 1 still missing. */
        SECOND_SET,
        /** both corners are set, the zone is there. */
        ZONE_READY,
        /** The corner would make the zone too large, not applied. */
        TOO_LARGE
    }

    /** outcome of a click, {@code zone} is the current zone or null while a corner is missing. */
    public record Result(State state, BuildZone zone) {
    }

    /** sets corner 1. */
    public synchronized Result setFirstCorner(final GridOffset corner) {
        // A refused corner leaves both stored corners untouched; the result carries the zone that
        // was already there, or null.
        if (second != null && !BuildZone.withinSpan(corner, second)) {
            return new Result(State.TOO_LARGE, buildZone());
        }
        first = corner;
        return second == null ? new Result(State.FIRST_SET, null)
                : new Result(State.ZONE_READY, buildZone());
    }

    /** sets corner 2, {@link State#SECOND_SET} when there is no first corner yet. */
    public synchronized Result setSecondCorner(final GridOffset corner) {
        // Same span check as the first corner, with the arguments in pick order.
        if (first != null && !BuildZone.withinSpan(first, corner)) {
            return new Result(State.TOO_LARGE, buildZone());
        }
        second = corner;
        return first == null ? new Result(State.SECOND_SET, null)
                : new Result(State.ZONE_READY, buildZone());
    }

    /** The zone when both corners are set. */
    public synchronized Optional<BuildZone> currentZone() {
        return Optional.ofNullable(buildZone());
    }

    /** Corner 1, in pick order. */
    public synchronized Optional<GridOffset> getFirstCorner() {
        return Optional.ofNullable(first);
    }

    /** Corner 2, in pick order. */
    public synchronized Optional<GridOffset> getSecondCorner() {
        return Optional.ofNullable(second);
    }

    /** drops both corners, the zone is gone with it. */
    public synchronized void clear() {
        first = null;
        second = null;
    }

    private BuildZone buildZone() {
        return first != null && second != null ? BuildZone.of(first, second) : null;
    }
}
