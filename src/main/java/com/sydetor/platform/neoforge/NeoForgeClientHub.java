/*
 * Keeps the mod bus and turns each registration call into a listener that runs when NeoForge later
 * fires the matching registration event. Keys, HUD layers and renderers therefore have to be
 * handed over before those events fire. Tick, join, leave and chat hooks go on the global game
 * bus, and each one fetches the client through Minecraft.getInstance() because those events do not
 * carry it. Each call adds its own listener, so nothing is batched or deduplicated.
 */
package com.sydetor.platform.neoforge;

import com.sydetor.tools.ClientEventHub;
import com.sydetor.tools.ClientSetup;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge implementation of {@link ClientEventHub}.
 *
 * Keys, HUD layers and renderers are registered from the matching registration
 * event on the mod bus, which fires after the mod is constructed; the tick,
 * join, leave and chat listeners go on {@code NeoForge.EVENT_BUS}.
 */
public final class NeoForgeClientHub implements ClientEventHub {
    /** The mod event bus that carries the registration events. */
    private final IEventBus modBus;

    NeoForgeClientHub(IEventBus modBus) {
        this.modBus = modBus;
        // The keys' category is registered once, before the keys.
        modBus.addListener(RegisterKeyMappingsEvent.class,
                event -> event.registerCategory(ClientSetup.CATEGORY));
    }

    @Override
    public void registerKey(KeyMapping key) {
        // One listener per key: registering the same mapping twice adds two listeners. A call made
        // after this event has fired adds a listener that never runs.
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> event.register(key));
    }

    @Override
    public void registerHud(Identifier id, HudLayer layer) {
        // registerAboveAll draws the layer over the vanilla GUI layers, through the layer's render
        // method.
        modBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(id, layer::render));
    }

    @Override
    public <S extends PictureInPictureRenderState> void registerRenderer(
            Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory) {
        // Unlike Fabric, NeoForge pairs the factory with its state class explicitly, so stateClass
        // is passed through here.
        modBus.addListener(RegisterPictureInPictureRenderersEvent.class,
                event -> event.register(stateClass, factory));
    }

    @Override
    public void registerTick(Consumer<Minecraft> action) {
        // ClientTickEvent.Post fires after each client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                post -> action.accept(Minecraft.getInstance()));
    }

    @Override
    public void onJoin(Consumer<Minecraft> action) {
        // LoggingIn fires when the player's connection to a world or server is set up.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class,
                event -> action.accept(Minecraft.getInstance()));
    }

    @Override
    public void onDisconnect(Consumer<Minecraft> action) {
        // LoggingOut fires when that connection ends.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
                event -> action.accept(Minecraft.getInstance()));
    }

    @Override
    public void addChatListener(ChatListener listener) {
        // Only the System subtype is listened to, so player chat messages never reach the
        // listener.
        NeoForge.EVENT_BUS.addListener(ClientChatReceivedEvent.System.class, event -> {
            // Only a false answer touches the event. A true answer leaves it as it is, so a cancel
            // set by another listener still stands.
            if (!listener.onMessage(event.getMessage(), event.isOverlay())) {
                event.setCanceled(true);
            }
        });
    }
}
