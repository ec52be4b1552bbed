/*
 * Keeps the chat transcript and run state for display and serves it to readers as copies. ChatView
 * callbacks append or update MutableMessage entries, and readers get MessageView copies plus the
 * busy flag, status stamp, model name and last outcome. Every instance method is synchronized on
 * the same object, so the list and the flags change together. Each change bumps revision, so a
 * poller can compare one number to notice updates. finish also bumps resultSeq, so each completed
 * run yields a ToolOutcome with a new id. The list holds at most MAX_MESSAGES entries and drops
 * the oldest first.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

public final class ChatSession implements ChatView {

    public enum Role { USER, ASSISTANT, SYSTEM, TOOL, RESULT }

    public record MessageView(long id, Role role, String text, String result,
                              boolean streaming, boolean ok, int changed) {
    }

    public record ElapsedStamp(long startedAtMillis, String label) {

        /**
         * Elapsed time is whole seconds, truncated: a start of 1000 ms and a now of 66500 ms pass
         * 65 to formatClock. A non-empty label is joined after a middle dot.
         */
        public String format(long nowMillis) {
            String clock = TimeFormatter.formatClock((nowMillis - startedAtMillis) / 1000L);
            return label != null && !label.isEmpty() ? clock + " · " + label : clock;
        }
    }

    public record ToolOutcome(long id, RunOutcome outcome, String text) {

        public boolean isDone() {
            return outcome == RunOutcome.DONE;
        }
    }

    public record SessionSnapshot(boolean streaming, String lastToolOutput, ToolOutcome result) {
    }

    /**
     * The text is a StringBuilder so streamed deltas can be appended in place. toolUseId is set
     * only for tool calls, and showToolResult matches on it. ok starts true and result starts
     * empty until a result or outcome overwrites them.
     */
    static final class MutableMessage {

        final long id;
        final Role role;
        final String toolUseId;
        StringBuilder text;
        String result;
        boolean streaming;
        boolean ok;
        int changed;

        MutableMessage(long id, Role role, String toolUseId, String text, boolean streaming) {
            this.text = new StringBuilder();
            this.result = "";
            this.ok = true;
            this.changed = 0;
            this.id = id;
            this.role = role;
            this.toolUseId = toolUseId;
            this.text.append(text);
            this.streaming = streaming;
        }

        /**
         * Copies the builder into a String, so later appends do not show in views already handed
         * out.
         */
        MessageView view() {
            return new MessageView(id, role, text.toString(), result, streaming, ok, changed);
        }
    }

    private final List<MutableMessage> messages = new ArrayList<>();
    private boolean streaming;
    private ToolOutcome result;
    private ElapsedStamp status;
    private String answeringModel;
    /**
     * Pre-incremented in finish, so the first outcome id is 1; clear does not reset it.
     */
    private long resultSeq;
    /**
     * Bumped on every change, sometimes twice per call (for example appendMessage and then the
     * caller), so only inequality is meaningful.
     */
    private long revision;
    /**
     * Never reset, not even by clear, so message ids stay unique for the life of the session.
     */
    private long nextId;

    /**
     * Returns a fresh list of views, oldest first; the caller may keep or modify it freely.
     */
    public synchronized List<MessageView> getMessages() {
        List<MessageView> out = new ArrayList<>(messages.size());
        for (MutableMessage m : messages) {
            out.add(m.view());
        }
        return out;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    /**
     * Only a tool message still streaming counts; once showToolResult or finish closes it, this
     * returns null.
     */
    public synchronized String getLastToolOutput() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            MutableMessage m = messages.get(i);
            if (m.role == Role.TOOL && m.streaming) {
                return m.text.toString();
            }
        }
        return null;
    }

    public synchronized ToolOutcome getResult() {
        return result;
    }

    public synchronized long getResultSeq() {
        return resultSeq;
    }

    public synchronized SessionSnapshot snapshot() {
        // Java locks are reentrant, so calling getLastToolOutput here holds the same lock and all
        // three values come from one moment.
        return new SessionSnapshot(streaming, getLastToolOutput(), result);
    }

    public synchronized ElapsedStamp getStatus() {
        return status;
    }

    public synchronized long getRevision() {
        return revision;
    }

    public synchronized String getAnsweringModel() {
        // The model name is hidden whenever the session is not busy, even if a stale value remains.
        return streaming ? answeringModel : null;
    }

    @Override
    public synchronized void showPrompt(String text) {
        appendMessage(new MutableMessage(nextId++, Role.USER, null, text, false));
    }

    @Override
    public synchronized void showLine(String line) {
        appendMessage(new MutableMessage(nextId++, Role.SYSTEM, null, line, false));
    }

    @Override
    public synchronized void appendAnswer(String delta) {
        // Deltas accumulate into the trailing open assistant message; any other trailing
        // message starts a new one.
        MutableMessage open = lastOpenAssistant();
        if (open == null) {
            // A new assistant message starts empty and streaming, so following deltas join it
            // until something closes it.
            open = new MutableMessage(nextId++, Role.ASSISTANT, null, "", true);
            appendMessage(open);
        }
        open.text.append(delta);
        revision++;
    }

    @Override
    public synchronized void showAnswer(String text) {
        MutableMessage open = lastOpenAssistant();
        // With no open assistant, showAnswer creates one and closes it immediately, leaving a
        // single finished message.
        if (open == null) {
            open = new MutableMessage(nextId++, Role.ASSISTANT, null, "", true);
            appendMessage(open);
        }
        // The final answer replaces any accumulated deltas rather than appending to
        // them.
        open.text = new StringBuilder(text);
        open.streaming = false;
        revision++;
    }

    @Override
    public synchronized void showToolCall(String toolUseId, String toolName) {
        // Closing the assistant first makes the next appendAnswer start a fresh assistant message
        // after this tool entry.
        closeOpenAssistant();
        appendMessage(new MutableMessage(nextId++, Role.TOOL, toolUseId, toolName, true));
    }

    @Override
    public synchronized void showToolResult(String toolUseId, boolean ok, String result) {
        // Matches the newest tool message with that id; an unknown or null id changes nothing.
        for (int i = messages.size() - 1; i >= 0; i--) {
            MutableMessage m = messages.get(i);
            // A null id is rejected before equals, so tool calls stored with a null id are never
            // matched.
            if (m.role == Role.TOOL && toolUseId != null && toolUseId.equals(m.toolUseId)) {
                m.streaming = false;
                m.ok = ok;
                // A null result is stored as an empty string, keeping the field non-null for
                // views.
                m.result = result == null ? "" : result;
                revision++;
                return;
            }
        }
    }

    @Override
    public synchronized void setBusy(boolean busy) {
        this.streaming = busy;
        // Going idle clears the status and the model name but keeps the last result.
        if (!busy) {
            status = null;
            answeringModel = null;
        }
        revision++;
    }

    @Override
    public synchronized void showStatus(long startedAtMillis, String label) {
        // A new status clears the model name so the last run's model does not show under the new
        // stamp.
        status = new ElapsedStamp(startedAtMillis, label == null ? "" : label);
        answeringModel = null;
        revision++;
    }

    @Override
    public synchronized void showModel(String model) {
        answeringModel = model;
        revision++;
    }

    @Override
    public synchronized void finish(RunOutcome outcome, String message, int changed) {
        // Closes every message, including tool calls that never got a result and any open
        // assistant reply.
        for (MutableMessage m : messages) {
            m.streaming = false;
        }
        MutableMessage msg = new MutableMessage(nextId++, Role.RESULT, null, message, false);
        msg.ok = outcome == RunOutcome.DONE;
        // Negative counts are clamped to zero.
        msg.changed = Math.max(0, changed);
        appendMessage(msg);
        streaming = false;
        status = null;
        answeringModel = null;
        // The outcome text is the same message shown in the RESULT entry.
        result = new ToolOutcome(++resultSeq, outcome, message);
    }

    @Override
    public synchronized void clear() {
        // Only the list and the result are reset; the busy flag, status, model, resultSeq and
        // nextId keep their values.
        messages.clear();
        result = null;
        revision++;
    }

    private MutableMessage lastOpenAssistant() {
        // Only the trailing message is checked, so an open assistant message followed by any other
        // entry is not reused.
        if (!messages.isEmpty()) {
            MutableMessage last = messages.get(messages.size() - 1);
            if (last.role == Role.ASSISTANT && last.streaming) {
                return last;
            }
        }
        return null;
    }

    private void closeOpenAssistant() {
        MutableMessage open = lastOpenAssistant();
        if (open != null) {
            open.streaming = false;
        }
    }

    private void appendMessage(MutableMessage message) {
        messages.add(message);
        // Trims from the front, so the oldest messages are dropped once the cap is exceeded.
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
        revision++;
    }

    public static final int MAX_MESSAGES = 200;
}
