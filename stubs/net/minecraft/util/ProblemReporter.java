// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.util;

public interface ProblemReporter {
    /** A reporter that drops what it is told. */
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
