/*
 * Immutable integer grid position; offsetBy returns a shifted copy.
 */
package com.sydetor.tools;

public record GridOffset(int x, int y, int z) {

    public GridOffset offsetBy(int dx, int dy, int dz) {
        return new GridOffset(x + dx, y + dy, z + dz);
    }
}
