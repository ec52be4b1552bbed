// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.resource.ResourceHandle;

public class FrameGraphBuilder {
    public FrameGraphBuilder() {
    }

    public <T> ResourceHandle<T> importExternal(String name, T resource) {
        // Throws here; blaze3d returns a handle to the resource.
        throw new UnsupportedOperationException("stand-in");
    }

    public void execute(CrossFrameResourcePool resourcePool) {
        throw new UnsupportedOperationException("stand-in");
    }
}
