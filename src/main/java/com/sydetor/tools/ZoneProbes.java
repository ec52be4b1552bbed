package com.sydetor.tools;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Probe points on a zone's outline: its 8 corners, then evenly spaced points along its 12 edges. */
public final class ZoneProbes {

    private ZoneProbes() {
    }

    /** Up to {@code maxPoints} probe points over the zone, its 8 corners first. */
    public static List<double[]> sampleProbePoints(final BuildZone zone, final int maxPoints) {
        // The upper bound is max plus one, the outer face of the last block, so the probes cover
        // the whole block volume.
        final double[] xBounds = { zone.getMin().x(), zone.getMax().x() + 1.0 };
        final double[] yBounds = { zone.getMin().y(), zone.getMax().y() + 1.0 };
        final double[] zBounds = { zone.getMin().z(), zone.getMax().z() + 1.0 };
        final List<double[]> all = new ArrayList<>();
        for (final double x : xBounds) {
            for (final double y : yBounds) {
                for (final double z : zBounds) {
                    all.add(new double[] { x, y, z });
                }
            }
        }
        // With maxPoints at most 8 only corners are returned, in x, y, z loop order; zero or a
        // negative maxPoints gives an empty list.
        final List<double[]> result = new ArrayList<>(all.subList(0, Math.min(maxPoints, all.size())));
        if (maxPoints <= all.size()) {
            return result;
        }

        final double[] extents = {
                xBounds[1] - xBounds[0], yBounds[1] - yBounds[0], zBounds[1] - zBounds[0]
        };
        // Inner points along the 12 edges, four edges per axis.
        double innerPoints = 0;
        for (final double extent : extents) {
            // An edge of length L has L - 1 whole-number inner points; a one-block edge has none.
            innerPoints += 4.0 * Math.max(0, extent - 1.0);
        }
        final int remaining = maxPoints - all.size();
        // For example, 100 inner points with 30 slots left give stride 4, about 25 points; the
        // loop below trims any overshoot.
        final int stride = innerPoints <= remaining ? 1 : (int) Math.ceil(innerPoints / remaining);

        final double[][] bounds = { xBounds, yBounds, zBounds };
        final Set<String> seen = new LinkedHashSet<>();
        final List<double[]> inner = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++) {
            final double[] base = new double[] { xBounds[0], yBounds[0], zBounds[0] };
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
            if (result.size() >= maxPoints) {
                break;
            }
            result.add(point);
        }
        return result;
    }
}
