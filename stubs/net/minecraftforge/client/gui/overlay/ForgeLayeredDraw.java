// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.gui.overlay;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

/** The HUD layers, drawn in the order they were added (the last on top). */
public final class ForgeLayeredDraw {
    private final List<ForgeLayer> layers = new CopyOnWriteArrayList<>();

    public ForgeLayeredDraw add(Identifier name, ForgeLayer layer) {
        layers.add(Objects.requireNonNull(layer, "layer"));
        return this;
    }

    /** The layers in drawing order (read-only view), for the launcher to draw each frame. */
    public List<ForgeLayer> layers() {
        return Collections.unmodifiableList(layers);
    }
}
