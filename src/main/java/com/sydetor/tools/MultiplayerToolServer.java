package com.sydetor.tools;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

/**
 * The local tool server for a multiplayer game, protected by a random
 * per-session token, registered as the remote backend of {@link ToolServer}
 * while it runs.
 */
public final class MultiplayerToolServer implements ToolServer.ToolBackend {

    /**
     * Guarded by the class lock, since every static method that reads or writes it is
     * synchronized.
     */
    private static MultiplayerToolServer INSTANCE;

    private final BuildHost host;
    private final McpServer transport;
    private final Link endpoint;
    private final BuildBackend tools;

    private MultiplayerToolServer(BuildHost host, McpServer transport, Link endpoint) {
        this.host = host;
        this.transport = transport;
        this.endpoint = endpoint;
        this.tools = new WandToolImpl(host);
    }

    /** Installs the chat interceptor of the command runner. */
    public static void installHooks() {
        ChatCommandRunner.instance().start();
    }

    /**
     * Stops a running tool server and starts a new one, unless the game runs
     * an integrated server.
     */
    public static synchronized void startIfMultiplayer(Minecraft client) {
        // Any earlier server is stopped first, so at most one runs; on an integrated server none
        // is left running.
        stop();
        // Only a single-player world has an integrated server, so its presence means the game is
        // local.
        IntegratedServer integratedServer = client.getSingleplayerServer();
        if (integratedServer != null) {
            return;
        }
        start();
    }

    public static synchronized void start() {
        // start() stops any running server itself, so it can be called directly as well as through
        // startIfMultiplayer.
        stop();
        ChatCommandRunner.instance().resetMarkerSupport();
        try {
            BuildHost host = new BuildHost();
            // 32 random bytes give a 64-character hex token that every client call must present.
            byte[] secret = new byte[32];
            new SecureRandom().nextBytes(secret);
            String token = HexFormat.of().formatHex(secret);

            // Tool calls run directly on the thread that receives them.
            McpServer transport = new McpServer(
                ToolRegistry.listTools(host, true), token, callable -> callable.call());
            transport.start();

            // The backend is registered only after the transport has started, so it never points
            // to a server that is not listening.
            INSTANCE = new MultiplayerToolServer(host, transport, new Link(transport.getUri(), token));
            ToolServer.setRemoteBackend(INSTANCE);
            SydeTorMod.LOGGER.info("Voxelwright AI tools for a multiplayer game listening on {}", transport.getUri());
        } catch (IOException e) {
            SydeTorMod.LOGGER.error("Voxelwright AI could not start its local tool server for this server", e);
        }
    }

    public static synchronized void stop() {
        MultiplayerToolServer previous = INSTANCE;
        INSTANCE = null;
        // The backend is cleared before the transport closes, so new lookups do not reach a server
        // that is closing.
        ToolServer.setRemoteBackend(null);
        if (previous != null) {
            // The transport is closed before the host's session ends.
            previous.transport.close();
            previous.host.endSessionQuietly();
            SydeTorMod.LOGGER.info("Voxelwright AI tools for the multiplayer game stopped");
        }
    }

    public static synchronized boolean isRunning() {
        return INSTANCE != null;
    }

    public static synchronized Link currentEndpoint() {
        return INSTANCE == null ? null : INSTANCE.endpoint;
    }

    /** The tool implementation, or null while no tool server runs. */
    public static synchronized BuildBackend currentTools() {
        return INSTANCE == null ? null : INSTANCE.tools;
    }

    @Override
    public Link getEndpoint() {
        return endpoint;
    }

    @Override
    public BuildBackend getEditor() {
        return tools;
    }

    @Override
    public Optional<BuildZone> getZone() {
        // Asked of the host on every call, so a zone selected later is seen.
        return host.getSelectedZone();
    }
}
