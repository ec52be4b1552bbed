package com.sydetor.tools;

/**
 * Integer grid offset; offsetBy returns a new value and leaves this one unchanged.
 */
public record GridOffset(int x, int y, int z) {

    public GridOffset offsetBy(int px, int py, int pz) {
        return new GridOffset(x + px, y + py, z + pz);
    }
}
