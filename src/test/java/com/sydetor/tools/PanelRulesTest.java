package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

class PanelRulesTest {
    @TempDir
    static Path config;

    private final List<UiCanvas.ClickRegion> clicks = new ArrayList<>();

    @BeforeAll
    static void boot() {
        AssistantScreenTest.installPlatform(config);
        // A Minecraft instance must exist before canvas() reads Minecraft.getInstance().
        new Minecraft();
    }

    @Test
    void theTranscriptFollowsNewRowsOnlyAsItStepsAndStopsFollowingWhenScrolledUp() {
        // Worked numbers: content 100 and view 40 give a bottom offset of 60. A size change alone
        // does not move the offset; the next step follows to 110. Scrolling up 28 gives 82 and
        // stops following, so growing to 200 leaves it at 82. Scrolling 1000 past the end resumes
        // following, so at 250 the step lands on 210.
        ScrollModel scroll = new ScrollModel(true);
        scroll.setSizes(100f, 40f);
        scroll.step(0.016f, true);
        assertEquals(60f, scroll.offset());
        scroll.setSizes(150f, 40f);
        assertEquals(60f, scroll.offset());
        scroll.step(0.016f, true);
        assertEquals(110f, scroll.offset());
        scroll.scrollBy(-28f);
        scroll.setSizes(200f, 40f);
        scroll.step(0.016f, true);
        assertEquals(82f, scroll.offset());
        scroll.scrollBy(1000f);
        scroll.setSizes(250f, 40f);
        scroll.step(0.016f, true);
        assertEquals(210f, scroll.offset());
    }

    @Test
    void thePromptDeletesWordsMovesBetweenLinesAndRecallsTheSavedHistoryNewestFirst() {
        TextEditor editor = new TextEditor();
        editor.loadHistory(List.of("newest", "older"));
        // \r\n is stored as \n. Deleting a word removes "tower" but keeps the line break.
        editor.insertText("a tall\r\ntower");
        editor.deleteWordBackward();
        editor.insertText("wall");
        editor.moveLineUp();
        assertEquals("a tall\nwall", editor.getText());
        // Moving up keeps column 4 from the end of "wall", which lands at index 4 of the first
        // line.
        assertEquals(4, editor.getCursor());
        editor.clear();
        // Newest first: two steps back reach "older", and two steps forward return to the empty
        // draft.
        editor.historyPrevious();
        editor.historyPrevious();
        assertEquals("older", editor.getText());
        editor.historyNext();
        editor.historyNext();
        assertEquals("", editor.getText());
    }

    @Test
    void inOneColumnTheDownKeyStepsOneCardAndEnterFillsThatCardsPrompt() {
        List<String> filled = new ArrayList<>();
        TemplateMenu menu = new TemplateMenu(host(filled, new ArrayList<>()));
        // At width 300, code 81 moves the selection from the first card to the second, and
        // applying the selection fills that card's prompt.
        menu.render(canvas(), 0f, 0f, 300f, 250f, 1f);
        assertTrue(menu.handleKey(81));
        assertTrue(menu.applySelection());
        assertEquals(List.of(TemplateCatalog.all().get(1).getPrompt()), filled);
    }

    @Test
    void aHistoryPromptRowScrolledOutOfThePanelTakesNoClick() {
        List<String> sent = new ArrayList<>();
        HistoryPanel panel = new HistoryPanel(host(new ArrayList<>(), sent));
        // The history is global Assistant state, so other tests in this JVM see these entries.
        Assistant.getPromptHistory().add("a barn");
        Assistant.getPromptHistory().add("a hut");
        // The first prompt row lies at 76..98, inside the 90 high panel; the second, at 100..122, below it.
        panel.render(canvas(), 0f, 0f, 300f, 90f, 1f);
        for (float y : new float[] {80f, 110f}) {
            clicks.stream().filter(r -> r.contains(150f, y)).findFirst().ifPresent(r -> r.action().run());
        }
        // The row at y 80 is "a hut", the newest entry. The click at 110 falls outside the panel
        // and runs nothing.
        assertEquals(List.of("a hut"), sent);
    }

    @Test
    void aSettingsToggleIsSavedAndTheKeyButtonCapturesAssignsUnbindsAndResetsTheOpenKey() throws Exception {
        SettingsTab settings = new SettingsTab();
        boolean sounds = Assistant.getSettingsStore().getSettings().sounds();
        // A tall canvas, so every setting is drawn and registers its click region.
        settings.render(canvas(), 0f, 0f, 500f, 2000f, 1f);
        click("settings:sounds");
        assertEquals(!sounds, Assistant.getSettingsStore().getSettings().sounds());
        Path file = LoaderPlatformHolder.get().getConfigDir().resolve("sydetor.json");
        // The toggle is written to sydetor.json in the config directory right away.
        assertTrue(Files.readString(file).contains("\"sounds\": " + !sounds));

        click("settings:key");
        assertTrue(settings.capturesKeys() && settings.capturesChars());
        // While capturing, the next key, code 13, becomes the open key and shows as "J"; capturing
        // then ends.
        settings.handleKeyEvent(new KeyEvent(13, 0));
        assertFalse(settings.capturesKeys());
        assertEquals("J", KeyBindings.keyName());
        // With Ctrl, code 40 unbinds the open key, and code 5 brings back a binding shown as "K".
        settings.handleKeyEvent(new KeyEvent(40, AssistantScreenTest.CTRL));
        assertFalse(KeyBindings.isBound());
        settings.handleKeyEvent(new KeyEvent(5, AssistantScreenTest.CTRL));
        assertEquals("K", KeyBindings.keyName());
    }

    /** A panel host with no filter that adds what is filled in and what is sent to the given lists. */
    private static PanelHost host(List<String> filled, List<String> sent) {
        return new PanelHost() {
            public void fillPrompt(String text) { filled.add(text); }
            public void submit(String text) { sent.add(text); }
            public void showTab(Tab tab) { }
            public String getFilter() { return ""; }
        };
    }

    private UiCanvas canvas() {
        // Drops regions from the previous render, so clicks only reach controls of the latest one.
        clicks.clear();
        return new UiCanvas(new GuiGraphicsExtractor(), Minecraft.getInstance().font, -1, -1, 0f, 0L,
                new UiCanvas.Animator(), clicks, new ArrayList<>());
    }

    /** Runs the click region under the centre of the control drawn under that id. */
    private void click(String id) {
        // b holds x, y, width and height. orElseThrow fails the test when no region covers the
        // centre.
        float[] b = UiCanvas.boundsOf(id);
        clicks.stream().filter(r -> r.contains(b[0] + b[2] / 2, b[1] + b[3] / 2)).findFirst().orElseThrow().action().run();
    }
}
