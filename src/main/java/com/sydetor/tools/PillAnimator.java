package com.sydetor.tools;

/**
 * Turns the assistant's activity — busy, done, failed, cancelled, from one
 * {@link ChatSession.ToolOutcome} — into the pill's look for a moment: the label to show, the
 * effect values, and each effect's own 0..1 clock. The ring follows {@link PillFrame#level()},
 * the overlays derive from {@link PillFrame#fill()}, {@link PillFrame#fade()} and the sweep
 * phases, and {@link PillFrame#pulse()} breathes with a 1.6 second period.
 *
 * <h2>Lifecycle</h2>
 * <p>{@code IDLE -> WORKING} while busy; a newer outcome stamp moves it to
 * {@code SUCCESS} / {@code FAILURE} / {@code CANCELLED}, where the matching effects play out on
 * their own clock and the phase holds for its {@link #SUCCESS_LINGER_MS} /
 * {@link #FAILURE_LINGER_MS} / {@link #CANCEL_LINGER_MS} window. If the next run starts while the
 * pill is still in a terminal phase, the new {@code WORKING} interrupts immediately; at the end of
 * the window the pill falls back to {@code IDLE}.
 *
 * <h2>Reduced motion</h2>
 * <p>With {@code reducedMotion} the same lifecycle runs, but {@link Phase#SUCCESS} and
 * {@link Phase#CANCELLED} show a static, already-filled frame instead of the animated fill,
 * fade and sweeps.
 */
public final class PillAnimator {

  /**
   * Phase only moves forward through a newer outcome stamp or back to IDLE through reset; WORKING
   * is re-entered on every busy frame regardless of the current phase.
   */
  public enum Phase {
    /** No effect; the pill is hidden. */
    IDLE,
    /** While a run is in flight; the pill follows {@link ChatSession.SessionSnapshot#isBusy} and shows its step label. */
    WORKING,
    /** The run ended cleanly; holds through {@link #SUCCESS_LINGER_MS}. */
    SUCCESS,
    /** The run failed; the pill shows the failure message through {@link #FAILURE_LINGER_MS}. */
    FAILURE,
    /** The run was cancelled; holds through the short {@link #CANCEL_LINGER_MS}. */
    CANCELLED
  }

  /**
   * One frame of the pill.
   *
   * <p>{@link #sweepStart()} and {@link #sweepEnd()} are the two border sweeps' progress as 0..1
   * while each runs, or a negative value when it is not running.
   */
  public record PillFrame(
      Phase phase,
      String label,
      float level,
      float fade,
      float fill,
      float sweepStart,
      float sweepEnd,
      float pulse
  ) {
    /** True when there is anything to draw: some phase is active and the level has not dropped to zero. */
    public boolean isVisible() {
      // The 0.01 threshold matches the one update uses to drop WORKING, so a level that has nearly
      // decayed counts as gone.
      return phase != Phase.IDLE && level > 0.01f;
    }
  }

  // How long a success stays before the pill goes idle.
  public static final long SUCCESS_LINGER_MS = 1800L;

  // How long a failure stays before the pill goes idle.
  public static final long FAILURE_LINGER_MS = 4500L;

  // How long a cancellation stays before the pill goes idle.
  public static final long CANCEL_LINGER_MS = 700L;

  /**
   * How long the carried label takes to fade out.
   */
  private static final long FADE_OUT_MS = 160L;

  private static final long ZERO_MS = 0L;
  private static final long FILL_MS = 400L;
  private static final long SWEEP_START_MS = 400L;
  private static final long SWEEP_LENGTH_MS = 520L;
  private static final long SWEEP_TWO_START_MS = 380L;
  private static final long SWEEP_TWO_LENGTH_MS = 950L;
  private static final long SUCCESS_WINDOW_MS = 1300L;
  private static final long HOLD_MS = 450L;
  private static final long CANCEL_WINDOW_MS = 150L;

  /**
   * Pulse period: one full cycle every 1.6 seconds.
   */
  private static final long PULSE_PERIOD_MS = 1600L;

  /**
   * Rising is faster than falling: at 60 frames per second the level covers about 21% of the gap
   * per frame going up and about 12% going down.
   */
  private static final float APPROACH_RATE_UP = 14f;
  private static final float APPROACH_RATE_DOWN = 8f;
  /**
   * Frame gaps are capped at a tenth of a second, so after a stall the level moves at most about
   * 75% of the way up in one step instead of jumping.
   */
  private static final float MAX_FRAME_SECONDS = 0.1f;
  /**
   * Marks that no frame has run yet, so the first update uses a zero time step.
   */
  private static final long NO_TIME = Long.MIN_VALUE;

  private static final PillFrame IDLE_FRAME = new PillFrame(Phase.IDLE, null, 0f, 0f, 0f, -1f, -1f, 0f);

  private boolean reducedMotion;

  private Phase phase = Phase.IDLE;
  private String label;
  private long phaseStart;
  private long lastStamp;
  private float level;
  private long lastTime = NO_TIME;

  /**
   * Seeds the animator with the current outcome stamp so an event that predates this instance is
   * not replayed.
   *
   * @param lastStamp the newest {@link ChatSession.ToolOutcome#id()} already seen
   */
  public PillAnimator(long lastStamp) {
    this.lastStamp = lastStamp;
  }

  /**
   * @param reducedMotion replace the success and cancel animations with static frames
   */
  public void setReducedMotion(boolean reducedMotion) {
    this.reducedMotion = reducedMotion;
  }

  /**
   * Updates the lifecycle and effects for the current frame.
   *
   * @param now      the current time in milliseconds
   * @param snapshot state of the console
   * @param hidden   when set, a new outcome is dropped instead of played and the pill fades out
   * @return what to draw
   */
  public PillFrame update(long now, ChatSession.SessionSnapshot snapshot, boolean hidden) {
    // A clock that runs backwards gives a negative gap, which is clamped to zero so the level
    // never moves away from its target.
    float deltaSeconds = lastTime == NO_TIME ? 0f
        : Math.max(0f, Math.min(MAX_FRAME_SECONDS, (now - lastTime) / 1000f));
    lastTime = now;

    ChatSession.ToolOutcome outcome = snapshot.result();
    // Only a strictly newer stamp counts, so the same outcome seen on every later snapshot plays
    // once; equal stamps are ignored.
    boolean fresh = outcome != null && outcome.id() > lastStamp;
    if (fresh) {
      lastStamp = outcome.id();
    }
    // Busy wins over a fresh outcome in the same frame; the stamp is still consumed above, so that
    // outcome is never played later.
    if (snapshot.streaming()) {
        phase = Phase.WORKING;
        label = snapshot.lastToolOutput() != null ? ToolNames.describeTool(snapshot.lastToolOutput()) + "…" : Messages.translate("pill.thinking");
    } else if (fresh) {
      if (hidden) {
        reset();
      } else {
        finishWith(outcome, now);
      }
    }

    // Clamped at zero because phaseStart is only set when a run finishes and can lie ahead of a
    // clock that stepped back.
    long elapsed = Math.max(0L, now - phaseStart);
    if (phase != Phase.IDLE && phase != Phase.WORKING
        && elapsed >= lingerMillis(phase)) {
      reset();
    }

    // While hidden the target is zero, so an active phase fades out through the level instead of
    // vanishing.
    float target = phase == Phase.IDLE || hidden ? 0f : progressFor(snapshot.streaming(), elapsed);
    float rate = target > level ? APPROACH_RATE_UP : APPROACH_RATE_DOWN;
    // Exponential approach independent of frame rate: the fraction covered is 1 - e^(-rate * dt),
    // always within 0..1.
    level += (target - level) * (1f - (float) Math.exp(-rate * deltaSeconds));
    level = Easing.clamp01(level);

    // WORKING has no linger window; once the run stops and the level has decayed, this is what
    // returns the pill to IDLE.
    if (phase == Phase.WORKING && !snapshot.streaming() && level <= 0.01f) {
      reset();
    }

    return phase == Phase.IDLE ? IDLE_FRAME : frame(now, elapsed);
  }

  private void finishWith(ChatSession.ToolOutcome outcome, long now) {
    phaseStart = now;
    // Only a label that was showing while working carries over into the fill animation; a finish
    // from IDLE or another terminal phase starts without one.
    String carriedLabel = phase == Phase.WORKING ? label : null;
    phase = switch (outcome.outcome()) {
        case DONE                            -> Phase.SUCCESS;
        case FAILED                          -> Phase.FAILURE;
        case CANCELLED                       -> Phase.CANCELLED;
    };
    // A failure always replaces the label with its message, which may be null.
    label = phase == Phase.FAILURE ? outcome.text() : carriedLabel;
  }

  private void reset() {
    phase = Phase.IDLE;
    label = null;
    level = 0f;
  }

  private static long lingerMillis(Phase phase) {
    return switch (phase) {
        case SUCCESS   -> SUCCESS_LINGER_MS;
        case FAILURE   -> FAILURE_LINGER_MS;
        case CANCELLED -> CANCEL_LINGER_MS;
        default        -> Long.MAX_VALUE;
    };
  }

  /**
   * The target drops to zero before the linger ends so the level can decay in time; for a failure
   * that is the last 450 ms of 4500.
   */
  private float progressFor(boolean streaming, long elapsed) {
    return switch (phase) {
        case WORKING   -> streaming ? 1f : 0f;
        case SUCCESS   -> elapsed < SUCCESS_WINDOW_MS ? 1f : 0f;
        case FAILURE   -> elapsed < FAILURE_LINGER_MS - HOLD_MS ? 1f : 0f;
        case CANCELLED -> elapsed < CANCEL_WINDOW_MS ? 1f : 0f;
        default        -> 0f;
    };
  }

  private PillFrame frame(long now, long elapsed) {
    // floorMod keeps the phase non-negative for negative times; the pulse starts at 0.5 and peaks
    // 400 ms into each 1600 ms cycle.
    float pulse = 0.5f + 0.5f * (float) Math.sin(Math.PI * 2
        * Math.floorMod(now, PULSE_PERIOD_MS) / PULSE_PERIOD_MS);
    return switch (phase) {
        case IDLE -> IDLE_FRAME;

        case WORKING -> new PillFrame(phase, label, level, 1f, 0f, -1f, -1f, pulse);

        case FAILURE -> new PillFrame(phase, label, level, 1f, 0f, -1f, -1f, pulse);

        case SUCCESS -> {
          if (reducedMotion) {
            yield new PillFrame(phase, null, level, 0f, 1f, -1f, -1f, pulse);
          }
          boolean hasLabel = label != null;
          // Without a carried label there is nothing to fill over, so the pill starts fully filled
          // and skips the fade.
          float fill = hasLabel
              ? Easing.easeInOutCubic((elapsed - ZERO_MS) / (float) FILL_MS) : 1f;
          float fade = hasLabel ? 1f - Easing.smoothstep(elapsed / (float) FADE_OUT_MS) : 0f;
          // The two sweeps overlap: the first runs 400..920 ms eased, the second 380..1330 ms
          // linearly, ending just after the 1300 ms window.
          float sweepOneAt = inWindow(elapsed, SWEEP_START_MS, SWEEP_LENGTH_MS)
              ? Easing.easeInOutCubic((elapsed - SWEEP_START_MS) / (float) SWEEP_LENGTH_MS)
              : -1f;
          float sweepTwoAt = inWindow(elapsed, SWEEP_TWO_START_MS, SWEEP_TWO_LENGTH_MS)
              ? (elapsed - SWEEP_TWO_START_MS) / (float) SWEEP_TWO_LENGTH_MS : -1f;
          // Once the fill completes the label is dropped; at 400 ms with the default timings.
          yield new PillFrame(phase, fill >= 1f ? null : label, level, fade, fill, sweepOneAt, sweepTwoAt, pulse);
        }

        case CANCELLED -> {
          if (reducedMotion) {
            yield new PillFrame(phase, null, level, 0f, 1f, -1f, -1f, pulse);
          }
          boolean hasLabel = label != null;
          float fill = hasLabel
              ? Easing.easeInOutCubic((elapsed - ZERO_MS) / 300f) : 1f;
          float fade = hasLabel ? 1f - Easing.smoothstep(elapsed / (float) FADE_OUT_MS) : 0f;
          yield new PillFrame(phase, fill >= 1f ? null : label, level, fade, fill, -1f, -1f, pulse);
        }
    };
  }

  /**
   * The window is half-open, so at elapsed == start + length the sweep already reports -1.
   */
  private static boolean inWindow(long elapsed, long start, long length) {
    return elapsed >= start && elapsed < start + length;
  }
}
