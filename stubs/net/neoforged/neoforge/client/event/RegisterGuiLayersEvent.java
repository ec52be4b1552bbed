// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public final class RegisterGuiLayersEvent extends Event {
    private final List<GuiLayer> layers = new CopyOnWriteArrayList<>();

    /** Drawn after (above) every layer registered before it. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        // The id is ignored, so a repeated id is accepted here, where NeoForge throws.
        layers.add(Objects.requireNonNull(layer, "layer"));
    }

    /** The layers in drawing order (read-only view), for the launcher to draw each frame. */
    public List<GuiLayer> layers() {
        return Collections.unmodifiableList(layers);
    }
}
