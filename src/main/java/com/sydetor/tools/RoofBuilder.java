package com.sydetor.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plans roofs over a footprint whose two corners share the roof row's y.
 *
 * <p>Each position gets at most one placement; the first one wins.
 * {@link RoofBlockKind#FILL} marks blocks under a sloped face, such as the
 * end walls of gable and shed roofs. Stair facings come from {@link CompassDirection}.
 */
public final class RoofBuilder {
    /** Side length of the largest footprint a roof may cover. */
    public static final int MAX_SPAN = 256;
    /** Largest eave overhang. */
    public static final int MAX_OVERHANG = 3;
    /** Largest end overhang for gable and shed roofs. */
    public static final int MAX_END_OVERHANG = 2;
    /** Largest parapet height for flat roofs. */
    public static final int MAX_PARAPET = 2;

    public enum RoofBlockKind { STAIRS, BLOCK, SLAB, FILL }

    /** One placement of the roof plan. */
    public record RoofPlacement(GridOffset pos, RoofBlockKind kind,
                                CompassDirection facing, StairShape shape) {
    }

    /** Complete roof plan with the bounds of all placements. */
    public record RoofResult(List<RoofPlacement> placements, int topY, Cuboid bounds) {
    }

    private RoofBuilder() {
    }

    /**
     * Symmetric gable roof. The eaves start {@code overhang} rows below the
     * footprint row and the ridge is centered on the footprint.
     */
    public static RoofResult gable(Cuboid area, boolean alongX, int overhang, int endOverhang,
                                   boolean undereave, boolean ridgeCap) {
        int baseY = validateFootprint(area, overhang);
        validateRange("end_overhang", endOverhang, MAX_END_OVERHANG);
        AxisMapper mapper = new AxisMapper(alongX);
        int minAlong = mapper.along(area.getMin());
        int maxAlong = mapper.along(area.getMax());
        int minAcross = mapper.across(area.getMin()) - overhang;
        int maxAcross = mapper.across(area.getMax()) + overhang;
        int eaveY = baseY - overhang;
        // The low-end facing flips on the far side so both slopes point their steps toward the
        // ridge.
        CompassDirection lowEnd = alongX ? CompassDirection.SOUTH : CompassDirection.EAST;
        RoofCollector collector = new RoofCollector();
        // Each row steps one block up and inward from both eaves toward the ridge.
        for (int step = 0; minAcross + step < maxAcross - step; step++) {
            for (int along = minAlong - endOverhang; along <= maxAlong + endOverhang; along++) {
                collector.addStair(mapper.toPos(along, eaveY + step, minAcross + step),
                    lowEnd, StairShape.STRAIGHT);
                collector.addStair(mapper.toPos(along, eaveY + step, maxAcross - step),
                    lowEnd.opposite(), StairShape.STRAIGHT);
            }
        }
        int across = maxAcross - minAcross + 1;
        // For a span of 7 across, the ridge is 3 rows above the eaves; for a span of 6 the last
        // stair row is at 2 and the ridge y is also 2.
        int ridgeY = eaveY + (across - 1) / 2;
        if (across % 2 == 1) {
            for (int along = minAlong - endOverhang; along <= maxAlong + endOverhang; along++) {
                collector.addBlock(mapper.toPos(along, ridgeY, minAcross + across / 2),
                    RoofBlockKind.BLOCK);
                if (ridgeCap) {
                    collector.addBlock(
                        mapper.toPos(along, ridgeY + 1, minAcross + across / 2),
                        RoofBlockKind.SLAB);
                }
            }
        }
        if (undereave) {
            // The gable end walls under the two slopes.
            for (int along : new int[] {minAlong, maxAlong}) {
                // The walls cover only the footprint, not the overhang rows, and stop one row
                // under the stair above each column.
                for (int row = minAcross + overhang; row <= maxAcross - overhang; row++) {
                    // Wall height grows by one per row away from the nearer eave, following the
                    // slope.
                    int wallTop = eaveY + Math.min(row - minAcross, maxAcross - row);
                    for (int y = baseY; y < wallTop; y++) {
                        collector.addBlock(mapper.toPos(along, y, row), RoofBlockKind.FILL);
                    }
                }
            }
        }
        return collector.build(ridgeY);
    }

    /**
     * Hip roof: rings of outer-right stair corners and straight edge stairs.
     * A ring that collapses to a row is filled with blocks, topped with slabs
     * if {@code ridgeCap} is set.
     */
    public static RoofResult hip(Cuboid area, int overhang, boolean ridgeCap) {
        int baseY = validateFootprint(area, overhang);
        RoofCollector collector = new RoofCollector();
        int minX = area.getMin().x() - overhang;
        int minZ = area.getMin().z() - overhang;
        int maxX = area.getMax().x() + overhang;
        int maxZ = area.getMax().z() + overhang;
        int y = baseY - overhang;
        // Rings shrink by one on each side and rise by one until either axis would invert; a
        // narrow side ends the roof early as a block row.
        for (int step = 0; minX + step <= maxX - step && minZ + step <= maxZ - step; step++) {
            y = baseY - overhang + step;
            addRing(collector, minX + step, minZ + step, maxX - step, maxZ - step, y, ridgeCap);
        }
        // y holds the last ring's height, so the result reports the top of the hip rather than the
        // base.
        return collector.build(y);
    }

    /** Pyramid roof: the hip rule for a square area, otherwise an explicit error. */
    public static RoofResult pyramid(Cuboid area, int overhang, boolean ridgeCap) {
        if (area.width() != area.depth()) {
            throw new IllegalArgumentException("A pyramid roof needs a square footprint, got "
                + area.width() + " x " + area.depth() + ". Use a hip roof for a rectangle.");
        }
        return hip(area, overhang, ridgeCap);
    }

    /**
     * Single-slope roof. The stairs face {@code slopeDirection} and climb one
     * block per row along it; a solid high wall stands at the far edge.
     */
    public static RoofResult shed(Cuboid area, CompassDirection slopeDirection, int overhang,
                                  int endOverhang, boolean undereave) {
        int baseY = validateFootprint(area, overhang);
        validateRange("end_overhang", endOverhang, MAX_END_OVERHANG);
        // The along axis runs perpendicular to the slope, so the across axis follows
        // slopeDirection.
        AxisMapper mapper = new AxisMapper(!slopeDirection.isAlongX());
        int sign = slopeDirection.isAlongX() ? slopeDirection.getDx() : slopeDirection.getDz();
        int minAlong = mapper.along(area.getMin());
        int maxAlong = mapper.along(area.getMax());
        int lowEdge = sign > 0 ? mapper.across(area.getMin()) : mapper.across(area.getMax());
        int highEdge = sign > 0 ? mapper.across(area.getMax()) : mapper.across(area.getMin());
        // The low eave extends overhang rows outward beyond the low edge, against the slope
        // direction.
        int startAcross = lowEdge - sign * overhang;
        // With overhang 2 and a footprint 5 deep, rows is 7 and the top stair row lies over the
        // high edge.
        int rows = Math.abs(highEdge - startAcross) + 1;
        RoofCollector collector = new RoofCollector();
        for (int row = 0; row < rows; row++) {
            for (int along = minAlong - endOverhang; along <= maxAlong + endOverhang; along++) {
                collector.addStair(mapper.toPos(along, baseY - overhang + row,
                    startAcross + sign * row), slopeDirection, StairShape.STRAIGHT);
            }
        }
        // Solid high wall under the top row of stairs.
        int ridgeY = baseY - overhang + rows - 1;
        // Stairs were added first, so the wall only fills the columns below them, from baseY up to
        // one under the top row.
        for (int along = minAlong; along <= maxAlong; along++) {
            for (int y = baseY; y < ridgeY; y++) {
                collector.addBlock(mapper.toPos(along, y, highEdge), RoofBlockKind.BLOCK);
            }
        }
        if (undereave) {
            // Triangular end walls under the slope.
            for (int along : new int[] {minAlong, maxAlong}) {
                // highEdge is excluded because the solid wall already fills that row.
                for (int row = lowEdge; row != highEdge; row += sign) {
                    int wallTop = baseY - overhang + Math.abs(row - startAcross);
                    for (int y = baseY; y < wallTop; y++) {
                        collector.addBlock(mapper.toPos(along, y, row), RoofBlockKind.FILL);
                    }
                }
            }
        }
        return collector.build(ridgeY);
    }

    /**
     * Flat roof: a slab layer on the footprint row, stair rings for the
     * overhang, and an optional parapet wall of {@code parapet + 1} blocks on
     * the footprint edge.
     */
    public static RoofResult flat(Cuboid area, int overhang, int parapet) {
        int baseY = validateFootprint(area, overhang);
        validateRange("parapet", parapet, MAX_PARAPET);
        int minX = area.getMin().x();
        int minZ = area.getMin().z();
        int maxX = area.getMax().x();
        int maxZ = area.getMax().z();
        RoofCollector collector = new RoofCollector();
        // Overhang rings, one row lower for each ring outward.
        for (int ring = overhang; ring >= 1; ring--) {
            addRing(collector, minX - ring, minZ - ring, maxX + ring, maxZ + ring,
                baseY - ring, false);
        }
        // Parapet blocks are added before the slabs so the edge keeps its wall instead of a slab
        // at baseY.
        if (parapet > 0) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (x == minX || x == maxX || z == minZ || z == maxZ) {
                        for (int y = baseY; y <= baseY + parapet; y++) {
                            collector.addBlock(new GridOffset(x, y, z), RoofBlockKind.BLOCK);
                        }
                    }
                }
            }
        }
        // Slab layer over the whole footprint.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                collector.addBlock(new GridOffset(x, baseY, z), RoofBlockKind.SLAB);
            }
        }
        return collector.build(baseY);
    }

    /**
     * One stair ring from (minX, minZ) to (maxX, maxZ): outer-right corners and
     * straight edges. Collapses to a block row, with optional slabs on top,
     * when the ring has no interior.
     */
    private static void addRing(RoofCollector collector, int minX, int minZ, int maxX, int maxZ,
                                int y, boolean ridgeCap) {
        // A ring with one row or column has no corners to turn, so it becomes a straight block
        // line.
        if (minX == maxX || minZ == maxZ) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    collector.addBlock(new GridOffset(x, y, z), RoofBlockKind.BLOCK);
                    if (ridgeCap) {
                        collector.addBlock(new GridOffset(x, y + 1, z), RoofBlockKind.SLAB);
                    }
                }
            }
            return;
        }
        // Standard four corners, clockwise starting at north-west.
        collector.addStair(new GridOffset(minX, y, minZ), CompassDirection.EAST, StairShape.OUTER_RIGHT);
        collector.addStair(new GridOffset(maxX, y, minZ), CompassDirection.SOUTH, StairShape.OUTER_RIGHT);
        collector.addStair(new GridOffset(maxX, y, maxZ), CompassDirection.WEST, StairShape.OUTER_RIGHT);
        collector.addStair(new GridOffset(minX, y, maxZ), CompassDirection.NORTH, StairShape.OUTER_RIGHT);
        // Straight edge stairs between the corners.
        for (int x = minX + 1; x < maxX; x++) {
            collector.addStair(new GridOffset(x, y, minZ), CompassDirection.SOUTH, StairShape.STRAIGHT);
            collector.addStair(new GridOffset(x, y, maxZ), CompassDirection.NORTH, StairShape.STRAIGHT);
        }
        for (int z = minZ + 1; z < maxZ; z++) {
            collector.addStair(new GridOffset(minX, y, z), CompassDirection.EAST, StairShape.STRAIGHT);
            collector.addStair(new GridOffset(maxX, y, z), CompassDirection.WEST, StairShape.STRAIGHT);
        }
    }

    private static int validateFootprint(Cuboid area, int overhang) {
        if (area.getMin().y() != area.getMax().y()) {
            throw new IllegalArgumentException(
                "The footprint corners must have the same y (the roof row at the wall line), "
                    + "got y=" + area.getMin().y() + " and y=" + area.getMax().y() + ".");
        }
        // MAX_SPAN bounds the planned placement count and the loop sizes.
        if (area.width() > MAX_SPAN || area.depth() > MAX_SPAN) {
            throw new IllegalArgumentException("A roof can cover at most " + MAX_SPAN
                + " blocks per side, got " + area.width() + " x " + area.depth() + ".");
        }
        validateRange("overhang", overhang, MAX_OVERHANG);
        return area.getMin().y();
    }

    private static void validateRange(String name, int value, int max) {
        if (value < 0 || value > max) {
            throw new IllegalArgumentException(
                name + " must be 0.." + max + ", got " + value + ".");
        }
    }

    /** Maps one footprint between (along, across) and (x, z); self-inverse. */
    record AxisMapper(boolean alongX) {
        int along(GridOffset pos) {
            return alongX ? pos.x() : pos.z();
        }

        int across(GridOffset pos) {
            return alongX ? pos.z() : pos.x();
        }

        /**
         * Swapping along and across twice returns the same coordinates, so one mapper serves both
         * directions.
         */
        GridOffset toPos(int along, int y, int across) {
            return alongX ? new GridOffset(along, y, across) : new GridOffset(across, y, along);
        }
    }

    /** Accumulates placements with one per position; first decision wins. */
    static final class RoofCollector {
        private final List<RoofPlacement> placements = new ArrayList<>();
        private final Set<GridOffset> seen = new HashSet<>();

        void addStair(GridOffset pos, CompassDirection facing, StairShape shape) {
            // Set.add returns false for a position already taken, so the earlier placement stays.
            if (seen.add(pos)) {
                placements.add(new RoofPlacement(pos, RoofBlockKind.STAIRS, facing, shape));
            }
        }

        void addBlock(GridOffset pos, RoofBlockKind kind) {
            if (seen.add(pos)) {
                placements.add(new RoofPlacement(pos, kind, null, null));
            }
        }

        /**
         * With no placements the bounds stay at the extreme sentinel values.
         */
        RoofResult build(int topY) {
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (RoofPlacement placement : placements) {
                GridOffset pos = placement.pos();
                minX = Math.min(minX, pos.x());
                minY = Math.min(minY, pos.y());
                minZ = Math.min(minZ, pos.z());
                maxX = Math.max(maxX, pos.x());
                maxY = Math.max(maxY, pos.y());
                maxZ = Math.max(maxZ, pos.z());
            }
            return new RoofResult(List.copyOf(placements), topY,
                new Cuboid(new GridOffset(minX, minY, minZ), new GridOffset(maxX, maxY, maxZ)));
        }
    }
}
