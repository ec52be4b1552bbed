package com.sydetor.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Finds where additions are still possible in a 3D grid of occupied positions. */
public final class NeighborFinder {
	
	private static final int[][] NEIGHBOR_OFFSETS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
	
	private NeighborFinder() {
	}
	
	/**
	 * All free face neighbours of the occupied positions that pass the
	 * predicate, without duplicates, in the order they are found. The
	 * predicate determines whether a position may be built on.
	 */
	public static List<GridOffset> collectNeighbors(Collection<GridOffset> occupied, Predicate<GridOffset> isAllowed) {
		// A Set input is used as is for lookups; other collections are copied so contains stays
		// constant time.
		Set<GridOffset> occupiedSet = occupied instanceof Set<GridOffset> set ? set : new HashSet<>(occupied);
		Set<GridOffset> seen = new HashSet<>();
		List<GridOffset> neighbors = new ArrayList<>();
		for (GridOffset position : occupied) {
			for (int[] offset : NEIGHBOR_OFFSETS) {
				GridOffset neighbor = position.offsetBy(offset[0], offset[1], offset[2]);
				// The seen check runs before the predicate, so each candidate is tested at most
				// once, even when it borders several occupied positions.
				if (!occupiedSet.contains(neighbor) && seen.add(neighbor) && isAllowed.test(neighbor)) {
					neighbors.add(neighbor);
				}
			}
		}
		return neighbors;
	}
	
}
