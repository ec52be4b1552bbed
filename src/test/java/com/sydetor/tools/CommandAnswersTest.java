package com.sydetor.tools;

import static com.sydetor.tools.CommandFeedback.Outcome.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class CommandAnswersTest {
    private final Minecraft mc = new Minecraft();
    private Host host;

    @BeforeEach
    void boot() {
        host = Host.start(false);
        host.join(mc);
    }

    @AfterEach
    void stop() {
        host.leave(mc);
        host.stop();
    }

    /** Sends the commands as chat command packets and takes the first {@code count} system messages back. */
    private List<Component> answers(int count, String... commands) throws InterruptedException {
        ClientPacketListener connection = host.connection();
        for (String command : commands) {
            connection.send(new ServerboundChatCommandPacket(command));
        }
        List<Component> messages = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 5000;
        while (messages.size() < count && System.currentTimeMillis() < deadline) {
            ClientPacketListener.Message message = connection.pollMessage();
            if (message == null) {
                Thread.sleep(10);
            } else {
                messages.add(message.message());
            }
        }
        return messages;
    }

    private static List<CommandFeedback.Outcome> outcomes(List<Component> messages) {
        return messages.stream().map(CommandAnswersTest::outcome).toList();
    }

    /** The outcome of the message's first translation key, found the way the build walks components. */
    private static CommandFeedback.Outcome outcome(Component message) {
        if (message.getContents() instanceof TranslatableContents translatable) {
            return CommandFeedback.classify(translatable.getKey());
        }
        return message.getSiblings().isEmpty() ? OTHER : outcome(message.getSiblings().get(0));
    }

    @Test
    void chatCommandsAnswerWithTheKeysTheBuildClassifies() throws InterruptedException {
        String marker = CommandFeedback.syncMarker("t1");
        List<Component> messages = answers(12, "/setblock ~ ~ ~ minecraft:stone", "setblock 0 -60 0 stone",
                "setblock ~ 2000 ~ minecraft:air", "setblock 3000 -60 3000 minecraft:stone",
                "fill 0 -59 0 40 -40 40 minecraft:stone", "setblock ~ ~ ~ minecraft:foo", "say hi",
                "fill ~1 ~ ~ ~2 ~1 ~ minecraft:chest{Lock:\"a b\"}", "fill 1 -60 0 2 -59 0 chest keep",
                "tellraw @s {\"text\":\"" + marker + "\"}");
        assertEquals(List.of(DONE, UNCHANGED, OUTSIDE_WORLD, NOT_LOADED, TOO_BIG, BAD_BLOCK, CONTEXT,
                NO_PERMISSION, CONTEXT, DONE, UNCHANGED, OTHER), outcomes(messages));
        assertEquals("setblock ~ ~ ~ minecraft:foo<--[HERE]", messages.get(6).getString());
        assertTrue(CommandFeedback.containsSyncMarker(messages.get(11).getString(), "t1"));

        // A player who is not an operator may run none of the three.
        host.serverPlayer().setOperator(false);
        assertEquals(List.of(NO_PERMISSION, CONTEXT), outcomes(answers(2, "setblock ~ ~ ~ minecraft:stone")));
    }
}
