/*
 * Drives AgentSession end to end against a booted game, the CLI found on PATH and the tool server,
 * checking the chat rows, replies and world blocks each run leaves. boot locates the CLI, runs its
 * login once and starts the game, which the static field then shares across all tests until quit.
 * The session helper runs commands on the caller's thread, so a chat command's reply is the last
 * chat row right after submit. Prompt runs finish later and are awaited through the chat's result
 * sequence number. In these tests each line of a prompt comes back as assistant text or, for fill
 * lines, as a tool call.
 */
package com.sydetor.tools;

import static com.sydetor.tools.ChatSession.Role.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import com.sydetor.tools.ChatSession.MessageView;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Prompts, chat commands and the HUD pill through AgentSession, the real CLI lookup, the `claude` stand-in and the tool server. */
class AgentRunTest {
    /**
     * A fresh chat and settings store for each test, since JUnit makes a new instance per test
     * method.
     */
    private final ChatSession chat = new ChatSession();
    private final SettingsStore settings = SettingsStore.defaults();
    /**
     * Booted once for the whole class and shared; tests keep to their own z squares so their
     * blocks do not collide.
     */
    private static Launcher game;
    @TempDir
    Path workDir;

    /** A prompt line that fills the 5 x 5 square at height -55 from (0, z) with stone. */
    private static String fill(int z) {
        // Covers x 0..4 and z..z+4, i.e. 25 blocks; the tests use z = 0, 10, 30, 40 and 50, and a
        // setblock at z = 20, so no two runs touch the same blocks.
        return "fill {\"min\":{\"x\":0,\"y\":-55,\"z\":" + z + "},\"max\":{\"x\":4,\"y\":-55,\"z\":" + (z + 4)
                + "},\"block\":\"minecraft:stone\"}";
    }

    @BeforeAll
    static void boot() throws Exception {
        // The program finds the CLI on PATH; the test command puts stubs/bin first there, as the start command does.
        assertEquals(Optional.of(ClaudeStandIn.PROGRAM), ClaudeCli.locate(ClaudeCli.candidatePaths()), "stubs/bin first on PATH");
        // The login runs once before the game starts, so every later prompt finds the CLI already
        // signed in.
        ClaudeStandIn.run("stand-in-code-0123456789abcdef\n", "auth", "login", "--claudeai");
        game = Game.boot("fabric", false);
    }

    @AfterAll
    static void quit() {
        game.run("quit");
    }

    private static BlockState at(int x, int y, int z) {
        // Reads straight from the hosted server's overworld, so assertions see what the tools
        // actually placed.
        return game.host().server().overworld().getBlockState(new BlockPos(x, y, z));
    }

    /** Wired as Assistant.getSession wires it, with the given chat and tool server link; commands run on the test's thread. */
    private AgentSession session(ChatSession chat, Supplier<Link> link) {
        // Runnable::run as the executor makes commands run synchronously inside submit, which
        // reply relies on.
        return new AgentSession(CommandRegistry.defaults(), CliPromptRunner.withListener(info -> { }),
                new SoloWorldGateway(), chat, link, settings, workDir, Runnable::run);
    }

    private static MessageView runPrompt(AgentSession session, ChatSession chat, String prompt) throws Exception {
        // The sequence is read before submitting, so a result from an earlier run cannot end the
        // wait; the last row is then this run's RESULT.
        long seq = chat.getResultSeq();
        session.submit(prompt);
        ClaudeStandIn.await(() -> chat.getResultSeq() > seq);
        return chat.getMessages().getLast();
    }

    @Test
    void aPromptCallsItsToolsOnTheToolServerAndEndsWithTheChangedBlockCount() throws Exception {
        // Uses the game's own chat and session, which may already hold rows from other tests,
        // hence only the last five rows are checked.
        ChatSession chat = Assistant.getChatSink();
        MessageView result = runPrompt(Assistant.getSession(), chat,
                "Building a stone platform.\n" + fill(0) + "\n" + fill(40).replace("minecraft:stone", "nonsense"));
        // The game's own session: the last run's rows.
        List<MessageView> rows = chat.getMessages().subList(chat.getMessages().size() - 5, chat.getMessages().size());
        // One USER row, one ASSISTANT row for the text line, one TOOL row per fill line and a
        // closing RESULT row.
        assertEquals(List.of(USER, ASSISTANT, TOOL, TOOL, RESULT), rows.stream().map(MessageView::role).toList());
        MessageView fill = rows.get(2);
        assertEquals(List.of("Building a stone platform.", "mcp__sydetor__fill"), List.of(rows.get(1).text(), fill.text()));
        // The second fill names an unknown block and fails with the name in its result, yet the
        // run's result is still ok and counts only the first fill's 25 blocks.
        assertTrue(fill.ok() && !fill.streaming() && !rows.get(3).ok() && rows.get(3).result().contains("nonsense"));
        assertEquals(Messages.translatePlural("count.blocks", 25), ToolNames.describeChangedBlocks(fill.result()));
        assertTrue(result.ok() && result.changed() == 25);
        // assertSame holds because the world keeps the same block state instance that parseState
        // returns.
        assertSame(BlockStates.parseState("minecraft:stone"), at(2, -55, 2));
    }

    @Test
    void eachChatCommandAnswersFromTheSessionsState() throws Exception {
        // Links to the live tool server, or null when it has no endpoint.
        AgentSession session = session(chat, () -> ToolServer.endpoint().orElse(null));
        List<String> usage = CommandRegistry.defaults().commands().stream().map(CommandRegistry.CommandSpec::usage).toList();
        // The help reply has one line more than there are command usages.
        assertEquals(1 + usage.size(), reply(session, "/help").lines().count());
        assertEquals(Replies.unknownCommand("/frobnicate x"), reply(session, "/frobnicate x"));
        assertEquals(Replies.nothingToStop(), reply(session, "/stop"));
        assertEquals(Replies.limitSet(12_500), reply(session, "/limit 12 500"));
        // usage.get(6) is the /limit entry in the defaults order; 0 is out of range, so the reply
        // joins the bad-usage text with the range up to 100000.
        assertEquals(Replies.badUsage(usage.get(6)) + " " + Replies.limitRange(100_000), reply(session, "/limit 0"));
        assertEquals(Replies.unknownModel(), reply(session, "/model opus"));
        assertEquals(Replies.modelSet("claude-sonnet-5-5"), reply(session, "/model Sonnet 5.5"));
        assertEquals(Replies.detailSet(DetailLevel.RAPIDE), reply(session, "/detail fast"));
        // Switching the language changes the text of later replies, checked here through /stop in
        // French and then in English.
        reply(session, "/lang fr");
        assertEquals("Rien n'est en cours.", reply(session, "/stop"));
        String english = reply(session, "/lang en");
        assertEquals(Replies.languageSet(LanguageChoice.ENGLISH), english);
        assertEquals("Nothing is running.", reply(session, "/stop"));
        assertEquals(Messages.translate("zone.none"), reply(session, "/zone"));
        assertEquals(UpdateMessages.unavailableText(), reply(session, "/update"));
        // The settings changed by /limit and /detail persist in the store the session was given.
        assertEquals(List.of(12_500, DetailLevel.RAPIDE), List.of(settings.getLimit(), settings.getDetail()));

        assertTrue(runPrompt(session, chat, fill(10)).ok());
        String history = reply(session, "/history");
        // The history shows the prompt cut to its first 59 characters plus an ellipsis.
        assertTrue(history.contains(fill(10).substring(0, 59) + "…"), history);
        assertEquals(Replies.undone(new UndoHistory.Counts(1, 25)), reply(session, "/undo"));
        assertTrue(at(2, -55, 12).isAir(), "undone");
        // Asking for 3 redo steps redoes only the single step that exists: 1 build of 25 blocks.
        assertEquals(Replies.redone(new UndoHistory.Counts(1, 25)), reply(session, "/redo 3"));
        // The game's own feedback comes back as the answer.
        assertTrue(reply(session, "/run setblock 0 -55 20 minecraft:stone").contains("0, -55, 20"));
        assertFalse(at(0, -55, 20).isAir());
        assertEquals(Replies.cleared(), reply(session, "/clear"));
        // After /clear only the clear reply itself remains in the chat.
        assertEquals(1, chat.getMessages().size());
    }

    @Test
    void aPromptWhoseSetupFailsAfterTheBuildOpenedEndsAsFailedAndFreesTheSession() {
        // The extra last argument throws when the session calls it; the run must still end FAILED
        // and leave the session free for the next submit.
        AgentSession session = new AgentSession(CommandRegistry.defaults(), CliPromptRunner.withListener(info -> { }),
                new SoloWorldGateway(), chat, () -> ToolServer.endpoint().orElse(null), settings, workDir, Runnable::run,
                () -> { throw new IllegalStateException("no seed"); });
        session.submit("build a hut");
        assertTrue(chat.getResult().outcome() == RunOutcome.FAILED && !session.isBusy());
    }

    @Test
    void stopEndsARunningPromptAndItsProgram() throws Exception {
        // A tool server that never answers keeps the run going until /stop.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Link link = new Link(URI.create("http://127.0.0.1:" + silent.getLocalPort() + "/mcp"), "token");
            AgentSession session = session(chat, () -> link);
            session.submit(fill(30));
            // Waits for the TOOL row so /stop arrives while a tool is running.
            ClaudeStandIn.await(() -> chat.getMessages().getLast().role() == TOOL);
            assertTrue(session.isBusy());
            session.submit("/stop");
            assertTrue(chat.getResult().outcome() == RunOutcome.CANCELLED && !session.isBusy());
            // Passes only once no child process of the test JVM is alive, showing /stop also ended
            // the CLI process.
            ClaudeStandIn.await(() -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        }
    }

    @Test
    void theHudPillShowsTheRunningToolAndItsTimeWhileTheScreenIsClosed() throws Exception {
        // A tool server that never answers keeps the tool running; the game's own session feeds the pill.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Link link = new Link(URI.create("http://127.0.0.1:" + silent.getLocalPort() + "/mcp"), "token");
            // The pill reads the game's own chat session, so this session writes into that one
            // instead of the test's chat.
            ChatSession gameChat = Assistant.getChatSink();
            AgentSession session = session(gameChat, () -> link);
            session.submit(fill(50));
            ClaudeStandIn.await(() -> gameChat.getMessages().getLast().role() == TOOL);
            // Waiting over a second lets the pill's timer read at least 0:01, which the pattern
            // 0:0[1-9] requires.
            game.run("wait 1.1");
            assertTrue(frame().stream().anyMatch(text -> text.matches(".* Filling a volume…  ·  0:0[1-9].*")), frame().toString());
            session.submit("/stop");
            // Gives the game a second to redraw before checking that the pill is gone.
            game.run("wait 1");
            assertTrue(frame().stream().noneMatch(text -> text.contains("Filling a volume")), frame().toString());
        }
    }

    /** The texts of the game's last frame, as the launcher's {@code screen} line prints them. */
    private static List<String> frame() {
        // The printed list only grows, so the texts after its old size are exactly this screen
        // line's output.
        int from = game.printed().size();
        game.run("screen");
        return game.printed().subList(from, game.printed().size());
    }

    /**
     * The session runs commands synchronously, so the reply is already the last chat row when
     * submit returns.
     */
    private String reply(AgentSession session, String command) {
        session.submit(command);
        return chat.getMessages().getLast().text();
    }
}
