// Stand-in for Minecraft's record of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
}
