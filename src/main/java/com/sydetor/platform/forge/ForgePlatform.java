/*
 * Adapts the Platform calls to Forge. Metadata comes from ModList and FMLPaths, and server and
 * click hooks are added as listeners on each event type's own BUS. Click listeners translate the
 * handler's InteractionResult: PASS leaves the event alone, and anything else becomes the
 * cancellation result. Ticket types go through the mod's BusGroup and are registered later, when
 * RegisterEvent fires. registerTicketType therefore has to be called before that point.
 */
package com.sydetor.platform.forge;

import com.sydetor.tools.Platform;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge implementation of {@link Platform}.
 *
 * Maps each method to the matching Forge event ({@code ServerStartedEvent},
 * {@code PlayerInteractEvent}, {@code TickEvent.ServerTickEvent}, ...). The
 * click listeners return {@code true} to cancel the event, after setting the
 * handler's non-{@code PASS} {@link InteractionResult} as the cancellation
 * result.
 */
public final class ForgePlatform implements Platform {
    /**
     * Must equal the id Forge loaded this mod under; otherwise the version and file lookups come
     * back empty.
     */
    private static final String MOD_ID = "sydetor";

    /**
     * Kept so registerTicketType can reach the RegisterEvent bus of this mod's group, which the global
     * event buses do not carry.
     */
    private final BusGroup busGroup;

    /**
     * Package-private, so only code in this package builds the platform and supplies the mod's
     * BusGroup.
     */
    ForgePlatform(BusGroup busGroup) {
        this.busGroup = busGroup;
    }

    @Override
    public ModLoader getLoader() {
        return ModLoader.FORGE;
    }

    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public Optional<String> getModVersion() {
        // getModContainerById already returns an Optional, so a missing mod yields empty without a
        // null check.
        return ModList.getModContainerById(MOD_ID)
                .map(c -> c.getModInfo().getVersion().toString());
    }

    @Override
    public Optional<Path> getModFile() {
        // Wrapped in ofNullable so a null file lookup becomes an empty Optional before the path is
        // read.
        return Optional.ofNullable(ModList.getModFileById(MOD_ID))
                .map(mod -> mod.getFile().getFilePath());
    }

    // -------------------------------------------------------------------------
    // Forge events
    // -------------------------------------------------------------------------

    @Override
    public void onServerStarted(Consumer<MinecraftServer> action) {
        ServerStartedEvent.BUS.addListener(event -> action.accept(event.getServer()));
    }

    @Override
    public void onServerStopping(Consumer<MinecraftServer> action) {
        ServerStoppingEvent.BUS.addListener(event -> action.accept(event.getServer()));
    }

    @Override
    public void onServerTick(Consumer<MinecraftServer> action) {
        // Listens only to the Post phase, so the action runs after each tick's work rather than
        // before it.
        TickEvent.ServerTickEvent.Post.BUS.addListener(
                post -> action.accept(post.server()));
    }

    @Override
    public void registerAttackHandler(AttackHandler handler) {
        PlayerInteractEvent.LeftClickBlock.BUS.addListener(event -> {
            PlayerInteractEvent.LeftClickBlock.Action action = event.getAction();
            // Only START and CLIENT_HOLD reach the handler; any other click action returns false
            // at once, leaving the event uncancelled and the handler uncalled.
            if (action != PlayerInteractEvent.LeftClickBlock.Action.START
                    && action != PlayerInteractEvent.LeftClickBlock.Action.CLIENT_HOLD) {
                return false;
            }
            InteractionResult result = handler.attack(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getPos());
            // PASS means the handler declined, so the listener returns false and Forge keeps
            // handling the left click as if this listener were absent.
            if (result == InteractionResult.PASS) {
                return false;
            }
            // The result is stored before returning true so that the cancelled event carries the
            // handler's value; for example, a handler returning FAIL makes FAIL the event's
            // result.
            event.setCancellationResult(result);
            return true;
        });
    }

    @Override
    public void registerUseHandler(UseHandler handler) {
        PlayerInteractEvent.RightClickBlock.BUS.addListener(event -> {
            // Unlike the attack listener, every right click reaches the handler, and it receives
            // the hit result rather than a bare block position.
            InteractionResult result = handler.use(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            if (result == InteractionResult.PASS) {
                return false;
            }
            event.setCancellationResult(result);
            return true;
        });
    }

    @Override
    public void registerTicketType(Identifier id, TicketType type) {
        // The listener receives every RegisterEvent on the mod's bus, but event.register only adds
        // the entry when the event is for Registries.TICKET_TYPE; the supplier returns the
        // caller's own instance.
        RegisterEvent.getBus(busGroup).addListener(
                (RegisterEvent event) -> event.register(Registries.TICKET_TYPE, id, () -> type));
    }
}
