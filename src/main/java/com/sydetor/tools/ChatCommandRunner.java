package com.sydetor.tools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;

/**
 * Sends commands to the server as chat command packets, paced by the
 * server's per-tick budget. The chat answers that arrive meanwhile are
 * recognised by their translation keys and counted by category, until a
 * tellraw marker sent behind the batch comes back.
 */
final class ChatCommandRunner {

    /** The outcome of one batch, as counts of recognised categories. */
    record CommandResult(int sent, Map<CommandFeedback.Outcome, Integer> counts,
                         List<String> messages, boolean completed) {
        /**
         * A category that was never seen counts as zero, never as missing.
         */
        int countOf(CommandFeedback.Outcome category) {
            return counts.getOrDefault(category, 0);
        }
    }

    private static final ChatCommandRunner INSTANCE = new ChatCommandRunner();

    /**
     * One server tick at twenty ticks per second, in nanoseconds.
     */
    private static final long TICK_NANOS = 50_000_000L;

    /**
     * Seeded from the clock's low 24 bits so tokens differ between sessions; each batch takes the
     * next value as its hex token.
     */
    private final AtomicLong idCounter = new AtomicLong(System.nanoTime() & 0xFF_FFFFL);
    private final Object lock = new Object();
    private volatile PendingCommand pending;
    /**
     * Null until the first marker wait on this connection ends; then it holds whether a tellraw
     * marker came back. Reset for each new connection by {@link #resetMarkerSupport()}.
     */
    private volatile Boolean tellrawSupported;
    /**
     * Guarded by the synchronized start method.
     */
    private boolean started;

    /**
     * One batch in flight: the marker to wait for and what is counted on the
     * way there.
     */
    static final class PendingCommand {
        final String token;
        final boolean blockOthers;
        final boolean collectMessages;
        final CountDownLatch done = new CountDownLatch(1);
        final Map<CommandFeedback.Outcome, Integer> counts = new EnumMap<>(CommandFeedback.Outcome.class);
        final List<String> messages = new ArrayList<>();

        PendingCommand(String token, boolean blockOthers, boolean collectMessages) {
            this.token = token;
            this.blockOthers = blockOthers;
            this.collectMessages = collectMessages;
        }

        /**
         * Synchronized because the chat thread counts while the sending thread may copy the map.
         */
        synchronized void countCategory(CommandFeedback.Outcome category) {
            counts.merge(category, 1, Integer::sum);
        }

        synchronized void addMessage(String message) {
            messages.add(message);
        }
    }

    private ChatCommandRunner() {
    }

    static ChatCommandRunner instance() {
        return INSTANCE;
    }

    /** A new server may answer markers where the last one did not. */
    void resetMarkerSupport() {
        tellrawSupported = null;
    }

    /** Puts the interceptor on the incoming chat. Happens exactly once. */
    synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        PlatformHolder.getPlatform().addChatListener(
            (ClientEventHub.ChatListener) (message, overlay) -> handleMessage(message));
    }

    /** @return true to show the message, false to keep it out of the chat */
    boolean handleMessage(Component message) {
        // Read once into a local, because execute clears the field in its finally block at any
        // time.
        PendingCommand current = pending;
        if (current == null) {
            return true;
        }
        String text = message.getString();
        // The marker is always hidden from the chat and releases the waiting batch.
        if (CommandFeedback.containsSyncMarker(text, current.token)) {
            current.done.countDown();
            return false;
        }
        CommandFeedback.Outcome category = classify(message);
        if (category != CommandFeedback.Outcome.OTHER) {
            current.countCategory(category);
        }
        if (current.collectMessages && containsTrackedKey(message)) {
            current.addMessage(text);
        }
        // Only recognised command answers are hidden, and only when the batch asked for it;
        // everything else still shows.
        return !current.blockOthers || category == CommandFeedback.Outcome.OTHER;
    }

    /** Whether any translation key of the message is a tracked command key. */
    static boolean containsTrackedKey(Component message) {
        for (String key : collectTranslationKeys(message)) {
            if (CommandFeedback.isCommandKey(key)) {
                return true;
            }
        }
        return false;
    }

    /** Reads the outcome off every translation key the message carries. */
    static CommandFeedback.Outcome classify(Component message) {
        // If no key is recognised, the first key decides, and a message without keys is classified
        // from null.
        String firstKey = null;
        for (String key : collectTranslationKeys(message)) {
            CommandFeedback.Outcome category = CommandFeedback.classify(key);
            if (category != CommandFeedback.Outcome.OTHER) {
                return category;
            }
            if (firstKey == null) {
                firstKey = key;
            }
        }
        return CommandFeedback.classify(firstKey);
    }

    private static List<String> collectTranslationKeys(Component message) {
        List<String> keys = new ArrayList<>();
        collectKeys(message, keys, 0);
        return keys;
    }

    private static void collectKeys(Component component, List<String> keys, int depth) {
        // Limits recursion to nine levels of siblings so a deeply nested message cannot overflow
        // the stack.
        if (depth > 8) {
            return;
        }
        if (component.getContents() instanceof TranslatableContents translatable) {
            keys.add(translatable.getKey());
        }
        for (Component sibling : component.getSiblings()) {
            collectKeys(sibling, keys, depth + 1);
        }
    }

    /**
     * Sends a batch and waits for the batch's own marker, a tellraw sent
     * behind it. Its arrival means the server has worked through everything
     * before it. If the marker never answers, later batches are sent without
     * one and only wait a fixed time.
     *
     * @param collectMessages keep the texts of messages with tracked keys
     */
    CommandResult execute(List<String> commands, boolean allowCheats, boolean blockOthers,
                          boolean collectMessages) throws InterruptedException {
        // All commands are checked before any is sent, so a bad one means nothing at all is sent.
        for (String command : commands) {
            if (!ChatText.isValid(command)) {
                throw new BuildException(
                    "A command contains a character the server does not accept "
                        + "(a section sign, a control code or a line break) or is too long: nothing was sent, "
                        + "so that the server does not disconnect the player. Write the text without colour codes or line breaks.");
            }
        }
        // Only one batch runs at a time, since the chat hook tracks a single pending batch.
        synchronized (lock) {
            PendingCommand current = new PendingCommand(
                Long.toHexString(idCounter.incrementAndGet()), blockOthers, collectMessages);
            pending = current;
            try {
                List<String> toSend = new ArrayList<>(commands);
                // One marker is enough: it sits behind the whole batch and its
                // answer tells that everything before it has been run through.
                boolean markerSupported = !Boolean.FALSE.equals(tellrawSupported);
                if (markerSupported) {
                    toSend.add("tellraw @s {\"text\":\"" + CommandFeedback.syncMarker(current.token) + "\"}");
                }
                sendPaced(toSend, allowCheats);
                if (markerSupported) {
                    long ticks = ActionBudget.ticksFor(commands.size(), allowCheats);
                    // Waits at least 6 seconds; for example 20 ticks of budget gives 8 + 10 = 18
                    // seconds.
                    boolean answered = current.done.await(Math.max(6, 8 + ticks / 2), TimeUnit.SECONDS);
                    // Only the first answer decides support; a later timeout does not turn the
                    // marker off.
                    if (tellrawSupported == null) {
                        tellrawSupported = answered;
                    }
                    if (answered) {
                        // Short pause for answers that arrive just behind the marker.
                        Thread.sleep(60L);
                    } else {
                        return new CommandResult(commands.size(), copyCounts(current), copyMessages(current), false);
                    }
                } else {
                    // Without a marker there is no sign of completion, so a fixed pause stands in
                    // and the result is marked incomplete.
                    Thread.sleep(1500L);
                }
                return new CommandResult(commands.size(), copyCounts(current), copyMessages(current), markerSupported);
            } finally {
                // Cleared even on an exception so that later chat is no longer counted or hidden.
                pending = null;
            }
        }
    }

    private static Map<CommandFeedback.Outcome, Integer> copyCounts(PendingCommand current) {
        synchronized (current) {
            // Copied under the batch's lock so the result does not change as late answers arrive.
            return new EnumMap<>(current.counts.isEmpty() ? new EnumMap<>(CommandFeedback.Outcome.class) : current.counts);
        }
    }

    private static List<String> copyMessages(PendingCommand current) {
        synchronized (current) {
            return List.copyOf(current.messages);
        }
    }

    /**
     * Spends the server's per-tick command budget on the way out and paces
     * the rest.
     */
    private void sendPaced(List<String> toSend, boolean allowCheats) throws InterruptedException {
        ActionBudget budget = new ActionBudget(allowCheats);
        long nextTick = System.nanoTime();
        int index = 0;
        while (index < toSend.size()) {
            // Whole ticks passed since the last release; the remainder carries over because
            // nextTick only moves by whole ticks.
            long elapsedTicks = (System.nanoTime() - nextTick) / TICK_NANOS;
            if (elapsedTicks > 0) {
                // At most 200 releases per pass, so a long stall cannot loop without bound.
                for (long i = 0, max = Math.min(elapsedTicks, 200); i < max; i++) {
                    budget.release();
                }
                nextTick += elapsedTicks * TICK_NANOS;
            }
            int burst = Math.min(budget.available(), toSend.size() - index);
            // Looked up on every pass so a closed connection stops the batch with an error instead
            // of sending further.
            ClientPacketListener connection = connection();
            for (int i = 0; i < burst; i++) {
                connection.send(new ServerboundChatCommandPacket(toSend.get(index++)));
            }
            budget.spend(burst);
            if (index < toSend.size()) {
                // Poll more slowly while the budget is empty.
                if (burst > 0) {
                    Thread.sleep(10);
                } else {
                    Thread.sleep(25);
                }
            }
        }
    }

    private static ClientPacketListener connection() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new BuildException("The connection to the server was closed. Nothing more can be sent.");
        }
        return connection;
    }
}
