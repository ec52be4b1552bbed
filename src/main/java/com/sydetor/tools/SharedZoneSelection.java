package com.sydetor.tools;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;

/**
 * The server's zone selection: the corner model, the dimension the corners were marked in, and listeners that are
 * told about every change.
 */
public final class SharedZoneSelection {

    /**
     * Copy-on-write, so a listener can be added while another notification is running, and
     * iteration needs no lock.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    /** The corner model. */
    private final ZoneSelection corners = new ZoneSelection();

    /**
     * Written only under the lock in notifyListeners and read without it; volatile makes the
     * newest box visible to other threads.
     */
    private volatile Optional<BuildZone> zoneBox = Optional.empty();
    private volatile String dimensionId;

    public Optional<BuildZone> getZoneBox() {
        return zoneBox;
    }

    /** Marks the first corner in the given dimension; corners from another dimension are cleared first. */
    public synchronized ZoneSelection.Result markFirstCorner(BlockPos pos, String dimension) {
        // This must run before dimensionId is overwritten, because it compares the click against
        // the previous dimension.
        clearIfOtherDimension(dimension);
        ZoneSelection.Result result = corners.setFirstCorner(toPoint(pos));
        this.dimensionId = dimension;
        notifyListeners();
        return result;
    }

    /** Marks the second corner in the given dimension; corners from another dimension are cleared first. */
    public synchronized ZoneSelection.Result markSecondCorner(BlockPos pos, String dimension) {
        clearIfOtherDimension(dimension);
        ZoneSelection.Result result = corners.setSecondCorner(toPoint(pos));
        this.dimensionId = dimension;
        notifyListeners();
        return result;
    }

    /** Clears the corners when the click comes from another dimension than the stored one. */
    private void clearIfOtherDimension(String dimension) {
        if (dimensionId != null && !dimensionId.equals(dimension)) {
            corners.clear();
        }
    }

    /** The dimension of zone. */
    public String getDimension() {
        return dimensionId;
    }

    /** Clears the zone and its dimension. */
    public synchronized void clear() {
        corners.clear();
        dimensionId = null;
        notifyListeners();
    }

    public Optional<GridOffset> getFirstCorner() {
        return corners.getFirstCorner();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        // The box is refreshed before any listener runs, so a listener that calls getZoneBox sees
        // this change.
        this.zoneBox = corners.currentZone();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private static GridOffset toPoint(BlockPos pos) {
        return new GridOffset(pos.getX(), pos.getY(), pos.getZ());
    }
}
