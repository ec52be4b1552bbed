/*
 * Rasterizes three round-ended strokes into a size-by-size grid of coverage fractions from 0 to 1:
 * a vertical stem, and two arms sloping down to either side from its top. Each cell row is sampled
 * on five horizontal lines, where capsuleSpan gives each stroke's exact x-span, overlapping spans
 * are merged, and addSpan credits each cell's share.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

public final class LightCoverage {
    private static final int SUBSAMPLES = 5;

    private LightCoverage() {
    }

    public static float[][] computeCoverage(int size) {
        double center = size / 2.0;
        // For size 16 thickness is 2, so radius is 1, the stem runs from z 3.24 to 12.76 and the
        // arm tips sit at x 3.2 and 12.8, z 8.04; thickness never drops below 1.5.
        double thickness = Math.max(1.5, size * 0.125);
        double radius = thickness / 2.0;
        double top = size * 0.14 + radius;
        double bottom = size * 0.86 - radius;
        double reach = size * 0.3;
        double armDrop = size * 0.3;
        // Rows are {ax, az, bx, bz}, and both arms start at the stem's top end.
        double[][] capsules = {
                {center, top, center, bottom},
                {center, top, center - reach, top + armDrop},
                {center, top, center + reach, top + armDrop}
        };
        float[][] coverage = new float[size][size];
        for (int z = 0; z < size; z++) {
            for (int sub = 0; sub < SUBSAMPLES; sub++) {
                double sampleZ = z + (sub + 0.5) / (double) SUBSAMPLES;
                List<double[]> spans = new ArrayList<>();
                for (double[] capsule : capsules) {
                    double[] span = capsuleSpan(capsule[0], capsule[1], capsule[2], capsule[3], radius, sampleZ);
                    if (span != null) {
                        spans.add(span);
                    }
                }
                spans.sort((first, second) -> Double.compare(first[0], second[0]));
                // Merge overlapping spans before adding them to the row.
                double start = 0;
                // end below start means no span is open yet; merging keeps the joint where the
                // arms meet the stem from being counted twice.
                double end = -1;
                for (double[] span : spans) {
                    if (end < start) {
                        start = span[0];
                        end = span[1];
                    } else if (span[0] <= end) {
                        end = Math.max(end, span[1]);
                    } else {
                        addSpan(coverage[z], start, end);
                        start = span[0];
                        end = span[1];
                    }
                }
                if (end >= start) {
                    addSpan(coverage[z], start, end);
                }
            }
            for (int x = 0; x < size; x++) {
                // Each line adds at most 1 per cell, so dividing by five yields the covered
                // fraction; min absorbs float rounding.
                coverage[z][x] = Math.min(1F, coverage[z][x] / (float) SUBSAMPLES);
            }
        }
        return coverage;
    }

    private static void addSpan(float[] row, double start, double end) {
        // For start 2.3 and end 4.5, cells 2, 3 and 4 gain 0.7, 1 and 0.5; clipping drops any part
        // outside the row.
        int first = Math.max(0, (int) Math.floor(start));
        int last = Math.min(row.length - 1, (int) Math.ceil(end) - 1);
        for (int x = first; x <= last; x++) {
            double overlap = Math.min(end, x + 1d) - Math.max(start, x);
            if (overlap > 0) {
                row[x] += (float) overlap;
            }
        }
    }

    // Horizontal extent of a capsule (segment a-b widened by radius) at the given row, or null if it misses.
    private static double[] capsuleSpan(double ax, double az, double bx, double bz, double radius, double sampleZ) {
        double start = Double.POSITIVE_INFINITY;
        double end = Double.NEGATIVE_INFINITY;
        // An endpoint's disc adds a half-width of sqrt(radius² − dz²) when the line passes within
        // radius of that endpoint.
        for (double[] cap : new double[][]{{ax, az}, {bx, bz}}) {
            double dz = Math.abs(sampleZ - cap[1]);
            if (dz <= radius) {
                double reach = Math.sqrt(radius * radius - dz * dz);
                start = Math.min(start, cap[0] - reach);
                end = Math.max(end, cap[0] + reach);
            }
        }
        double dx = bx - ax;
        double dz = bz - az;
        double length = Math.hypot(dx, dz);
        double ux = dx / length;
        double uz = dz / length;
        // Points in the body lie within radius across the segment and between 0 and length along
        // it; each condition gives an x interval, and the body span is their overlap.
        double[] crossAxis = axisInterval(-uz, (sampleZ - az) * ux, -radius, radius, ax);
        double[] lengthAxis = axisInterval(ux, (sampleZ - az) * uz, 0, length, ax);
        if (crossAxis != null && lengthAxis != null) {
            double lo = Math.max(crossAxis[0], lengthAxis[0]);
            double hi = Math.min(crossAxis[1], lengthAxis[1]);
            if (hi >= lo) {
                start = Math.min(start, lo);
                end = Math.max(end, hi);
            }
        }
        return end >= start ? new double[]{start, end} : null;
    }

    // Range of x for which origin + direction * (x - start) lies within [min, max].
    private static double[] axisInterval(double direction, double origin, double min, double max, double start) {
        // Without x dependence the condition holds on the whole line or nowhere, as for the
        // vertical stem's length axis.
        if (Math.abs(direction) < 1.0E-9) {
            return origin >= min && origin <= max
                    ? new double[]{Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY} : null;
        }
        // Solves for x at both bounds; a negative direction swaps them, hence the min and max.
        double first = start + (min - origin) / direction;
        double second = start + (max - origin) / direction;
        return new double[]{Math.min(first, second), Math.max(first, second)};
    }
}
