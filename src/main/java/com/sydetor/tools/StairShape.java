package com.sydetor.tools;

/** The shapes of a Minecraft stair block, by neighbouring stairs. */
public enum StairShape {
    /**
     * Names the stair block shapes that depend on neighbouring stairs.
     */
    STRAIGHT, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT
}
