package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A pace hint for one build request, derived from the selected detail level, a
 * rough model factor, the zone volume, and — once samples exist — the median
 * duration of previously recorded runs. Deliberately uncalibrated.
 */
public final class PaceEstimator {

    /** A build's expected duration range, in whole seconds. */
    public record TimeRange(int min, int max) {
    }

    /** Coarse pace buckets. */
    public enum PaceKind { QUICK, LONGER }

    /**
     * Recorded durations outside [MIN_SAMPLE_SEC, MAX_SAMPLE_SEC] are ignored.
     */
    public static final int MIN_SAMPLE_SEC = 20;
    /**
     * Four hours; longer recordings are treated as outliers.
     */
    private static final int MAX_SAMPLE_SEC = 4 * 60 * 60;

    public static final int MIN_SAMPLES = 5;

    /** From this midpoint on, the pace is called longer. */
    private static final int LONGER_SECONDS = 6 * 60;

    private PaceEstimator() {
    }

    /**
     * @param model the selected model label, e.g. "sonnet"
     * @param durationsSec recorded run durations; used (median) once there are
     *     at least two usable samples
     * @param zoneVolume volume of the build zone; zero or less leaves the estimate unscaled
     */
    public static TimeRange estimate(DetailLevel detail, String model,
                                     List<Integer> durationsSec, long zoneVolume) {
        List<Integer> samples = new ArrayList<>();
        if (durationsSec != null) {
            for (Integer d : durationsSec) {
                if (d != null && d >= MIN_SAMPLE_SEC && d <= MAX_SAMPLE_SEC) {
                    samples.add(d);
                }
            }
        }
        // Two usable samples are enough to switch to the median, regardless of MIN_SAMPLES.
        if (samples.size() >= 2) {
            double median = median(samples);
            // -25 % / +35 % around the median.
            return range((int) Math.round(median * 0.75), (int) Math.round(median * 1.35));
        }
        int[] base = switch (detail) {
            case RAPIDE -> new int[]{60, 180};
            case DETAILLE -> new int[]{180, 360};
            case CHEF_D_OEUVRE -> new int[]{360, 960};
        };
        // Example: DETAILLE with an opus model and a 5000-block zone scales 180..360 by 1.5 * 0.6
        // = 0.9, giving 162..324.
        double factor = modelFactor(model) * zoneFactor(zoneVolume);
        return range(
                (int) Math.round(base[0] * factor),
                (int) Math.round(base[1] * factor));
    }

    /** Buckets a range by its midpoint. */
    public static PaceKind classify(TimeRange range) {
        // Integer midpoint: 300..420 averages to 360 and counts as LONGER.
        return (range.min() + range.max()) / 2 >= LONGER_SECONDS
                ? PaceKind.LONGER : PaceKind.QUICK;
    }

    private static double modelFactor(String model) {
        String m = model == null ? "" : model.toLowerCase(Locale.ROOT);
        // Checked before "opus", so a label containing both gets the haiku factor.
        if (m.contains("haiku")) {
            return 0.6;
        }
        if (m.contains("opus")) {
            return 1.5;
        }
        return 1.0;
    }

    private static double zoneFactor(long zoneVolume) {
        if (zoneVolume <= 0) {
            return 1.0;
        }
        if (zoneVolume < 8000) {
            return 0.6;
        }
        if (zoneVolume < 40000) {
            return 0.8;
        }
        return 1.0;
    }

    private static double median(List<Integer> values) {
        List<Integer> sorted = new ArrayList<>(values);
        sorted.sort(Integer::compare);
        int n = sorted.size();
        return n % 2 == 1
                ? sorted.get(n / 2)
                : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2.0;
    }

    private static TimeRange range(int min, int max) {
        // Keeps min at least 1 and max strictly above min, even when rounding collapses them.
        int lo = Math.max(1, min);
        return new TimeRange(lo, Math.max(max, lo + 1));
    }
}
