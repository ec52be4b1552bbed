/*
 * Lets a wand held in the main hand pick the two corners of the shared build zone: attacking a
 * block marks the first corner and using one marks the second. A click made on the client side is
 * forwarded to the server player with the same UUID. On the server, the corner is stored together
 * with the player's dimension, and the player gets a message for the resulting state.
 */
package com.sydetor.tools;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Zone wand: clicking a block with the wand in the main hand marks a corner of the build zone.
 */
public final class ZoneWandHandler {

    private ZoneWandHandler() {
    }

    /** Registers the wand's click handlers. */
    public static void register(Platform platform) {
        // Both handlers have to be registered, one per corner.
        platform.registerAttackHandler(ZoneWandHandler::onAttackBlock);
        platform.registerUseHandler(ZoneWandHandler::onUseBlock);
    }

    /** Marks the first corner. Returns FAIL to cancel the click. */
    public static InteractionResult onAttackBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
        // Any other hand or item returns `PASS`, so the click is handled normally.
        if (hand != InteractionHand.MAIN_HAND || !ZoneWand.isWand(player.getMainHandItem())) {
            return InteractionResult.PASS;
        }
        handleZoneClick(player, level, true, pos);
        // `FAIL` cancels the attack, so marking a corner does not also hit the block.
        return InteractionResult.FAIL;
    }

    /** Marks the second corner. */
    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand,
                                               BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND || !ZoneWand.isWand(player.getMainHandItem())) {
            return InteractionResult.PASS;
        }
        handleZoneClick(player, level, false, hit.getBlockPos());
        // `SUCCESS` ends handling of the use click once the second corner is marked.
        return InteractionResult.SUCCESS;
    }

    /**
     * The first flag chooses which corner is marked.
     */
    private static void handleZoneClick(Player player, Level level, boolean first, BlockPos pos) {
        if (level.isClientSide()) {
            // On the client side the click is handed to the server player with the same UUID.
            UUID clicker = player.getUUID();
            // The UUID and an immutable copy of the position are captured because the lambda runs
            // later on the server, where the client's player object and position may have changed.
            BlockPos at = pos.immutable();
            ToolServer.runOnServer(server -> {
                ServerPlayer actor = server.getPlayerList().getPlayer(clicker);
                // A player who left before the task ran is looked up as null and the click is
                // dropped.
                if (actor != null) {
                    sendZoneFeedback(actor, first, at);
                }
            });
        } else if (player instanceof ServerPlayer serverPlayer) {
            sendZoneFeedback(serverPlayer, first, pos);
        }
    }

    private static void sendZoneFeedback(ServerPlayer player, boolean first, BlockPos pos) {
        try {
            BuildExecutor executor = ToolServer.executor();
            // With no executor available there is no zone to mark, so the click is ignored
            // silently.
            if (executor == null) {
                return;
            }
            // The corner is stamped with the clicking player's dimension.
            String dimension = player.level().dimension().identifier().toString();
            ZoneSelection.Result result = first
                    ? executor.getZone().markFirstCorner(pos, dimension)
                    : executor.getZone().markSecondCorner(pos, dimension);
            // The switch covers all four result states.
            String message = switch (result.state()) {
                case FIRST_SET -> Messages.translate("zone.corner1", pos.getX(), pos.getY(), pos.getZ());
                case SECOND_SET -> Messages.translate("zone.corner2", pos.getX(), pos.getY(), pos.getZ());
                case TOO_LARGE -> Messages.translate("zone.tooLarge", BuildZone.MAX_EXTENT);
                case ZONE_READY -> Messages.translate("zone.ready", result.zone().describeSize());
            };
            player.sendSystemMessage(Component.literal(message), true);
        } catch (RuntimeException ex) {
            // Failures are logged here instead of escaping into the click handler.
            ToolServer.LOGGER.error("Voxelwright AI: the zone wand failed", ex);
        }
    }
}
