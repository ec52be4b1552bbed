// Stand-in for Fabric's class of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

/** The factories are kept and never called: the stand-in draws no picture-in-picture elements. */
public final class SpecialGuiElementRegistry {
    private static final List<Factory> FACTORIES = new CopyOnWriteArrayList<>();

    private SpecialGuiElementRegistry() {
    }

    public static void register(Factory factory) {
        FACTORIES.add(Objects.requireNonNull(factory, "factory"));
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> createSpecialRenderer(Context context);
    }

    public interface Context {
    }
}
