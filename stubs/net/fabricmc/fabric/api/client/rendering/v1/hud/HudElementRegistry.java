// Stand-in for Fabric's class of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    /** Drawn after (above) every element added before it. */
    public static void addLast(Identifier id, HudElement element) {
        // The id is dropped; Fabric keeps elements by id.
        ELEMENTS.add(Objects.requireNonNull(element, "element"));
    }

    /** The elements in drawing order (read-only view), for the launcher to draw each frame. */
    public static List<HudElement> elements() {
        return Collections.unmodifiableList(ELEMENTS);
    }
}
