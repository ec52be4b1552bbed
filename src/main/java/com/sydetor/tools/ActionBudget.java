package com.sydetor.tools;

/**
 * Credit for build commands, counted in units of a twentieth of an action.
 */
public final class ActionBudget {
    
    private static final int UNIT = 20;
    private static final int MAX_BUDGET = 200;
    private static final int BASE_BUDGET = 150;
    private static final int UNLIMITED_CAP = 24;
    
    /** An unlimited budget always offers {@link #UNLIMITED_CAP} actions and never spends. */
    private final boolean unlimited;
    private int used;
    
    public ActionBudget(boolean unlimited) {
        this.unlimited = unlimited;
    }
    
    public int available() {
        // Credit is counted in units: 150 units over 20 per action gives 7 whole actions when
        // nothing is spent.
        return unlimited ? UNLIMITED_CAP : Math.max(0, (BASE_BUDGET - used) / UNIT);
    }
    
    public void spend(int actions) {
        // Each action costs 20 units, and release() returns only one unit per call.
        if (!unlimited) used += actions * UNIT;
    }
    
    /** Gives back one unit of spent credit. */
    public void release() {
        if (used > 0) used--;
    }
    
    /** Ticks to wait after {@code actions} block changes. */
    public static int ticksFor(int actions, boolean unlimited) {
        if (actions <= 0) return 0;
        // Integer division rounds down: fewer than 480 actions give zero ticks here.
        if (unlimited) return (actions + UNLIMITED_CAP - 1) / UNLIMITED_CAP / 20;
        int free = BASE_BUDGET / UNIT;
        // The first 7 actions are free; beyond that, one tick per extra action.
        return actions <= free ? 0 : actions - free;
    }
    
}
