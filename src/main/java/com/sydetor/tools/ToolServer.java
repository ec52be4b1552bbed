package com.sydetor.tools;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/** Starts, stops and gives access to the local MCP tool server of a single player world. */
public final class ToolServer {

    public static final Logger LOGGER = SydeTorMod.LOGGER;

    /** The running tool server, or null if stopped. */
    private static volatile ActiveServer active;

    /** Backend used when no tool server is running here. */
    private static volatile ToolBackend remoteBackend;

    /** Things that only exist while the tool server is running (single player). */
    record ActiveServer(MinecraftServer server, BuildExecutor executor, McpServer http,
                        Link endpoint, BuildBackend editor) {
    }

    /** Endpoint, world access and zone from another source than the running tool server. */
    public interface ToolBackend {
        Link getEndpoint();
        BuildBackend getEditor();
        Optional<BuildZone> getZone();
    }

    /** Where the tool server reads the current build settings from. */
    private static volatile Supplier<BuildConfig> settingsSupplier = BuildConfig::defaults;

    private ToolServer() {
    }

    /** Starts a tool server on the given server, stopping any earlier one first. */
    public static synchronized void start(final MinecraftServer server) {
        // Any earlier server is stopped even when this one is not single player, so that case ends
        // with none running.
        stop();
        if (!server.isSingleplayer()) {
            return; // single player only
        }
        try {
            // Settings are read through the static supplier on each call, so setSettingsSupplier
            // takes effect without a restart.
            final BuildExecutor executor =
                    new BuildExecutor(server, () -> settingsSupplier.get());
            final ServerCallRunner runner = new ServerCallRunner(server);
            // 256 bit bearer token.
            final byte[] tokenBytes = new byte[32];
            new SecureRandom().nextBytes(tokenBytes);
            // 32 random bytes become a 64-character hex token, which clients must send to the HTTP
            // server.
            final String token = HexFormat.of().formatHex(tokenBytes);
            final McpServer http = new McpServer(ToolRegistry.listTools(executor),
                    token, runner::call);
            http.start();
            active = new ActiveServer(server, executor, http,
                    new Link(http.getUri(), token),
                    new RemoteWorldGateway(executor, runner));
            // The token stays out of the log.
            LOGGER.info("Voxelwright AI tools listening on {}", http.getUri());
        } catch (final IOException e) {
            LOGGER.error("Voxelwright AI could not start its local tool server", e);
        }
    }

    /** Stops the running tool server. */
    public static synchronized void stop() {
        // The field is cleared before shutdown, so readers no longer see a server that is closing.
        final ActiveServer running = active;
        active = null;
        if (running != null) {
            running.http().close();
            running.executor().shutdown();
            LOGGER.info("Voxelwright AI tools stopped");
        }
    }

    /** Sets where the build settings come from; null restores the defaults. */
    public static void setSettingsSupplier(final Supplier<BuildConfig> supplier) {
        // Not synchronized; the field is volatile, so the new supplier is visible to the next
        // read.
        settingsSupplier = supplier == null ? BuildConfig::defaults : supplier;
    }

    /** Runs the action on the server thread; does nothing without a running tool server. */
    public static void runOnServer(final Consumer<MinecraftServer> action) {
        final ActiveServer running = active;
        // Skipped once the server has stopped running, so no task is queued on a halted server.
        if (running != null && running.server().isRunning()) {
            running.server().execute(() -> action.accept(running.server()));
        }
    }

    /** The selected zone, from the running tool server or else from the registered backend. */
    public static Optional<BuildZone> currentZone() {
        // Each reader copies the volatile field once, so a concurrent stop cannot null it between
        // the check and the use.
        final ActiveServer running = active;
        if (running != null) {
            return running.executor().getSelectedZone();
        }
        final ToolBackend backend = remoteBackend;
        return backend == null ? Optional.empty() : backend.getZone();
    }

    /** Advances the zone outline animation and draws it, for the server the tool server runs on. */
    public static void onServerTick(final MinecraftServer server) {
        final ActiveServer running = active;
        // Only the server the tool server runs on is drawn; other servers are ignored.
        if (running != null && running.server() == server) {
            // Advance first, then draw.
            running.executor().runAnimationStep();
            ZoneOutlineRenderer.drawZoneOutline(server, running.executor());
        }
    }

    /** The tool server link, from the running tool server or else from the registered backend. */
    public static Optional<Link> endpoint() {
        final ActiveServer running = active;
        if (running != null) {
            return Optional.of(running.endpoint());
        }
        final ToolBackend backend = remoteBackend;
        return backend == null ? Optional.empty() : Optional.of(backend.getEndpoint());
    }

    /** Registers the backend used while no tool server is running here. */
    public static void setRemoteBackend(final ToolBackend backend) {
        remoteBackend = backend;
    }

    /** The build executor of the running server, or null. */
    public static BuildExecutor executor() {
        final ActiveServer running = active;
        return running == null ? null : running.executor();
    }

    /** World access, or null without a server or backend. */
    public static BuildBackend editor() {
        final ActiveServer running = active;
        if (running != null) {
            return running.editor();
        }
        final ToolBackend backend = remoteBackend;
        return backend == null ? null : backend.getEditor();
    }
}
