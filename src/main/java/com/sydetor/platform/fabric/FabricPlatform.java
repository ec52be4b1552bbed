/*
 * Adapts the loader-neutral Platform calls to Fabric. Mod metadata and the mod's file come from
 * FabricLoader's container lookup for MOD_ID. Server lifecycle hooks, tick hooks and block-click
 * handlers are registered as fabric-api event callbacks, and ticket types go straight into the
 * built-in registry. The class keeps no state, and each registration adds another callback rather
 * than replacing an earlier one.
 */
package com.sydetor.platform.fabric;

import com.sydetor.tools.Platform;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.TicketType;

/**
 * Fabric implementation of {@link Platform}.
 *
 * Maps each method to the matching {@code fabric-api} callback
 * ({@code ServerLifecycleEvents}, {@code AttackBlockCallback},
 * {@code UseBlockCallback}, ...).
 */
public final class FabricPlatform implements Platform {
    /**
     * Id used to look up this mod's container; if no loaded mod has this id, both the version and
     * file lookups return an empty Optional.
     */
    private static final String MOD_ID = "sydetor";

    @Override
    public ModLoader getLoader() {
        return ModLoader.FABRIC;
    }

    @Override
    public Path getConfigDir() {
        // Fabric's `config` dir.
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public Optional<String> getModVersion() {
        // Empty when the container is missing; otherwise it is the friendly string of the version
        // in the mod metadata.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString());
    }

    @Override
    public Optional<Path> getModFile() {
        // A container's origin can list several paths, and only the first is returned; an origin
        // with no paths also gives an empty Optional.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .flatMap(c -> c.getOrigin().getPaths().stream().findFirst());
    }

    // -------------------------------------------------------------------------
    // fabric-api callbacks
    // -------------------------------------------------------------------------

    @Override
    public void onServerStarted(Consumer<MinecraftServer> action) {
        // The method reference adapts the Consumer to the callback interface, so each call adds
        // one more listener; registering the same action twice runs it twice per start.
        ServerLifecycleEvents.SERVER_STARTED.register(action::accept);
    }

    @Override
    public void onServerStopping(Consumer<MinecraftServer> action) {
        ServerLifecycleEvents.SERVER_STOPPING.register(action::accept);
    }

    @Override
    public void onServerTick(Consumer<MinecraftServer> action) {
        // END_SERVER_TICK fires after each server tick has run, matching the post-tick events used
        // on the other loaders.
        ServerTickEvents.END_SERVER_TICK.register(action::accept);
    }

    @Override
    public void registerAttackHandler(AttackHandler handler) {
        // The callback's direction argument is dropped because AttackHandler takes only player,
        // world, hand and position; the handler's InteractionResult is returned to fabric-api as
        // is.
        AttackBlockCallback.EVENT.register(
                (player, world, hand, pos, direction) -> handler.attack(player, world, hand, pos));
    }

    @Override
    public void registerUseHandler(UseHandler handler) {
        // handler::use fits UseBlockCallback directly, so the hit result and the returned
        // InteractionResult pass through without translation.
        UseBlockCallback.EVENT.register(handler::use);
    }

    @Override
    public void registerTicketType(Identifier id, TicketType type) {
        // Registers in the built-in ticket type registry at once, whereas the Forge and NeoForge
        // versions defer this to a RegisterEvent listener.
        Registry.register(BuiltInRegistries.TICKET_TYPE, id, type);
    }
}
