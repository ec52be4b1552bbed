package com.sydetor.tools;

import java.util.List;
import java.util.Optional;

/**
 * The {@link BuildBackend} of the game-long {@link AgentSession}: it holds no world, each call goes to the world
 * access of the tool server running at that moment ({@link ToolServer#editor()}).
 */
final class SoloWorldGateway implements BuildBackend {

    /** The running tool server's world access; empty when no world runs one. */
    private static Optional<BuildBackend> running() {
        // Looked up on every call, so a world started or stopped between calls is picked up
        // without rewiring the session.
        return Optional.ofNullable(ToolServer.editor());
    }

    /** The running tool server's world access, or a refusal when no world runs one. */
    private static BuildBackend required() {
        // Used by calls that change the world or run scripts: with no world they fail with the
        // no-world reply instead of doing nothing.
        return running().orElseThrow(() -> new BuildException(Replies.noWorld()));
    }

    @Override
    public UndoHistory.Counts undo(int steps) {
        return required().undo(steps);
    }

    @Override
    public UndoHistory.Counts redo(int steps) {
        return required().redo(steps);
    }

    @Override
    public List<UndoHistory.TransactionSummary> getHistory() {
        // Reads and teardown never fail without a world: empty history here, 0 blocks from
        // endBuild, no zone, not connected.
        return running().map(BuildBackend::getHistory).orElse(List.of());
    }

    @Override
    public String runScript(String source) throws Exception {
        return required().runScript(source);
    }

    @Override
    public void startBuild(String runTitle, int limit) {
        required().startBuild(runTitle, limit);
    }

    @Override
    public int endBuild() {
        return running().map(BuildBackend::endBuild).orElse(0);
    }

    @Override
    public Optional<BuildZone> getZone() {
        return running().flatMap(BuildBackend::getZone);
    }

    @Override
    public void clearZone() {
        running().ifPresent(BuildBackend::clearZone);
    }

    @Override
    public String getWandHelp() {
        // Text answers fall back to the no-world reply instead of throwing.
        return running().map(BuildBackend::getWandHelp).orElseGet(Replies::noWorld);
    }

    @Override
    public void stopAnimation() {
        running().ifPresent(BuildBackend::stopAnimation);
    }

    @Override
    public boolean isConnected() {
        return running().map(BuildBackend::isConnected).orElse(false);
    }

    @Override
    public String markCorner(int corner) {
        return running().map(editor -> editor.markCorner(corner)).orElseGet(Replies::noWorld);
    }
}
