package com.sydetor.tools;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Owns the shared zone selection, dimension history and batch building for build tools.
 */
public final class BuildExecutor implements WorldQuery {

    /** Upper safety limit for one build. */
    public static final int MAX_BLOCKS = 100_000;
    /** First argument of each dimension's undo history. */
    public static final int MAX_HISTORY_ENTRIES = 50;
    /** Start of the reply when a command ran without printing anything. */
    public static final String COMMAND_RESULT_PREFIX = "Command ran (result ";
    /** Second argument of each dimension's undo history. */
    public static final long MAX_HISTORY_SNAPSHOTS = 400_000;

    private final MinecraftServer server;
    private final BlockUpdateBatcher animator;
    /** The zone selection shared by every player. */
    private final SharedZoneSelection zone = new SharedZoneSelection();

    /** One undo history per dimension, created on first use. */
    private final Map<ResourceKey<Level>, UndoHistory<BlockData>> historiesByDimension = new HashMap<>();
    /** The block limit a new build starts with. */
    private int blockLimit = MAX_BLOCKS;
    /** While a build is open: the dimension it started in and what fell there so far. */
    private ActiveBuild activeBuild;
    public BuildExecutor(MinecraftServer server) {
        this(server, BuildConfig::defaults);
    }

    /** {@code configSupplier} is handed to the build animation. */
    public BuildExecutor(MinecraftServer server, Supplier<BuildConfig> configSupplier) {
        this.server = server;
        this.animator = new BlockUpdateBatcher(configSupplier);
    }

    public MinecraftServer getServer() {
        return server;
    }

    // --- WorldQuery ------------------------------------------------------------

    @Override
    public SharedZoneSelection getZone() {
        return zone;
    }

    @Override
    public Optional<BuildZone> getSelectedZone() {
        return zone.getZoneBox();
    }

    @Override
    public PlayerContext createContext() {
        return new ServerPlayerContext(getPlayer());
    }

    // --- Selected player (the first player in the list) ------------------------

    /** The current selected player. All chat commands come from this player. */
    public ServerPlayer getPlayer() {
        List<ServerPlayer> players = this.server.getPlayerList().getPlayers();
        if (players.isEmpty()) {
            throw new BuildException("No player is in the world.");
        }
        return players.get(0);
    }

    /** The dimension a new build starts in: the player's current one outside a build, the frozen one inside. */
    private ServerLevel getLevel() {
        return this.activeBuild != null ? this.activeBuild.level : getPlayer().level();
    }

    private UndoHistory<BlockData> historyFor(ServerLevel level) {
        // Histories are keyed by dimension and never removed, so undo in one dimension never
        // touches another.
        return this.historiesByDimension.computeIfAbsent(level.dimension(),
                key -> new UndoHistory<>(MAX_HISTORY_ENTRIES, MAX_HISTORY_SNAPSHOTS));
    }

    // --- Block limit -----------------------------------------------------------

    public void setBlockLimit(int limit) {
        // Not clamped here. startBuildWithLimit clamps the value and writes it back, so a
        // per-build limit also becomes the limit of later builds.
        this.blockLimit = limit;
    }

    @Override
    public int getBlockLimit() {
        return this.blockLimit;
    }

    // --- BuildTarget lifecycle ------------------------------------------------

    /** Opens a build in the dimension the player currently stands in, with the current block limit. */
    public void startBuild(String label) {
        startBuildWithLimit(label, this.blockLimit);
    }

    /** Opens a build with the given block limit; an open build is ended first. */
    public void startBuildWithLimit(String label, int limit) {
        // Ending first commits the old transaction and releases its chunk tickets before the new
        // build takes over.
        if (activeBuild != null) {
            endBuild();
        }
        // Clamp to 1..MAX_BLOCKS.
        this.blockLimit = Math.max(1, Math.min(MAX_BLOCKS, limit));
        ServerPlayer player = getPlayer();
        ServerLevel level = player.level();
        // Chunk tickets are centred on the chunk the player stands in when the build opens.
        ChunkTicketLoader loader = new ChunkTicketLoader(level, player.chunkPosition().x(), player.chunkPosition().z());
        // The budget gets the clamped value. Example: limit 0 gives 1, 250000 gives 100000.
        activeBuild = new ActiveBuild(level, historyFor(level), label, new BlockBudget(blockLimit), loader);
    }

    /** Snapshots in the open transaction, or -1 outside a build. */
    @Override
    public int getPlacedCount() {
        // -1 lets callers tell "no build" apart from an empty build.
        return activeBuild == null ? -1 : activeBuild.transaction.getSnapshotCount();
    }

    /** Ends the build: commits the open transaction, releases the chunk tickets, returns how many snapshots that transaction held. */
    public int endBuild() {
        ActiveBuild build = this.activeBuild;
        // Cleared before the commit, so a failing commit still leaves no open build and a second
        // call returns 0.
        this.activeBuild = null;
        if (build == null) {
            return 0;
        }
        int buffered = build.transaction.getSnapshotCount();
        try {
            build.history.commit(build.transaction);
        } finally {
            build.loader.releaseTickets();
        }
        return buffered;
    }

    /** Server stop: drains the build animation and ends the open build. */
    public void shutdown() {
        try {
            // The animation is drained before the build is ended, and each step runs even if the
            // other fails.
            this.animator.drain();
        } catch (RuntimeException ignored) {
            // a failed animation must not keep the build from being ended
        }
        try {
            endBuild();
        } catch (RuntimeException ignored) {
            // shutdown goes on regardless
        }
    }

    // --- BuildTarget action ---------------------------------------------------

    @Override
    public <T> T execute(String label, Function<BuildTarget, T> action) {
        // Without an open build, execute opens and ends one around this single action, making it
        // one history entry. Inside an open build, actions share its transaction.
        boolean managed = (activeBuild == null);
        if (managed) {
            startBuild(label);
        }
        ActiveBuild build = this.activeBuild;
        // Inside an open build the running animation, if active in this dimension, takes the blocks.
        BlockUpdateBatcher handoff =
                (!managed && this.animator.isActive(build.level)) ? this.animator : null;
        try {
            // Refuse to build when the selected zone lies in another dimension.
            String zoneDimension = zone.getDimension();
            String thisDimension = build.level.dimension().identifier().toString();
            // Checked only when a zone box exists and carries a dimension; with no zone, the build
            // goes ahead anywhere.
            if (zone.getZoneBox().isPresent() && zoneDimension != null && !zoneDimension.equals(thisDimension)) {
                throw new BuildException("The zone the player selected is in another dimension ("
                        + zoneDimension + "); this build is in " + thisDimension + ". Nothing was placed. The "
                        + "player can clear the zone (/zone clear) or go back to that dimension.");
            }
            // The zone box is null when none is selected.
            return action.apply(new ServerBuildTarget(build.level, build.budget, build.history,
                    build.transaction, build.loader, handoff, zone.getZoneBox().orElse(null)));
        } finally {
            // Flushed on success and on failure, and before a managed build is ended.
            this.animator.flush();
            if (managed) {
                endBuild();
            }
        }
    }

    /** Flushes the build animation and returns a future that completes when it is done. */
    public CompletableFuture<Void> flushAnimation() {
        this.animator.flush();
        return this.animator.whenDone();
    }

    /** Turns on turbo in the build animation's tracker. */
    public void skipAnimation() {
        this.animator.enableTurbo();
    }

    /** Stops the build animation by draining it. */
    public void stopAnimation() {
        this.animator.drain();
    }

    /** One step of the build animation. A failure is logged and the animation is reset instead of propagating. */
    public void runAnimationStep() {
        try {
            this.animator.tick();
        } catch (RuntimeException e) {
            ToolServer.LOGGER.error("Voxelwright AI: the build animation failed; the rest of the build is shown at once", e);
            this.animator.reset();
        }
    }

    // --- Undo ------------------------------------------------------------------

    /** Commits the open transaction if it holds anything and begins a new one; the committed one counts as undoable in this build. */
    private void commitBatch() {
        // Empty transactions are not committed, so undoableSteps counts only batches that changed
        // something.
        if (activeBuild != null && activeBuild.transaction.getSnapshotCount() > 0) {
            activeBuild.history.commit(activeBuild.transaction);
            activeBuild.transaction = activeBuild.history.begin(activeBuild.label);
            activeBuild.undoableSteps++;
        }
    }

    /** Undoes up to count steps of the current dimension's history; inside a build it also lowers what undoOpenBuild may still undo. */
    @Override
    public UndoHistory.Counts undo(int count) {
        // Committing first makes the blocks of the open transaction the newest undoable step.
        commitBatch();
        ServerLevel level = getLevel();
        UndoHistory.Counts result = historyFor(level).undo(count, (pos, state) -> restoreBlock(level, pos, state));
        if (activeBuild != null) {
            // Plain undo can reach steps from before this build, so the counter stops at 0.
            activeBuild.undoableSteps = Math.max(0, activeBuild.undoableSteps - result.undone());
        }
        return result;
    }

    /** Undoes up to count steps, but only those made in the open build. */
    @Override
    public UndoHistory.Counts undoOpenBuild(int count) {
        if (activeBuild == null) {
            throw new BuildException("No build is running.");
        }
        commitBatch();
        if (activeBuild.undoableSteps == 0) {
            throw new BuildException("Nothing built in this request can be undone yet. While a zone is selected "
                    + "you can only undo what you built in this request.");
        }
        ServerLevel level = activeBuild.level;
        // Capped to this build's steps. Example: count 5 with 2 undoable steps undoes at most 2.
        UndoHistory.Counts result = historyFor(level).undo(Math.min(count, activeBuild.undoableSteps),
                (pos, state) -> restoreBlock(level, pos, state));
        activeBuild.undoableSteps = Math.max(0, activeBuild.undoableSteps - result.undone());
        return result;
    }

    /** Like undo, but through the history's redo. */
    public UndoHistory.Counts redo(int count) {
        commitBatch();
        ServerLevel level = getLevel();
        // Redo leaves undoableSteps unchanged.
        return historyFor(level).redo(count, (pos, state) -> restoreBlock(level, pos, state));
    }

    /** The transactions recorded in this dimension. */
    @Override
    public List<UndoHistory.TransactionSummary> getHistory() {
        return historyFor(getLevel()).listTransactions();
    }

    /** Up to count entries of this dimension's history, with positions as {x, y, z}; nothing is changed. */
    @Override
    public List<UndoHistory.TransactionStats> getRecentBounds(int count) {
        return historyFor(getLevel()).computeBounds(count, packed -> {
            BlockPos pos = BlockPos.of(packed);
            return new int[] { pos.getX(), pos.getY(), pos.getZ() };
        });
    }

    /** Restores one block from a snapshot, including its block entity data, and returns a snapshot of what stood there before. */
    private static BlockData restoreBlock(ServerLevel level, long packed, BlockData previous) {
        BlockPos pos = BlockPos.of(packed);
        // Snapshotted before setBlock, so the returned value reverses this restore; undo and redo
        // swap states through it.
        BlockData rollback = ServerBuildTarget.snapshot(level, pos, level.getBlockState(pos));
        level.setBlock(pos, previous.state(), 274);
        CompoundTag nbt = previous.nbt();
        if (nbt != null) {
            BlockEntity entity = level.getBlockEntity(pos);
            // Saved block entity data is loaded only if the restored state has a block entity at
            // that position.
            if (entity != null) {
                entity.loadWithComponents(
                        TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), nbt));
            }
        }
        return rollback;
    }

    // --- Run a command as the player -------------------------------------------

    /** Runs a chat command as the selected player with all permissions and returns its output as text. */
    @Override
    public String runCommand(String command) {
        String text = ChatText.stripSlash(command);
        // Checked after stripping the slash, so "/" alone counts as empty.
        if (text.isEmpty()) {
            throw new BuildException("The command is empty.");
        }
        ServerPlayer player = getPlayer();
        ServerLevel level = getLevel();
        StringBuilder output = new StringBuilder();
        CommandSource source = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                // Every message is collected, one per line, instead of being shown to the player.
                if (!output.isEmpty()) {
                    output.append('\n');
                }
                output.append(message.getString());
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
        // Runs at the player's position and rotation but in getLevel's dimension, so inside a
        // build it uses the build's dimension even after the player moved.
        CommandSourceStack stack = new CommandSourceStack(source, player.position(),
                player.getRotationVector(), level, PermissionSet.ALL_PERMISSIONS, Component.literal("Voxelwright AI"),
                this.server).withEntity(player);
        try {
            int result = this.server.getCommands().getDispatcher().execute(text, stack);
            String reply = output.toString().strip();
            // Commands that print nothing still return their integer result.
            return reply.isEmpty() ? COMMAND_RESULT_PREFIX + result + ")." : reply;
        } catch (CommandSyntaxException | RuntimeException ex) {
            // Both syntax and runtime failures reach the caller as a BuildException carrying only
            // the message.
            throw new BuildException("Command failed: " + ex.getMessage());
        }
    }

    /** An open build: its dimension, history, label, budget, chunk loader and current transaction. */
    static final class ActiveBuild {
        final ServerLevel level;
        final UndoHistory<BlockData> history;
        final String label;
        final BlockBudget budget;
        final ChunkTicketLoader loader;
        UndoHistory.Transaction<BlockData> transaction;
        /**
         * Committed, non-empty batches of this build that undoOpenBuild may still undo.
         */
        int undoableSteps;

        ActiveBuild(ServerLevel level, UndoHistory<BlockData> history, String label,
                BlockBudget budget, ChunkTicketLoader loader) {
            this.level = level;
            this.history = history;
            this.label = label;
            this.budget = budget;
            this.loader = loader;
            // A transaction begins as soon as the build exists, so there is always one to record
            // into.
            this.transaction = history.begin(label);
        }
    }
}
