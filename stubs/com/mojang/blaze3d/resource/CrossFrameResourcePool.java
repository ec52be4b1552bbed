// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.resource;

public class CrossFrameResourcePool {
    /**
     * framesToKeep is ignored; blaze3d keeps resources that many frames.
     */
    public CrossFrameResourcePool(int framesToKeep) {
    }

    public void endFrame() {
        throw new UnsupportedOperationException("stand-in");
    }

    /** The stand-in pool holds no resources, so there is nothing to release. */
    public void close() {
    }
}
