package com.sydetor.tools;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The client-side counterpart of {@link Platform}: the loader's client hooks, one implementation per loader. */
public interface ClientEventHub {

    /**
     * Registers the key mapping with the loader.
     */
    void registerKey(KeyMapping key);

    /** Drawn every frame. */
    void registerHud(Identifier id, HudLayer layer);

    <S extends PictureInPictureRenderState> void registerRenderer(
            Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory);

    /** Runs at the end of each client tick. */
    void registerTick(Consumer<Minecraft> action);

    /** Runs when the local player has joined a world or a server. */
    void onJoin(Consumer<Minecraft> action);

    /**
     * The counterpart of onJoin: runs when the local player leaves the world or server.
     */
    void onDisconnect(Consumer<Minecraft> action);

    /** Sees every incoming system and game message before it is shown. */
    void addChatListener(ChatListener listener);

    /**
     * The HUD layer registered with registerHud, drawn into the given graphics once per frame.
     */
    interface HudLayer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    /**
     * Returning true lets the message through unchanged.
     */
    @FunctionalInterface
    interface ChatListener {
        /** False hides the message. */
        boolean onMessage(Component message, boolean overlay);
    }
}
