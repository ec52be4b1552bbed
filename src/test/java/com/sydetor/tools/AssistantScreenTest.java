/*
 * Drives AssistantScreen with key and character events on a client joined to a local host,
 * checking the prompt text, the tab and the drawn texts after each step. installPlatform installs
 * the Fabric platform at most once per JVM, whichever test class boots first. key sends one
 * KeyEvent; frame draws one frame into a GuiGraphicsExtractor and returns the texts it recorded.
 * The host is stopped in a finally block, so a failed assertion still shuts it down.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sydetor.platform.fabric.FabricPlatform;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import standin.Host;

class AssistantScreenTest {
    /** The stand-in KeyEvent's Ctrl modifier bit. */
    static final int CTRL = 2;

    @TempDir
    static Path config;

    @BeforeAll
    static void boot() {
        installPlatform(config);
    }

    /** The Fabric platform over the given config directory, unless a platform is already installed. */
    static void installPlatform(Path config) {
        // The holder is global, so a platform already installed by another test class is kept
        // rather than replaced.
        if (!LoaderPlatformHolder.isInstalled()) {
            FabricLoaderImpl.INSTANCE = new FabricLoaderImpl(config, Map.of());
            LoaderPlatformHolder.install(new FabricPlatform());
        }
    }

    @Test
    void keysRecallTypeCompleteSwitchTabsFillFromATemplateAndKeepTheDraft() {
        Host host = Host.start(true);
        try {
            Minecraft mc = new Minecraft();
            host.join(mc);
            Assistant.getSettingsStore().update(v -> v.withReduceMotion(true));
            // The entry that key 82 then recalls into the prompt.
            Assistant.getPromptHistory().add("a red barn");
            ClientSetup.openAssistant(mc);
            AssistantScreen screen = (AssistantScreen) mc.gui.screen();
            // The screen opens on the CREATE tab.
            assertSame(Tab.CREATE, screen.getTab());

            key(screen, 82, 0);
            assertEquals("a red barn", screen.getPromptText());
            key(screen, 42, CTRL);
            key(screen, 42, CTRL);
            key(screen, 42, CTRL);

            // Characters go in one by one, as typing would send them.
            for (char c : "/und".toCharArray()) {
                screen.charTyped(new CharacterEvent(c));
            }
            // The first suggestion for "/und" is the command whose usage the frame must show and
            // whose name completion must insert.
            CommandRegistry.CommandSpec undo = Assistant.getCommands().suggest("/und").get(0);
            assertTrue(frame(screen).contains(undo.usage()));
            key(screen, 43, 0);
            // Completion leaves the full name with a trailing space, ready for arguments.
            assertEquals("/" + undo.name() + " ", screen.getPromptText());

            key(screen, 31, CTRL);
            assertSame(Tab.TEMPLATES, screen.getTab());
            String filter = TemplateCatalog.all().get(0).getTitle();
            mc.keyboardHandler.setClipboard(filter);
            // The clipboard is set first, so this paste puts the first template's title into the
            // TEMPLATES filter.
            key(screen, 25, CTRL);
            assertTrue(frame(screen).contains(filter));
            // The prompt of the first template matching the filter is the one key 40 should
            // choose.
            String chosen = TemplateCatalog.search(filter).get(0).getPrompt();
            key(screen, 40, 0);
            assertSame(Tab.CREATE, screen.getTab());
            // Choosing a template switches back to CREATE with its prompt as the text.
            assertEquals(chosen, screen.getPromptText());

            key(screen, 41, 0);
            // A frame is drawn after key 41, and only then is the screen found closed.
            frame(screen);
            assertNull(mc.gui.screen());
            ClientSetup.openAssistant(mc);
            // Reopening shows the same prompt text, so the draft outlives closing the screen.
            assertEquals(chosen, ((AssistantScreen) mc.gui.screen()).getPromptText());
        } finally {
            host.stop();
        }
    }

    static void key(AssistantScreen screen, int code, int modifiers) {
        screen.keyPressed(new KeyEvent(code, modifiers));
    }

    /** Draws one frame and returns the texts it drew. */
    static List<String> frame(AssistantScreen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Background first, then the rest, so the recorded texts follow draw order.
        screen.extractBackground(graphics, 0, 0, 0f);
        screen.extractRenderState(graphics, 0, 0, 0f);
        return graphics.recordedTexts().stream().map(GuiGraphicsExtractor.RecordedText::text).toList();
    }
}
