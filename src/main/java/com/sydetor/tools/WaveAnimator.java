package com.sydetor.tools;

/**
 * Heights of the five voice wave bars. {@link #update} feeds mode, microphone level and elapsed
 * time; {@link #barHeight} reads the result.
 *
 * <p>
 * Each bar swings on its own sine with its own speed and phase, scaled by the smoothed level.
 * With reduced motion the bars stop oscillating and stand at fixed heights.
 */
public final class WaveAnimator {

  public enum Mode { IDLE, LISTENING, WORKING }

  public static final int BAR_COUNT = 5;

  private static final float[] BAR_WEIGHTS = {0.62F, 0.86F, 1F, 0.86F, 0.62F};
  private static final float[] BAR_SPEEDS = {9.1F, 7.3F, 11.2F, 8.2F, 10.4F};
  private static final float[] BAR_PHASES = {0F, 1.7F, 3.1F, 4.4F, 5.6F};

  /* Caps a single step, so a long pause does not jump the animation. */
  private static final double MAX_DT = 0.1;

  private static final float MIN_DB = -52F;
  private static final float DB_RANGE = 40F;

  private static final float RISE_RATE = 0.045F;
  private static final float FALL_RATE = 0.22F;
  private static final float WORKING_RATE = 0.15F;
  private static final float ACTIVE_FADE_IN = 0.10F;
  private static final float FADE_OUT = 0.20F;

  private static final float ACTIVE_RATE = 0.10F;

  private float level;
  private float workingBlend;
  private float activeBlend;
  private double time;
  private boolean reduced;

  /** Advances the animation. The level rises faster than it falls. */
  public void update(Mode mode, float micLevel, double dtSeconds, boolean reduced) {
    // NaN and negative steps count as zero; a step longer than 0.1 s is shortened to 0.1 s.
    double dt = Double.isNaN(dtSeconds) ? 0 : Math.max(0, Math.min(MAX_DT, dtSeconds));
    time += dt;
    float target = mode == Mode.LISTENING ? levelToUnit(micLevel) : 0F;
    // A smaller rate approaches faster, so the rise, at 0.045, is quicker than the fall, at 0.22.
    level += (target - level) * easing(dt, target > level ? RISE_RATE : FALL_RATE);
    workingBlend += ((mode == Mode.WORKING ? 1F : 0F) - workingBlend)
        * easing(dt, WORKING_RATE);
    float activeTarget = mode == Mode.IDLE ? 0F : 1F;
    activeBlend += (activeTarget - activeBlend)
        * easing(dt, activeTarget > activeBlend ? ACTIVE_FADE_IN : FADE_OUT);
    this.reduced = reduced;
  }

  public void reset() {
    level = 0;
    workingBlend = 0;
    activeBlend = 0;
    time = 0;
  }

  /**
   * Maps an RMS level to 0..1 on a decibel scale.
   */
  static float levelToUnit(float micLevel) {
    // This form also catches NaN, which a plain comparison with 0 would let through.
    if (!(micLevel > 0F)) {
      return 0F;
    }
    // With MIN_DB at -52 and a range of 40, RMS 0.01 (-40 dB) maps to 0.3, and -12 dB or louder
    // maps to 1.
    float db = 20F * (float) Math.log10(Math.min(1F, micLevel));
    return Math.max(0F, Math.min(1F, (db - MIN_DB) / DB_RANGE));
  }

  /* Exponential approach, independent of the step size. */
  private static float easing(double dt, float rate) {
    // With dt of 0.1 and rate 0.1, this gives 1 - e^-1, about 0.63 of the way to the target.
    return (float) (1.0 - Math.exp(-dt / rate));
  }

  /**
   * The smoothed level, 0..1.
   */
  public float getLevel() {
    return level;
  }

  /**
   * How far the wave is faded in, 0..1.
   */
  public float getActive() {
    return activeBlend;
  }

  /**
   * Height of the bar {@code index}, 0..1; zero for an index outside the bars.
   */
  public float barHeight(int index) {
    if (index < 0 || index >= BAR_COUNT) {
      return 0F;
    }
    float t = (float) time;
    /* With reduced motion the baseline and the per-bar swing stay still. */
    float amplitude = reduced ? 0F : 0.04F * (float) Math.sin(t * 2.2F + BAR_PHASES[index]);
    float liveliness = reduced
        ? 1F
        : 0.74F + 0.26F * (float) Math.sin(t * BAR_SPEEDS[index] + BAR_PHASES[index]);
    float baseline = 0.10F + amplitude;
    float heard = baseline
        + (1F - baseline) * level * BAR_WEIGHTS[index] * liveliness;
    /* The working shape: a wave travelling across the bars. */
    float mound = reduced ? 0.40F : 0.30F + 0.28F * (0.5F + 0.5F * (float) Math
        .sin(t * 5.5F - index * 0.95F));
    // workingBlend blends between the listening shape and the working shape; activeBlend fades the
    // whole bar.
    return Math.max(0F, Math.min(1F, (heard + (mound - heard) * workingBlend) * activeBlend));
  }
}
