/*
 * Forwards the session's build operations to a `BuildExecutor`. Undo, redo, history, commands,
 * build start and end, animation stop and corner marking go through `onServer`, which runs a
 * `Callable` via `ServerCallRunner`. `getZone`, `clearZone` and `getWandHelp` call the executor or
 * `Messages` directly on the calling thread.
 */
package com.sydetor.tools;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The single-player {@link BuildBackend}: the session's undo, history, commands, builds and zone corners,
 * each run on the server thread against the tool server's {@link BuildExecutor}.
 */
final class RemoteWorldGateway implements BuildBackend {

    private final BuildExecutor executor;
    private final ServerCallRunner runner;

    RemoteWorldGateway(BuildExecutor executor, ServerCallRunner runner) {
        this.executor = executor;
        this.runner = runner;
    }

    /**
     * Unchecked exceptions pass through as they are. Checked ones from the runner are rewrapped as
     * `BuildException`, keeping only the message, so callers deal with a single unchecked type.
     */
    private <T> T onServer(Callable<T> task) {
        try {
            return runner.call(task);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new BuildException(e.getMessage());
        }
    }

    @Override
    public UndoHistory.Counts undo(int steps) {
        return onServer(() -> executor.undo(steps));
    }

    @Override
    public UndoHistory.Counts redo(int steps) {
        return onServer(() -> executor.redo(steps));
    }

    @Override
    public List<UndoHistory.TransactionSummary> getHistory() {
        // Any runtime failure, including a rewrapped `BuildException`, gives an empty list instead
        // of propagating.
        try {
            return onServer(executor::getHistory);
        } catch (RuntimeException unavailable) {
            return List.of();
        }
    }

    @Override
    public String runScript(String script) {
        String answer = onServer(() -> executor.runCommand(script));
        // An answer starting with `COMMAND_RESULT_PREFIX` becomes ""; any other text is returned
        // unchanged.
        return answer.startsWith(BuildExecutor.COMMAND_RESULT_PREFIX) ? "" : answer;
    }

    @Override
    public void startBuild(String runTitle, int limit) {
        // A `Callable` must return a value, so the void executor calls return null.
        onServer(() -> {
            executor.startBuildWithLimit(runTitle, limit);
            return null;
        });
    }

    @Override
    public int endBuild() {
        return onServer(executor::endBuild);
    }

    @Override
    public Optional<BuildZone> getZone() {
        return executor.getSelectedZone();
    }

    @Override
    public void clearZone() {
        executor.getZone().clear();
    }

    @Override
    public String getWandHelp() {
        return Messages.translate("zone.wandHelp");
    }

    @Override
    public void stopAnimation() {
        onServer(() -> {
            executor.stopAnimation();
            return null;
        });
    }

    @Override
    public String markCorner(int corner) {
        return onServer(() -> {
            PlayerContext player;
            try {
                // A `BuildException` from `createContext` is answered with the no-world message
                // rather than thrown to the caller.
                player = executor.createContext();
            } catch (BuildException noPlayer) {
                return Messages.translate("msg.noSoloWorld");
            }
            HitResult hit = player.pickTarget(BlockDistance.buildReach(), false);
            // A miss, or a hit that is not a `BlockHitResult` of type `BLOCK`, gives the no-block
            // message and marks nothing.
            if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
                return Messages.translate("zone.cornerNoBlock");
            }
            BlockPos pos = blockHit.getBlockPos();
            // Corner 1 marks the first corner; any other number marks the second.
            ZoneSelection.Result result = corner == 1
                    ? executor.getZone().markFirstCorner(pos, player.getDimensionId())
                    : executor.getZone().markSecondCorner(pos, player.getDimensionId());
            return WandToolImpl.cornerMessage(result, pos);
        });
    }
}
