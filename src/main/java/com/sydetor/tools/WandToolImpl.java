package com.sydetor.tools;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * {@link BuildBackend} over a shared {@link BuildHost}: history, commands,
 * sessions and zone corners are delegated to the host.
 */
final class WandToolImpl implements BuildBackend {

    private final BuildHost host;

    WandToolImpl(BuildHost host) {
        this.host = host;
    }

    // ─── BuildBackend ────────────────────────────────────────────────────

    @Override
    public UndoHistory.Counts undo(int steps) {
        // BuildBackend undo maps to host.undo, which undoes global history with no per-request
        // cap and no open session required.
        return host.undo(steps);
    }

    @Override
    public UndoHistory.Counts redo(int steps) {
        // BuildBackend redo maps to host.redo, which redoes in the current level's history.
        return host.redo(steps);
    }

    @Override
    public List<UndoHistory.TransactionSummary> getHistory() {
        // Having no world (requireLevel throws) or any other failure gives an empty history
        // instead of an error.
        try {
            return host.getHistory();
        } catch (RuntimeException unavailable) {
            return List.of();
        }
    }

    @Override
    public String runScript(String script) {
        String answer = host.runCommand(script);
        // The generic success text is not passed on.
        return answer.startsWith(BuildExecutor.COMMAND_RESULT_PREFIX) ? "" : answer;
    }

    @Override
    public void startBuild(String name, int maxBlocks) {
        host.startSession(name, maxBlocks);
    }

    @Override
    public int endBuild() {
        // Calling this closes the open session and commits it. It returns 0 when none is open.
        return host.endSession();
    }

    @Override
    public Optional<BuildZone> getZone() {
        return host.getSelectedZone();
    }

    @Override
    public void clearZone() {
        host.getZone().clear();
    }

    @Override
    public String getWandHelp() {
        return Messages.translate("zone.noWandOnServers");
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Marks the block the player is looking at as a zone corner and returns the
     * message to show.
     */
    @Override
    public String markCorner(int corner) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return Messages.translate("msg.noSoloWorld");
        }
        // The reach used is BlockDistance.buildReach(). Fluids are not hit, so the ray passes
        // through water to the block behind it.
        HitResult hit = minecraft.player.pick(BlockDistance.buildReach(), 1.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return Messages.translate("zone.cornerNoBlock");
        }
        BlockPos pos = blockHit.getBlockPos();
        String dimension = minecraft.level.dimension().identifier().toString();
        // Any corner number other than 1 sets the second corner.
        ZoneSelection.Result result = corner == 1
                ? host.getZone().markFirstCorner(pos, dimension)
                : host.getZone().markSecondCorner(pos, dimension);
        return cornerMessage(result, pos);
    }

    /** The text that answers a corner marked at pos. */
    static String cornerMessage(ZoneSelection.Result result, BlockPos pos) {
        return switch (result.state()) {
            case FIRST_SET -> Messages.translate("zone.corner1", pos.getX(), pos.getY(), pos.getZ());
            case SECOND_SET -> Messages.translate("zone.corner2", pos.getX(), pos.getY(), pos.getZ());
            case ZONE_READY -> Messages.translate("zone.ready", result.zone().describeSize());
            // The limit shown in the message is only passed to the translation here. The size check
            // itself happens in the selection.
            case TOO_LARGE -> Messages.translate("zone.tooLarge", BuildZone.MAX_EXTENT);
        };
    }
}
