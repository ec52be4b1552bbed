// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class SoundEvents {
    // The holders come from a registry of their own, kept here so that loading this class never meets a frozen one.
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "sound_event"));
    private static final Registry<SoundEvent> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);

    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerForHolder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return Registry.register(REGISTRY, id, new SoundEvent());
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        Registry.register(REGISTRY, id, new SoundEvent());
        return REGISTRY.get(ResourceKey.create(REGISTRY_KEY, id)).orElseThrow();
    }
}
