// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world;

public interface InteractionResult {
    // Three distinct instances: callers compare them with ==.
    InteractionResult PASS = new InteractionResult() { };
    InteractionResult FAIL = new InteractionResult() { };
    InteractionResult SUCCESS = new InteractionResult() { };
}
