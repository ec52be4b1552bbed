// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

/**
 * Holds the player, level, hand and block of a block click, with one cancellable bus per click
 * kind.
 */
public abstract class PlayerInteractEvent {
    private final Player player;
    private final Level level;
    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult;

    protected PlayerInteractEvent(Player player, Level level, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.level = level;
        this.hand = hand;
        this.pos = pos;
    }

    public Player getEntity() {
        return player;
    }

    public Level getLevel() {
        return level;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * The result is only stored in this stub, which nothing reads, unlike Forge, where a cancelled
     * interaction returns it.
     */
    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    public static final class LeftClickBlock extends PlayerInteractEvent {
        public static final CancellableEventBus<LeftClickBlock> BUS = new CancellableEventBus<>();

        private final Action action;

        public LeftClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Action action) {
            super(player, level, hand, pos);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        public enum Action {
            START,
            CLIENT_HOLD
        }
    }

    public static final class RightClickBlock extends PlayerInteractEvent {
        public static final CancellableEventBus<RightClickBlock> BUS = new CancellableEventBus<>();

        private final BlockHitResult hitVec;

        public RightClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, level, hand, pos);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }
    }
}
