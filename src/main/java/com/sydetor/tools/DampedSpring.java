package com.sydetor.tools;

/**
 * Damped spring that moves a position towards a target.
 * <p>Pure and clock-agnostic: drive {@link #step} with any frame delta. Large
 * deltas are clamped and substepped at a fixed step.</p>
 */
public final class DampedSpring {
    
    /** Longer frame deltas are clamped to this. */
    private static final float MAX_STEP = 0.1f;
    /**
     * Frame deltas are cut into steps of at most 1/120 s, so up to 12 integration steps run for a
     * clamped 0.1 s frame.
     */
    private static final float FIXED_STEP = 1f / 120f;
    
    /** Snap band around the target. */
    private static final float REST_EPSILON = 0.0005f;
    
    private final float stiffness;
    private final float damping;
    private float position;
    private float velocity;
    private float target;
    
    public DampedSpring(float initial, float stiffness, float damping) {
        // Negated comparisons also reject NaN, which fails every comparison.
        if (!(stiffness > 0) || !(damping >= 0) || Float.isInfinite(stiffness) || Float.isInfinite(damping))
            throw new IllegalArgumentException("stiffness must be positive and damping not negative");
        this.position = initial;
        this.target = initial;
        this.stiffness = stiffness;
        this.damping = damping;
    }
    
    /** Critically damped: chases without overshooting. */
    public static DampedSpring criticallyDamped(float initial) {
        float stiffness = 240;
        // Damping of 2·sqrt(k) is the critical value for unit mass: with k = 240 it is about
        // 30.98.
        return new DampedSpring(initial, stiffness, 2f * (float) Math.sqrt(stiffness));
    }
    
    public static DampedSpring quick(float initial) {
        float stiffness = 900;
        return new DampedSpring(initial, stiffness, 60f);
    }
    
    public static DampedSpring gentle(float initial) {
        float stiffness = 420;
        return new DampedSpring(initial, stiffness, 30f);
    }
    
    public float getPosition() {
        return position;
    }
    
    public float getVelocity() {
        return velocity;
    }
    
    public float getTarget() {
        return target;
    }
    
    /** NaN and Infinity are ignored. */
    public void setTarget(float target) {
        if (!Float.isNaN(target) && !Float.isInfinite(target))
            this.target = target;
    }
    
    public boolean isSettled() {
        return Math.abs(position - target) < REST_EPSILON && Math.abs(velocity) < REST_EPSILON * 10;
    }
    
    /** Forget motion and jump onto the given position, which also becomes the target. */
    public void reset(float position) {
        this.position = position;
        this.target = position;
        this.velocity = 0;
    }
    
    public void update(float deltaSeconds) {
        step(deltaSeconds, false);
    }
    
    /** With {@code snap}, the position jumps straight onto the target and the velocity is cleared. */
    public void step(float deltaSeconds, boolean snap) {
        if (snap) {
            reset(target);
            return;
        }
        // A zero, negative or NaN delta leaves the state untouched.
        if (!(deltaSeconds > 0)) return;
        float remaining = Math.min(deltaSeconds, MAX_STEP);
        while (remaining > 0) {
            float dt = Math.min(FIXED_STEP, remaining);
            // Unit-mass spring: a = k·(target − x) − c·v, integrated semi-implicitly (velocity
            // first, then position with the new velocity).
            float acceleration = stiffness * (target - position) - damping * velocity;
            velocity += acceleration * dt;
            position += velocity * dt;
            // The last substep takes whatever is left, so a 0.02 s frame runs two full steps and
            // one of about 0.0033 s.
            remaining -= dt;
        }
        // Snapping only when both position and velocity are inside the band avoids freezing a
        // spring that passes through the target at speed.
        if (isSettled()) {
            position = target;
            velocity = 0;
        }
    }
    
}
