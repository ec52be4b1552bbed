package com.sydetor.tools;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Draws the outline of the selected zone with dust particles.
 */
public final class ZoneOutlineRenderer {

    /** Every 10 ticks (0.5s) refreshed. */
    private static final int UPDATE_INTERVAL_TICKS = 10;

    /** Most outline points sampled for one zone. */
    private static final int MAX_OUTLINE_POINTS = 400;

    /** Players farther than this from the zone's centre get no outline. */
    private static final double VIEW_DISTANCE = 160.0;

    private static final DustParticleOptions DARK_DUST = new DustParticleOptions(0x16A384, 0.9F);

    private static final DustParticleOptions LIGHT_DUST = new DustParticleOptions(0xFFFFFF, 1.6F);

    /** How many particles were sent so far. */
    private static final AtomicLong particleCounter = new AtomicLong();

    public static long getParticleCount() {
        return particleCounter.get();
    }

    /** The last drawn zone and its cached outline points. */
    private static BuildZone lastZone = null;
    private static List<double[]> outlinePoints = List.of();

    private ZoneOutlineRenderer() {
    }

    /** Draws the selected zone's outline for every player near it in the zone's dimension. */
    public static void drawZoneOutline(MinecraftServer server, BuildExecutor builder) {
        // Runs only on every tenth server tick.
        if (server.getTickCount() % UPDATE_INTERVAL_TICKS != 0) {
            return;
        }
        try {
            Optional<BuildZone> selectedZone = builder.getSelectedZone();
            if (selectedZone.isEmpty()) {
                return;
            }
            BuildZone zone = selectedZone.get();
            // Resample the outline only when the zone changed.
            if (!zone.equals(lastZone)) {
                lastZone = zone;
                outlinePoints = ZoneProbes.sampleProbePoints(zone, MAX_OUTLINE_POINTS);
            }
            // The +1 takes the far edge of the max block. Example: min 0, max 9 gives 5.0.
            double cx = (zone.getMin().x() + zone.getMax().x() + 1) / 2.0;
            double cy = (zone.getMin().y() + zone.getMax().y() + 1) / 2.0;
            double cz = (zone.getMin().z() + zone.getMax().z() + 1) / 2.0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Squared distances avoid a square root: 160 squared is 25600.
                if (player.distanceToSqr(cx, cy, cz) > VIEW_DISTANCE * VIEW_DISTANCE) {
                    continue;
                }
                ServerLevel level = player.level();
                // A zone with no dimension matches no player, so nothing is drawn.
                if (!level.dimension().identifier().toString()
                        .equals(builder.getZone().getDimension())) {
                    continue;
                }
                // Each nearby player gets every point, and the counter counts per player.
                for (int i = 0; i < outlinePoints.size(); i++) {
                    double[] p = outlinePoints.get(i);
                    // The first eight points are drawn with the larger, bright dust.
                    DustParticleOptions dust = (i < 8) ? LIGHT_DUST : DARK_DUST;
                    level.sendParticles(player,
                            dust,
                            true,
                            true,
                            p[0], p[1], p[2],
                            1,
                            0.0, 0.0, 0.0,
                            0.0);
                    particleCounter.incrementAndGet();
                }
            }
        } catch (RuntimeException ex) {
            ToolServer.LOGGER.warn("Voxelwright AI: could not draw the zone outline: {}", ex.toString());
        }
    }
}
