package com.sydetor.tools;

/**
 * A scroll position drawn toward its destination in small steps rather than in one jump, so every
 * change of place — a wheel click, a key, jumping to an end — slides instead of cutting.
 *
 * <p>The sizes are reported through {@link #setSizes} and {@link #maxOffset()} is what keeps any
 * position inside them.
 *
 * <p><b>Following the end:</b> while {@link #isFollowEnd()} holds, each {@link #setSizes} call
 * carries the target to the new maximum — that is how the transcript rides along with a reply
 * arriving. Any scroll <em>up</em> gives the following up; any scroll <em>down</em> that reaches
 * the end takes it back. {@link #scrollToTop()} gives it up and {@link #scrollToEnd()} takes it back.
 */
public final class ScrollModel {

  private final DampedSpring scroll = DampedSpring.criticallyDamped(0f);
  private float contentSize;
  private float viewportSize;
  private boolean followEnd;

  /** @param followEnd whether the position starts riding the end of the content */
  public ScrollModel(boolean followEnd) {
    this.followEnd = followEnd;
  }

  /**
   * Reports the current sizes.
   *
   * <p>While {@link #isFollowEnd()} holds, the target is carried to the new end; a position left
   * beyond the maximum, as when the content shrinks, is pulled back.
   *
   * @param contentSize  the size of everything that scrolls
   * @param viewportSize what one page shows
   */
  public void setSizes(float contentSize, float viewportSize) {
    this.contentSize = Math.max(0f, contentSize);
    this.viewportSize = Math.max(0f, viewportSize);
    if (followEnd) {
      // Following uses the freshly reported sizes, so new content moves the target before the
      // position catches up.
      scroll.setTarget(maxOffset());
    } else {
      scroll.setTarget(clamp(scroll.getTarget()));
    }
    // A shrink can leave the spring past the new end; reset snaps the position itself rather than
    // animating back from outside the content.
    if (scroll.getPosition() > maxOffset()) {
      scroll.reset(Math.min(scroll.getPosition(), maxOffset()));
      scroll.setTarget(clamp(scroll.getTarget()));
    }
  }

  /** @return the largest position the sizes allow */
  public float maxOffset() {
    return Math.max(0f, contentSize - viewportSize);
  }

  /** @return the position to draw right now */
  public float offset() {
    // Clamped again because a spring can overshoot its target between size reports.
    return clamp(scroll.getPosition());
  }

  /** @return the target the position is moving toward */
  public float target() {
    return scroll.getTarget();
  }

  /**
   * Scrolls by {@code delta} from where the position is heading.
   *
   * <p>A scroll <em>up</em> gives the following up; a scroll <em>down</em> that reaches the very end
   * takes it back.
   */
  public void scrollBy(float delta) {
    // Deltas are added to the target, not the drawn position, so several quick wheel clicks add up
    // instead of restarting from where the animation is.
    float target = clamp(scroll.getTarget() + delta);
    scroll.setTarget(target);
    if (delta < 0f) {
      followEnd = false;
    } else if (target >= maxOffset() - 0.5f) {
      followEnd = true;
    }
  }

  /** Scrolls to the very top and gives the following up. */
  public void scrollToTop() {
    scroll.setTarget(0f);
    followEnd = false;
  }

  /** Scrolls to the current end and goes back to following it. */
  public void scrollToEnd() {
    scroll.setTarget(maxOffset());
    followEnd = true;
  }

  /**
   * @return whether each {@link #setSizes} carries the target to the end
   */
  public boolean isFollowEnd() {
    return followEnd;
  }

  /** Carries the position a step toward the target. */
  public void step(float deltaSeconds, boolean reducedMotion) {
    scroll.step(deltaSeconds, reducedMotion);
  }

  private float clamp(float value) {
    return Math.max(0f, Math.min(maxOffset(), value));
  }
}
