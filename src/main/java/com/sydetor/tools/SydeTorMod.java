/*
 * Registers the mod with the loader platform: it installs the platform in its holder first, then
 * registers a ticket type and hooks server start, stop and tick to ToolServer before registering
 * the zone wand handler.
 */
package com.sydetor.tools;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared entrypoint, called with the loader platform. */
public final class SydeTorMod {
    public static final String MOD_ID = "sydetor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private SydeTorMod() {
    }

    public static void register(Platform platform) {
        LoaderPlatformHolder.install(platform);
        platform.registerTicketType(identifier("reach"), TicketTypes.REACH);
        platform.onServerStarted(ToolServer::start);
        platform.onServerStopping(server -> ToolServer.stop());
        platform.onServerTick(ToolServer::onServerTick);
        ZoneWandHandler.register(platform);
        // This logs the loader id only after every registration above has run.
        LOGGER.info("Voxelwright AI loaded on {}", platform.getLoader().getId());
    }

    /**
     * Builds an id in this mod's namespace, e.g. "reach" becomes sydetor:reach.
     */
    public static Identifier identifier(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
