/*
 * Maps a time-of-day tick count to a brightness in [0, 1]. Up to tick 600 it is 1, then a
 * 1060-tick cosine cycle starts. For example, tick 1130 gives phase π and brightness 0.
 */
package com.sydetor.tools;

/**
 * 分段的亮度曲线：开头一段保持最亮，之后按余弦周期性明暗往复。
 */
public final class DaylightCurve {
    private static final long OFFSET_TICKS = 600;
    private static final long PERIOD_TICKS = 1060;

    private DaylightCurve() {
    }

    /**
     * timeOfDay 不超过 600 时返回 1；之后以 1060 为周期在 1 与 0 之间做余弦往复。
     */
    public static float brightness(long timeOfDay) {
        if (timeOfDay <= OFFSET_TICKS) {
            return 1f;
        }
        double phase = 2 * Math.PI * (((timeOfDay - OFFSET_TICKS) % PERIOD_TICKS) / (double) PERIOD_TICKS);
        return (float) (0.5 + 0.5 * Math.cos(phase));
    }
}
