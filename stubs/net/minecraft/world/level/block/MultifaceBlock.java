// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;

public class MultifaceBlock extends Block {
    MultifaceBlock() {
    }

    public static boolean canAttachTo(BlockGetter level, BlockPos pos, Direction direction) {
        throw new UnsupportedOperationException("stand-in");
    }
}
