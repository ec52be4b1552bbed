// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;

/** The factories are kept and never called: the stand-in draws no picture-in-picture elements. */
public final class RegisterPictureInPictureRenderersEvent extends Event {
    private final Map<Class<?>, Supplier<?>> factories = new ConcurrentHashMap<>();

    public <S extends PictureInPictureRenderState> void register(
            Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory) {
        factories.put(stateClass, Objects.requireNonNull(factory, "factory"));
    }
}
