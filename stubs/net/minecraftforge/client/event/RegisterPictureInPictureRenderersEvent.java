// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.event.IModBusEvent;

/** The factories are kept and never called: the stand-in draws no picture-in-picture elements. */
public final class RegisterPictureInPictureRenderersEvent implements IModBusEvent {
    private final Map<Class<?>, Supplier<?>> factories = new ConcurrentHashMap<>();

    public static EventBus<RegisterPictureInPictureRenderersEvent> getBus(BusGroup group) {
        return IModBusEvent.getBus(group, RegisterPictureInPictureRenderersEvent.class);
    }

    public <S extends PictureInPictureRenderState> void register(
            Class<S> stateClass, Supplier<? extends PictureInPictureRenderer<S>> factory) {
        factories.put(stateClass, Objects.requireNonNull(factory, "factory"));
    }
}
