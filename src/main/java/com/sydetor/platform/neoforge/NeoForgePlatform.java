/*
 * Adapts the Platform calls to NeoForge. Metadata comes from ModList and FMLPaths, and game events
 * are listened to by event class. Ticket types are registered through the mod event bus given to
 * the constructor. Click listeners only change the event when the handler returns something other
 * than PASS, so a PASS leaves it exactly as it was. registerTicketType only adds a listener, so it
 * has to run before RegisterEvent fires on that bus.
 */
package com.sydetor.platform.neoforge;

import com.sydetor.tools.Platform;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge implementation of {@link Platform}.
 *
 * Maps each method to the matching NeoForge event ({@code ServerStartedEvent},
 * {@code PlayerInteractEvent}, {@code ServerTickEvent.Post}, ...). The click
 * listeners ({@link #registerAttackHandler} / {@link #registerUseHandler})
 * cancel the event when the handler returns a non-{@code PASS}
 * {@link InteractionResult}; the use listener also sets it as the
 * cancellation result.
 */
public final class NeoForgePlatform implements Platform {
    /**
     * Lookup key for this mod's container and file; if no mod has this id, both Optional lookups
     * are empty.
     */
    private static final String MOD_ID = "sydetor";

    /**
     * Used only by registerTicketType, since RegisterEvent is posted on the mod's own bus and not
     * on NeoForge.EVENT_BUS; putting game listeners here would not reach them.
     */
    private final IEventBus eventBus;

    /**
     * Package-private, so the platform is built within this package with the mod bus passed in.
     */
    NeoForgePlatform(IEventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public ModLoader getLoader() {
        return ModLoader.NEOFORGE;
    }

    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public Optional<String> getModVersion() {
        // ModList.get() returns the loaded mod list; the container lookup yields an Optional that
        // is empty when no mod has MOD_ID.
        return ModList.get().getModContainerById(MOD_ID)
                .map(c -> c.getModInfo().getVersion().toString());
    }

    @Override
    public Optional<Path> getModFile() {
        // ofNullable turns a null file lookup into an empty Optional before the file's path is
        // read.
        return Optional.ofNullable(ModList.get().getModFileById(MOD_ID))
                .map(mod -> mod.getFile().getFilePath());
    }

    // -------------------------------------------------------------------------
    // NeoForge events — registered on NeoForge.EVENT_BUS.
    // -------------------------------------------------------------------------

    @Override
    public void onServerStarted(Consumer<MinecraftServer> action) {
        // The event class is passed explicitly so the lambda parameter is typed; each call adds a
        // separate listener, so repeated calls run the action repeatedly.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class,
                event -> action.accept(event.getServer()));
    }

    @Override
    public void onServerStopping(Consumer<MinecraftServer> action) {
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class,
                event -> action.accept(event.getServer()));
    }

    @Override
    public void onServerTick(Consumer<MinecraftServer> action) {
        // Listening to Post runs the action after each server tick, matching END_SERVER_TICK on
        // Fabric.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class,
                post -> action.accept(post.getServer()));
    }

    @Override
    public void registerAttackHandler(AttackHandler handler) {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.LeftClickBlock.class, event -> {
            PlayerInteractEvent.LeftClickBlock.Action action = event.getAction();
            // Any action other than START or CLIENT_HOLD returns without calling the handler, so
            // the handler never sees the other left-click actions.
            if (action != PlayerInteractEvent.LeftClickBlock.Action.START
                    && action != PlayerInteractEvent.LeftClickBlock.Action.CLIENT_HOLD) {
                return;
            }
            InteractionResult result = handler.attack(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getPos());
            // Any non-PASS value cancels the left click; for example, a handler returning FAIL
            // cancels it just as SUCCESS would.
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
            }
        });
    }

    @Override
    public void registerUseHandler(UseHandler handler) {
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, event -> {
            InteractionResult result = handler.use(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            // Both calls happen only for non-PASS results, so after a PASS the right click's
            // cancellation state and result are untouched.
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
    }

    @Override
    public void registerTicketType(Identifier id, TicketType type) {
        // The listener runs for each registry's RegisterEvent, but event.register only adds the
        // entry when the event is for Registries.TICKET_TYPE; the supplier hands back the caller's
        // instance.
        eventBus.addListener(RegisterEvent.class,
                event -> event.register(Registries.TICKET_TYPE, id, () -> type));
    }
}
