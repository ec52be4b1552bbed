package com.sydetor.tools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.Level;

/**
 * Holds the shared {@link SharedZoneSelection}, the per-dimension {@link UndoHistory}
 * histories, the active build session and whether the server accepts the build
 * commands. Block edits are sent to the server as commands over the client's
 * connection.
 *
 * <p>The state-changing members are synchronized.
 */
final class BuildHost implements WorldQuery {

    /**
     * Number of transactions each dimension's history keeps; every dimension gets its own history
     * with this capacity.
     */
    private static final int HISTORY_CAPACITY = 50;

    /** Whether the server lets the player send the build commands. */
    enum PermissionState { UNKNOWN, ALLOWED, DENIED }

    /** The open build session. */
    static final class ActiveBuild {
        final ClientLevel level;
        final UndoHistory<BlockData> history;
        final String label;
        final BlockBudget budget;
        UndoHistory.Transaction<BlockData> transaction;
        /**
         * Number of this session's committed transactions that undo may still reach. commitBatch
         * raises it and undo lowers it.
         */
        int undoableSteps;

        ActiveBuild(ClientLevel level, UndoHistory<BlockData> history, String label, BlockBudget budget) {
            this.level = level;
            this.history = history;
            this.label = label;
            this.budget = budget;
            // The transaction opens at construction, so an open session always has a transaction
            // to record into.
            this.transaction = history.begin(label);
        }
    }

    private final ChatCommandRunner commands = ChatCommandRunner.instance();
    private final SharedZoneSelection selection = new SharedZoneSelection();
    private final ClientPlayerContext player = new ClientPlayerContext();

    private final Map<ResourceKey<Level>, UndoHistory<BlockData>> histories = new HashMap<>();
    private volatile PermissionState permission = PermissionState.UNKNOWN;

    /** Block ceiling of the current request; a one-call session reuses it. */
    private int limit = BuildExecutor.MAX_BLOCKS;

    private ActiveBuild active;

    // ─── context ────────────────────────────────────────────────────────

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    private static ClientLevel requireLevel() {
        ClientLevel level = minecraft().level;
        if (level == null) throw new BuildException("The player is not in a world any more.");
        return level;
    }

    private static boolean isGamemaster() {
        return minecraft().player != null
                && minecraft().player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    private synchronized UndoHistory<BlockData> historyFor(ClientLevel level) {
        return histories.computeIfAbsent(level.dimension(),
                dimension -> new UndoHistory<>(HISTORY_CAPACITY, BuildExecutor.MAX_HISTORY_SNAPSHOTS));
    }

    // ─── WorldQuery ──────────────────────────────────────────────────────

    @Override public PlayerContext createContext() { return player; }

    @Override public Optional<BuildZone> getSelectedZone() { return selection.getZoneBox(); }

    @Override public SharedZoneSelection getZone() { return selection; }

    @Override public int getBlockLimit() { return limit; }

    /**
     * Whether the server lets the player send the build commands. Probed once
     * with a harmless command whose answer is read; the answer is kept.
     */
    synchronized void requirePermission() {
        // A gamemaster skips the probe entirely. For others the first answer, ALLOWED or DENIED,
        // is cached for the rest of this host's life.
        if (isGamemaster() || permission == PermissionState.ALLOWED) return;
        if (permission == PermissionState.DENIED) {
            throw new BuildException(Messages.translate("multiplayer.noRights"));
        }
        try {
            // The probe targets air at y 2000, so when it succeeds it changes nothing visible.
            // Only the NO_PERMISSION outcome is read from it.
            ChatCommandRunner.CommandResult probe =
                    commands.execute(List.of("setblock ~ 2000 ~ minecraft:air"), false, true, false);
            permission = probe.countOf(CommandFeedback.Outcome.NO_PERMISSION) > 0
                    ? PermissionState.DENIED : PermissionState.ALLOWED;
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new BuildException("Interrupted.");
        }
        if (permission == PermissionState.DENIED) {
            throw new BuildException(Messages.translate("multiplayer.noRights"));
        }
    }

    // ─── build session ───────────────────────────────────────────────────

    synchronized void startSession(String label, int maxBlocks) {
        // Only one session can be open. An earlier one is committed to history before the new one
        // is checked and opened, so a failed permission check still leaves the old session closed.
        if (this.active != null) endSession();
        requirePermission();
        // The request's ceiling is clamped to 1..100000, so zero or negative input still allows
        // one block. It is kept so a later one-call session reuses it.
        this.limit = Math.max(1, Math.min(BuildExecutor.MAX_BLOCKS, maxBlocks));
        ClientLevel level = requireLevel();
        this.active = new ActiveBuild(level, historyFor(level), label, new BlockBudget(this.limit));
    }

    /** Blocks recorded in the open transaction; {@code -1} when nothing is being built. */
    @Override
    public synchronized int getPlacedCount() {
        return active == null ? -1 : active.transaction.getSnapshotCount();
    }

    /** Closes the session, commits it to history, returns the blocks of its last transaction. */
    synchronized int endSession() {
        ActiveBuild closing = this.active;
        this.active = null;
        if (closing == null) return 0;
        int placed = closing.transaction.getSnapshotCount();
        closing.history.commit(closing.transaction);
        return placed;
    }

    /** Ends the session regardless of its outcome. */
    void endSessionQuietly() {
        try {
            endSession();
        } catch (RuntimeException ignored) {
            // Nothing to do: the session is gone either way
        }
    }

    /**
     * Runs {@code build} in the running session, or in a throwaway session
     * covering this single call when none is open.
     */
    @Override
    public <T> T execute(String label, Function<BuildTarget, T> build) {
        boolean oneshot;
        ActiveBuild session;
        synchronized (this) {
            // The check and the session start happen under one lock. Two callers cannot both see
            // no session and both open a one-call session.
            oneshot = active == null;
            if (oneshot) startSession(label, limit);
            session = active;
        }
        try {
            // A selected zone from another dimension stops the build before anything is sent or
            // recorded.
            if (selection.getZoneBox().isPresent()
                    && selection.getDimension() != null
                    && !selection.getDimension().equals(session.level.dimension().identifier().toString())) {
                throw new BuildException("The zone the player selected is in another dimension ("
                        + selection.getDimension() + "); this build is in "
                        + session.level.dimension().identifier() + ". Nothing was placed. The player can "
                        + "clear the zone (/zone clear) or go back to that dimension.");
            }
            BuildBuffer buffer = new BuildBuffer(session.level, session.budget, session.history,
                    session.transaction, selection.getZoneBox().orElse(null));
            T result;
            try {
                // The build runs outside the host lock. Only the buffer sees its edits until
                // sendPending sends them.
                result = build.apply(buffer);
            } catch (RuntimeException thrown) {
                // Whatever was already built is sent before the error is told:
                // the half-finished build stands, undo can pull it back.
                try {
                    sendPending(buffer);
                } catch (RuntimeException sendError) {
                    // The build error is the one worth reporting
                }
                throw thrown;
            }
            // Send failures after a successful build are thrown to the caller. The one-call
            // session is still committed by the finally block.
            sendPending(buffer);
            return result;
        } finally {
            // Only a session opened by this call is closed here, and only while it is still the open
            // one. A session from startSession stays open for later calls.
            synchronized (this) {
                if (oneshot && active == session) endSession();
            }
        }
    }

    /**
     * Sends whatever the call placed and reports, as one error, the problems
     * the server answered with.
     */
    private void sendPending(BuildBuffer target) {
        // An empty buffer sends nothing and skips the permission probe.
        if (target.pendingCount() == 0) return;
        requirePermission();
        boolean gameMaster = isGamemaster();
        try {
            Map<CommandFeedback.Outcome, Integer> outcomes = new EnumMap<>(CommandFeedback.Outcome.class);

            accumulate(outcomes, commands.execute(CommandBuilder.toCommands(target.toBlockEntries()), gameMaster, true, false));
            // The pauses give the server time to apply one batch before the neighbour fixes, which
            // are collected after it, are sent.
            Thread.sleep(150L);

            List<CommandBuilder.BlockEdit> neighbourFixes = target.collectNeighbourUpdates();
            if (!neighbourFixes.isEmpty()) {
                accumulate(outcomes, commands.execute(CommandBuilder.toCommands(neighbourFixes), gameMaster, true, false));
                Thread.sleep(150L);
            }

            // NO_PERMISSION marks the cached state DENIED, so later calls fail at once without
            // probing again.
            if (outcomes.containsKey(CommandFeedback.Outcome.NO_PERMISSION)) {
                permission = PermissionState.DENIED;
                throw new BuildException(Messages.translate("multiplayer.noRights"));
            }
            if (!outcomes.isEmpty()) {
                StringBuilder report = new StringBuilder(
                        "The server reported problems while the build was sent. Part of it may be missing: "
                                + "use inspect_area to see what is there. ");
                for (Map.Entry<CommandFeedback.Outcome, Integer> entry : outcomes.entrySet()) {
                    // Each problem appears once with its total. For example, 3 failures of one
                    // kind over two batches read as "3x: …".
                    report.append(entry.getValue()).append("x: ")
                            .append(CommandFeedback.messageFor(entry.getKey())).append(' ');
                }
                throw new BuildException(report.toString().strip());
            }
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new BuildException("Interrupted: the build may be only partly sent.");
        }
    }

    private static void accumulate(Map<CommandFeedback.Outcome, Integer> into, ChatCommandRunner.CommandResult result) {
        for (Map.Entry<CommandFeedback.Outcome, Integer> entry : result.counts().entrySet()) {
            // Only problem outcomes are counted. An empty map therefore means every command went
            // through.
            if (entry.getKey().isProblem()) into.merge(entry.getKey(), entry.getValue(), Integer::sum);
        }
    }

    /**
     * Commits the open transaction, if it holds any blocks, and starts a new one
     * under the same label; it counts as one more undoable step of this request.
     */
    private void commitBatch() {
        ActiveBuild session = active;
        // An empty transaction is not committed. That way an undo or redo with nothing new built
        // adds no empty step to history.
        if (session != null && session.transaction.getSnapshotCount() > 0) {
            session.history.commit(session.transaction);
            session.transaction = session.history.begin(session.label);
            // Each committed transaction counts as one step this request may undo.
            session.undoableSteps++;
        }
    }

    // ─── history ─────────────────────────────────────────────────────────

    @Override
    public synchronized UndoHistory.Counts undo(int count) {
        commitBatch();
        ClientLevel level = requireLevel();
        List<CommandBuilder.BlockEdit> edits = new ArrayList<>();
        // Undo in the history is driven with recordBlock. Each restored block becomes a command,
        // and the history keeps the block's current state for redo.
        UndoHistory.Counts counts = historyFor(level).undo(count, (position, block) -> recordBlock(level, position, block, edits));
        // Undone transactions are removed from what this request may undo, never below zero.
        if (active != null) active.undoableSteps = Math.max(0, active.undoableSteps - counts.undone());
        sendCommands(edits);
        return counts;
    }

    @Override
    public synchronized UndoHistory.Counts undoOpenBuild(int count) {
        if (active == null) throw new BuildException("No build is running.");
        commitBatch();
        // Undo reaches no further back than what this request built.
        if (active.undoableSteps == 0) {
            throw new BuildException("Nothing built in this request can be undone yet. While a zone is selected you "
                    + "can only undo what you built in this request.");
        }
        ClientLevel level = active.level;
        List<CommandBuilder.BlockEdit> edits = new ArrayList<>();
        // The step count is capped at the transactions this request committed. Undo cannot reach
        // history from earlier requests.
        UndoHistory.Counts counts = historyFor(level).undo(Math.min(count, active.undoableSteps),
                (position, block) -> recordBlock(level, position, block, edits));
        active.undoableSteps = Math.max(0, active.undoableSteps - counts.undone());
        sendCommands(edits);
        return counts;
    }

    synchronized UndoHistory.Counts redo(int count) {
        commitBatch();
        ClientLevel level = requireLevel();
        List<CommandBuilder.BlockEdit> edits = new ArrayList<>();
        UndoHistory.Counts counts = historyFor(level).redo(count, (position, block) -> recordBlock(level, position, block, edits));
        sendCommands(edits);
        return counts;
    }

    /**
     * The recorder for {@link UndoHistory} restores: queues the replacement of one
     * block as an edit and returns what is there now.
     */
    private static BlockData recordBlock(ClientLevel level, long packedPosition, BlockData replacement, List<CommandBuilder.BlockEdit> edits) {
        BlockPos position = BlockPos.of(packedPosition);
        // What is currently there is kept as the state only, with no NBT. Redoing this restore
        // therefore brings back no block-entity data.
        BlockData previous = new BlockData(level.getBlockState(position), null);
        edits.add(new CommandBuilder.BlockEdit(position.getX(), position.getY(), position.getZ(),
                BlockStates.serialize(replacement.state()),
                replacement.nbt() == null ? null : replacement.nbt().toString()));
        return previous;
    }

    /** Sends the queued block edits to the server. */
    private void sendCommands(List<CommandBuilder.BlockEdit> edits) {
        if (edits.isEmpty()) return;
        requirePermission();
        try {
            ChatCommandRunner.CommandResult result =
                    commands.execute(CommandBuilder.toCommands(edits), isGamemaster(), true, false);
            // A denial here is cached as DENIED just as it is in sendPending. Other problem
            // outcomes are not reported.
            if (result.countOf(CommandFeedback.Outcome.NO_PERMISSION) > 0) {
                permission = PermissionState.DENIED;
                throw new BuildException(Messages.translate("multiplayer.noRights"));
            }
            Thread.sleep(150L);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new BuildException("Interrupted.");
        }
    }

    @Override
    public synchronized List<UndoHistory.TransactionSummary> getHistory() {
        return historyFor(requireLevel()).listTransactions();
    }

    @Override
    public synchronized List<UndoHistory.TransactionStats> getRecentBounds(int depth) {
        // Each packed position is unpacked to x, y, z for the history's bounds computation.
        return historyFor(requireLevel()).computeBounds(depth, position -> {
            BlockPos blockPos = BlockPos.of(position);
            return new int[]{blockPos.getX(), blockPos.getY(), blockPos.getZ()};
        });
    }

    // ─── run_command ─────────────────────────────────────────────────────

    @Override
    public String runCommand(String raw) {
        String command = ChatText.stripSlash(raw);
        if (command.isEmpty()) throw new BuildException("The command is empty.");
        try {
            // No pre-filter: the server's own parser decides.
            ChatCommandRunner.CommandResult result = commands.execute(List.of(command), isGamemaster(), false, true);
            if (result.countOf(CommandFeedback.Outcome.NO_PERMISSION) > 0) {
                throw new BuildException("The server does not let this player run that command "
                        + "(unknown command, or no permission).");
            }
            String echoed = String.join("\n", result.messages()).strip();
            String note = CommandFeedback.truncate(echoed);
            // An empty reply gets the generic text that WandToolImpl.runScript recognises and
            // drops.
            return note.isEmpty() ? "Command ran (result 0)." : note;
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new BuildException("Interrupted.");
        }
    }
}
