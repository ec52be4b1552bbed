package com.sydetor.platform.forge;

import com.sydetor.tools.ClientEventHub;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/**
 * Forge implementation of {@link ClientEventHub}.
 *
 * Keys, HUD layers and renderers are registered from the matching registration
 * event of the mod's bus group, which fires after the mod is constructed; the
 * tick, join, leave and chat listeners go straight onto their event buses.
 */
public final class ForgeClientHub implements ClientEventHub {
    /** The mod's bus group, which carries the registration events. */
    private final BusGroup modBusGroup;

    /**
     * Package-private: only ForgeEntry builds the hub, with the same bus group it gives
     * ForgePlatform.
     */
    ForgeClientHub(BusGroup modBusGroup) {
        this.modBusGroup = modBusGroup;
    }

    @Override
    public void registerKey(KeyMapping key) {
        // Each key gets its own listener. A call made after the event has fired adds a listener
        // that never runs.
        RegisterKeyMappingsEvent.getBus(modBusGroup).addListener(event -> event.register(key));
    }

    @Override
    public void registerHud(Identifier id, HudLayer layer) {
        // Each layer is added to the layered draw when the event fires, after the layers already
        // there.
        AddGuiOverlayLayersEvent.getBus(modBusGroup).addListener(
                event -> event.getLayeredDraw().add(id, layer::render));
    }

    @Override
    public <S extends PictureInPictureRenderState> void registerRenderer(
            Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory) {
        RegisterPictureInPictureRenderersEvent.getBus(modBusGroup).addListener(
                event -> event.register(stateClass, factory));
    }

    @Override
    public void registerTick(Consumer<Minecraft> action) {
        // The Post event carries no client, so the action gets Minecraft.getInstance(), as
        // Fabric's hook would pass.
        TickEvent.ClientTickEvent.Post.BUS.addListener(post -> action.accept(Minecraft.getInstance()));
    }

    @Override
    public void onJoin(Consumer<Minecraft> action) {
        ClientPlayerNetworkEvent.LoggingIn.BUS.addListener(event -> action.accept(Minecraft.getInstance()));
    }

    @Override
    public void onDisconnect(Consumer<Minecraft> action) {
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> action.accept(Minecraft.getInstance()));
    }

    /**
     * Only system messages reach the listener; player chat does not pass through it.
     */
    @Override
    public void addChatListener(ChatListener listener) {
        // Returning true cancels the event, which hides the message.
        ClientChatReceivedEvent.System.BUS.addListener(
                event -> !listener.onMessage(event.getMessage(), event.isOverlay()));
    }
}
