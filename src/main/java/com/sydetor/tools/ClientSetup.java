package com.sydetor.tools;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Wires up the client side: the keys, the HUD pills, the blur renderer, the
 * tick handler and the join and leave hooks.
 *
 * <p>The assistant itself lives in {@link Assistant}; this class owns the
 * event glue between the game and that object.
 */
public final class ClientSetup {

    private ClientSetup() {
    }

    /**
     * The category must exist before the two key mappings below, which are built from it during
     * class initialization.
     */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(SydeTorMod.identifier("main"));

    /** Opens the assistant screen. */
    public static final KeyMapping openKey = new KeyMapping(
            "key.sydetor.open", 14, CATEGORY);

    /** Push-to-talk. Listening runs while it is held. */
    public static final KeyMapping voiceKey = new KeyMapping(
            "key.sydetor.voice", 25, CATEGORY);

    /**
     * Client-side wiring: the HUD pills, the screen, the key bindings and the
     * join and leave hooks.
     */
    public static void register(ClientEventHub hub) {
        // Expose the hub to shared code and hand the tool server a supplier of
        // the live settings.
        PlatformHolder.setPlatform(hub);
        ToolServer.setSettingsSupplier(Assistant::getBuildConfig);
        hub.registerKey(openKey);
        hub.registerKey(voiceKey);

        // The client's languages, detected once.
        detectedLanguages = LocaleDetector.detectLanguages();

        // The status pill uses RunStatusPill and the update pill uses StatusPill; the ids, not the
        // class names, say which is which.
        hub.registerHud(SydeTorMod.identifier("status_pill"), new RunStatusPill());
        hub.registerHud(SydeTorMod.identifier("voice_pill"), new VoicePill());
        hub.registerHud(SydeTorMod.identifier("update_pill"), new StatusPill());

        hub.registerRenderer(GlassBlurRenderer.GlassBlurState.class, GlassBlurRenderer::new);

        hub.registerTick(ClientSetup::onClientTick);

        // Install the tool hooks once; the server is started and stopped on
        // join and leave.
        MultiplayerToolServer.installHooks();

        // Checked once at startup without the join flag; each join checks again with it set.
        Assistant.lookForClaude(false);

        hub.onJoin(mc -> {
            // Close anything left running by an earlier session first.
            Assistant.shutdown();
            Assistant.lookForClaude(true);
            Assistant.remindOfUpdate();
            MultiplayerToolServer.startIfMultiplayer(mc);
            // The joined line is only shown when startIfMultiplayer actually left the tool server
            // running.
            if (MultiplayerToolServer.isRunning()) {
                Assistant.getChatSink().showLine(
                        Messages.translate("multiplayer.joined"));
            }
        });
        hub.onDisconnect(mc -> {
            MultiplayerToolServer.stop();
            Assistant.shutdown();
        });
    }

    /** The language the chat is currently rendered in, to tell when it changes. */
    private static String lastLanguageCode;

    /** Sequence number of the last result that was handled. */
    private static long lastResultSeq;
    /** The client's languages, detected once. */
    private static List<String> detectedLanguages = List.of();

    private static void onClientTick(Minecraft mc) {
        // The chat follows the game's language.
        String code = mc.options.languageCode;
        // lastLanguageCode starts null, so the first tick always pushes the hint, and equals on
        // the non-null code never throws.
        if (!code.equals(lastLanguageCode)) {
            lastLanguageCode = code;
            Messages.setLocaleHint(code, detectedLanguages);
        }
        // Play the outcome sound once for every new result.
        long resultSeq = Assistant.getChatSink().getResultSeq();
        // Compared by inequality, not ordering, so any change in the sequence, including a reset,
        // plays the sound once.
        if (resultSeq != lastResultSeq) {
            lastResultSeq = resultSeq;
            ChatSession.ToolOutcome result = Assistant.getChatSink().getResult();
            // A new sequence number with no result plays nothing but is still taken as handled.
            if (result != null) {
                UiSounds.playOutcome(result.outcome());
            }
        }
        Assistant.maybeLookForClaude(mc.isWindowActive(),
                mc.gui.screen() instanceof AssistantScreen);
        // The open key only acts in a world with no other screen open.
        while (openKey.consumeClick()) {
            // Clicks are drained even when ignored, so a press made behind a screen does not open
            // the assistant later.
            if (mc.level != null && mc.gui.screen() == null) {
                mc.gui.setScreen(new AssistantScreen());
            }
        }
        handleVoiceKey(mc);
        Assistant.checkForUpdates(mc.level != null);
    }

    /** Whether the voice key is currently held down in a world with no screen open. */
    private static boolean voiceHeld;

    /**
     * Operates the voice key as push to talk: listening starts when it is
     * pressed and stops when it is let go, and nothing listens behind a screen
     * or outside a world.
     */
    private static void handleVoiceKey(Minecraft mc) {
        // Drain the click queue; the held state is read below.
        while (voiceKey.consumeClick()) {
        }
        // Outside a world the held state is cleared without calling endUtterance.
        if (mc.level == null) {
            Assistant.cancelVoice();
            voiceHeld = false;
            return;
        }
        // Opening a screen while the key is held counts as a release and stops listening.
        boolean down = mc.gui.screen() == null && voiceKey.isDown();
        if (down != voiceHeld) {
            voiceHeld = down;
            if (down) {
                Assistant.getVoiceSession().start();
            } else {
                Assistant.getVoiceSession().endUtterance();
            }
        }
        // This runs on every tick in a world, whether or not the held state changed.
        Assistant.tickVoice();
    }

    /** Opens the assistant screen. */
    public static void openAssistant(Minecraft mc) {
        mc.gui.setScreen(new AssistantScreen());
    }
}
