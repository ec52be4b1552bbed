/*
 * Turns successive nanosecond timestamps into elapsed seconds, capped at 0.1 s so a long pause
 * yields one bounded step. The first call after construction or reset only records the time.
 */
package com.sydetor.tools;

/**
 * 计算相邻两次调用之间经过的秒数，单次结果最多 0.1 秒。
 */
public final class FrameTimer {
    private static final float MAX_DELTA_SECONDS = 0.1f;

    private long lastTickNanos;
    private boolean started;

    /**
     * {@code nowNanos} 为纳秒时间戳；首次调用或时间没有前进时返回 0。
     */
    public float deltaSeconds(long nowNanos) {
        if (!started) {
            started = true;
            lastTickNanos = nowNanos;
            return 0f;
        }
        long nanos = nowNanos - lastTickNanos;
        lastTickNanos = nowNanos;
        // The timestamp is stored even when time went backwards, so the next delta is measured
        // from it. Calls 50 ms apart give 0.05, and calls 2 s apart give 0.1.
        if (nanos <= 0) {
            return 0f;
        }
        return Math.min(MAX_DELTA_SECONDS, nanos / 1_000_000_000f);
    }

    /** 下一次调用重新按首次调用处理。 */
    public void reset() {
        started = false;
    }
}
