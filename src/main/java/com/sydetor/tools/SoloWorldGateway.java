package com.sydetor.tools;

import java.util.List;
import java.util.Optional;

/**
 * The {@link BuildBackend} of the game-long {@link AgentSession}: it holds no world, each call goes to the world
 * access of the tool server running at that moment ({@link ToolServer#editor()}).
 */
final class SoloWorldGateway implements BuildBackend {

    /** The running tool server's world access, or a refusal when no world runs one. */
    private static BuildBackend required() {
        BuildBackend editor = ToolServer.editor();
        if (editor == null) {
            throw new BuildException(Messages.translate("msg.noSoloWorld"));
        }
        return editor;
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
        BuildBackend editor = ToolServer.editor();
        return editor == null ? List.of() : editor.getHistory();
    }

    @Override
    public String runScript(String source) throws Exception {
        return required().runScript(source);
    }

    @Override
    public void saveZone(String runTitle, int limit) {
        required().saveZone(runTitle, limit);
    }

    @Override
    public int getBlockCount() {
        BuildBackend editor = ToolServer.editor();
        return editor == null ? 0 : editor.getBlockCount();
    }

    @Override
    public Optional<BuildZone> getZone() {
        BuildBackend editor = ToolServer.editor();
        return editor == null ? Optional.empty() : editor.getZone();
    }

    @Override
    public void reset() {
        BuildBackend editor = ToolServer.editor();
        if (editor != null) {
            editor.reset();
        }
    }

    @Override
    public String getStatus() {
        BuildBackend editor = ToolServer.editor();
        return editor == null ? Messages.translate("msg.noSoloWorld") : editor.getStatus();
    }

    @Override
    public void save() {
        BuildBackend editor = ToolServer.editor();
        if (editor != null) {
            editor.save();
        }
    }

    @Override
    public boolean isConnected() {
        BuildBackend editor = ToolServer.editor();
        return editor != null && editor.isConnected();
    }

    @Override
    public String getLabel(int pole) {
        BuildBackend editor = ToolServer.editor();
        return editor == null ? Messages.translate("msg.noSoloWorld") : editor.getLabel(pole);
    }
}
