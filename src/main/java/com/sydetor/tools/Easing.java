/*
 * Easing curves that clamp t to [0, 1] with clamp01 before shaping it. Most map 0 to 0 and 1 to 1.
 * sineBump returns to 0 at t = 1, and easeOutBack can rise above 1 before settling at 1.
 */
package com.sydetor.tools;

/**
 * 缓动函数。输入 t 先夹到 [0, 1]；easeOutBack 的结果可越过 1。
 */
public final class Easing {
    private Easing() {
    }

    /** 夹到 [0, 1]，NaN 视为 0。 */
    public static float clamp01(float t) {
        // The negated comparison sends NaN to 0, because every comparison with NaN is false.
        return !(t > 0f) ? 0f : t >= 1f ? 1f : t;
    }

    /** clamp01 的别名。 */
    public static float saturate(float t) {
        return clamp01(t);
    }

    public static float smoothstep(float t) {
        t = clamp01(t);
        return t * t * (3f - 2f * t);
    }

    public static float easeInCubic(float t) {
        t = clamp01(t);
        return t * t * t;
    }

    public static float easeOutCubic(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    public static float easeInOutCubic(float t) {
        t = clamp01(t);
        if (t < 0.5f) {
            return 4f * t * t * t;
        }
        // In the upper half, u runs from 1 down to 0. At t = 0.5 both branches give 0.5: 4·0.125 =
        // 0.5, and 1 − 1/2 = 0.5.
        float u = -2f * t + 2f;
        return 1f - u * u * u / 2f;
    }

    /** t = 1 时精确返回 1。 */
    public static float easeOutExpo(float t) {
        t = clamp01(t);
        // Without the special case, 1 − 2^−10 would leave about 0.999 at t = 1.
        return t >= 1f ? 1f : 1f - (float) Math.pow(2, -10.0 * t);
    }

    /**
     * easeOutBack，overshoot 控制越过 1 的幅度；t = 1 时回到 1。
     */
    public static float easeOutBack(float t, float overshoot) {
        t = clamp01(t);
        float shifted = t - 1f;
        // shifted lies in [−1, 0]. At t = 0 this gives 1 − (overshoot + 1) + overshoot = 0, and at
        // t = 1 it gives 1.
        return 1f + (overshoot + 1f) * shifted * shifted * shifted + overshoot * shifted * shifted;
    }

    public static float sineBump(float t) {
        // 两端为 0，t=0.5 处 sin(π/2) = 1
        return (float) Math.sin(Math.PI * clamp01(t));
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * clamp01(t);
    }
}
