package com.sydetor.tools;

/** Human-readable durations and pace labels for the panel chrome. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** 0:48, 2:30 — minutes and zero-padded seconds. */
    public static String formatClock(long totalSeconds) {
        // Negative inputs show as 0:00.
        long s = Math.max(0, totalSeconds);
        // Example: 150 s becomes "2:30"; minutes are not wrapped into hours.
        return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
    }

    /** The localized pace label for a pace bucket. */
    public static String paceLabel(PaceEstimator.PaceKind kind) {
        return kind == PaceEstimator.PaceKind.LONGER
                ? Messages.translate("pace.longer")
                : Messages.translate("pace.quick");
    }

    /**
     * How a build's wall-clock time reads: seconds only under a minute,
     * minutes only when the seconds are zero, otherwise minutes and seconds.
     */
    public static String spentLabel(int seconds) {
        int s = Math.max(0, seconds);
        if (s < 60) {
            return Messages.translate("estimate.spentSec", s);
        }
        // Example: 120 s reads as minutes only, 125 s as 2 minutes and 5 seconds.
        return s % 60 == 0
                ? Messages.translate("estimate.spentMinOnly", s / 60)
                : Messages.translate("estimate.spentMin", s / 60, s % 60);
    }
}
