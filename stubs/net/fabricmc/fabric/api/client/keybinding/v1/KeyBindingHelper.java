// Stand-in for Fabric's class of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private static final List<KeyMapping> KEYS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static KeyMapping registerKeyBinding(KeyMapping key) {
        // Unlike Fabric, a repeated mapping or name is accepted.
        KEYS.add(Objects.requireNonNull(key, "key"));
        return key;
    }

    /** The registered mappings in registration order (read-only view), for the launcher. */
    public static List<KeyMapping> keyBindings() {
        return Collections.unmodifiableList(KEYS);
    }
}
