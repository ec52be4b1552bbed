package com.sydetor.tools;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Everything the mod needs from a mod loader, expressed without a single
 * loader type. Each supported loader provides one implementation.
 */
public interface Platform {

    /**
     * The ids are the lowercase loader names, fixed per constant, so they can be compared as plain
     * strings.
     */
    enum ModLoader {
        FABRIC("fabric"),
        FORGE("forge"),
        NEOFORGE("neoforge");

        private final String id;

        ModLoader(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    ModLoader getLoader();

    Path getConfigDir();

    Optional<String> getModVersion();

    /** The file the mod was loaded from (its jar), if the loader knows it. */
    Optional<Path> getModFile();

    /**
     * The handler receives the server instance that has started; each call registers one more
     * handler.
     */
    void onServerStarted(Consumer<MinecraftServer> handler);

    void onServerStopping(Consumer<MinecraftServer> handler);

    void onServerTick(Consumer<MinecraftServer> handler);

    /** Called when a player attacks a block. */
    @FunctionalInterface
    interface AttackHandler {
        InteractionResult attack(Player player, Level level, InteractionHand hand, BlockPos pos);
    }

    /** Called when a player uses an item on a block. */
    @FunctionalInterface
    interface UseHandler {
        InteractionResult use(Player player, Level level, InteractionHand hand, BlockHitResult hit);
    }

    /**
     * Each registered handler's result is an InteractionResult, which the loader uses to decide
     * whether the attack goes on.
     */
    void registerAttackHandler(AttackHandler handler);

    void registerUseHandler(UseHandler handler);

    /**
     * Registers the chunk ticket type under the given id.
     */
    void registerTicketType(Identifier ticketId, TicketType ticketType);
}
