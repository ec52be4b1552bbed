// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    BlockState() {
    }

    public Block getBlock() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isAir() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean canBeReplaced() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        throw new UnsupportedOperationException("stand-in");
    }

    public FluidState getFluidState() {
        throw new UnsupportedOperationException("stand-in");
    }

    public SoundType getSoundType() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean hasBlockEntity() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean hasProperty(Property<?> property) {
        throw new UnsupportedOperationException("stand-in");
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        throw new UnsupportedOperationException("stand-in");
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean is(TagKey<Block> tag) {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean is(Block block) {
        throw new UnsupportedOperationException("stand-in");
    }
}
