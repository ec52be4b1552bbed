// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;

    /**
     * Throws here; blaze3d's returns the color texture.
     */
    public GpuTexture getColorTexture() {
        throw new UnsupportedOperationException("stand-in");
    }

    public GpuTextureView getColorTextureView() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void destroyBuffers() {
        throw new UnsupportedOperationException("stand-in");
    }
}
