package com.sydetor.tools;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Probe points on a zone's outline: its 8 corners, then evenly spaced points along its 12 edges. */
public final class ZoneProbes {

    private ZoneProbes() {
    }

    /** Up to {@code per} probe points over the zone, its 8 corners first. */
    public static List<double[]> sampleProbePoints(final BuildZone zone, final int per) {
        // The upper bound is max plus one, the outer face of the last block, so the probes cover
        // the whole block volume.
        final double[] loX = { zone.getMin().x(), zone.getMax().x() + 1.0 };
        final double[] loY = { zone.getMin().y(), zone.getMax().y() + 1.0 };
        final double[] loZ = { zone.getMin().z(), zone.getMax().z() + 1.0 };
        final List<double[]> all = new ArrayList<>();
        for (final double x : loX) {
            for (final double y : loY) {
                for (final double z : loZ) {
                    all.add(new double[] { x, y, z });
                }
            }
        }
        // With per at most 8 only corners are returned, in x, y, z loop order; zero or a negative
        // per gives an empty list.
        final List<double[]> result = new ArrayList<>(all.subList(0, Math.min(per, all.size())));
        if (per <= all.size()) {
            return result;
        }

        final double[] extents = {
                loX[1] - loX[0], loY[1] - loY[0], loZ[1] - loZ[0]
        };
        // Inner points along the 12 edges, four edges per axis.
        double innerPoints = 0;
        for (final double extent : extents) {
            // An edge of length L has L - 1 whole-number inner points; a one-block edge has none.
            innerPoints += 4.0 * Math.max(0, extent - 1.0);
        }
        final int remaining = per - all.size();
        // For example, 100 inner points with 30 slots left give stride 4, about 25 points; the
        // loop below trims any overshoot.
        final int stride = innerPoints <= remaining ? 1 : (int) Math.ceil(innerPoints / remaining);

        final double[][] bounds = { loX, loY, loZ };
        final Set<String> seen = new LinkedHashSet<>();
        final List<double[]> inner = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++) {
            final double[] base = new double[] { loX[0], loY[0], loZ[0] };
            final double extent = extents[axis];
            for (int side = 0; side < 2; side++) {
                for (int other = 0; other < 2; other++) {
                    // The edge along axis, with the two other directions at one of their limits each.
                    final double[] edgeStart = base.clone();
                    final int firstOther = (axis + 1) % 3;
                    final int secondOther = (axis + 2) % 3;
                    edgeStart[firstOther] = bounds[firstOther][side];
                    edgeStart[secondOther] = bounds[secondOther][other];
                    for (double offset = stride; offset < extent; offset += stride) {
                        final double[] point = edgeStart.clone();
                        point[axis] = edgeStart[axis] + offset;
                        // Each edge starts at a corner, so inner points are normally distinct; the
                        // string key is a guard against duplicates.
                        if (seen.add(point[0] + "," + point[1] + "," + point[2])) {
                            inner.add(point);
                        }
                    }
                }
            }
        }
        for (final double[] point : inner) {
            if (result.size() >= per) {
                break;
            }
            result.add(point);
        }
        return result;
    }
}
