/*
 * Hands each client hook straight to its fabric-api registry or event at the moment of the call,
 * rather than waiting for a later registration event as the Forge and NeoForge hubs do. For tick
 * and connection callbacks, Fabric passes the client instance in, and the adapters here forward
 * that instance to the Consumer instead of fetching it.
 */
package com.sydetor.platform.fabric;

import com.sydetor.tools.ClientEventHub;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

/**
 * Fabric implementation of {@link ClientEventHub}.
 *
 * Maps each method to the matching {@code fabric-api} client hook
 * ({@code KeyBindingHelper}, {@code HudElementRegistry}, {@code ClientTickEvents}, ...).
 */
public final class FabricClientHub implements ClientEventHub {

    @Override
    public void registerKey(KeyMapping key) {
        // Registration takes effect at once, with no listener in between.
        KeyBindingHelper.registerKeyBinding(key);
    }

    @Override
    public void registerHud(Identifier id, HudLayer layer) {
        // addLast places the layer after every element registered so far, so it draws on top of
        // them; the method reference adapts the layer's render to fabric-api's element interface.
        HudElementRegistry.addLast(id, layer::render);
    }

    @Override
    public <S extends PictureInPictureRenderState> void registerRenderer(
            Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory) {
        // Fabric pairs a renderer with its states through getRenderStateClass(), so stateClass is
        // not passed on.
        SpecialGuiElementRegistry.register(context -> factory.get());
    }

    @Override
    public void registerTick(Consumer<Minecraft> action) {
        // END_CLIENT_TICK runs once per client tick, at the end of it. The client object it hands
        // over goes to action unchanged.
        ClientTickEvents.END_CLIENT_TICK.register(action::accept);
    }

    @Override
    public void onJoin(Consumer<Minecraft> action) {
        // The network handler and packet sender of the join callback are dropped; only the client
        // reaches action.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> action.accept(client));
    }

    @Override
    public void onDisconnect(Consumer<Minecraft> action) {
        // The disconnect callback also supplies the network handler, which is ignored.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> action.accept(client));
    }

    /**
     * The listener's method takes the message and overlay flag in the same order as the callback,
     * so a method reference fits.
     */
    @Override
    public void addChatListener(ChatListener listener) {
        // Same contract as ALLOW_GAME: false hides the message.
        ClientReceiveMessageEvents.ALLOW_GAME.register(listener::onMessage);
    }
}
