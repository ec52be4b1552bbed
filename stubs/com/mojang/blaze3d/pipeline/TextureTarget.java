// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    /** The fifth argument is only ever passed as {@code null}; its type is free. */
    public TextureTarget(String label, int width, int height, GpuFormat format, Object unused) {
        // Throws here; blaze3d creates the target's buffers.
        throw new UnsupportedOperationException("stand-in");
    }
}
