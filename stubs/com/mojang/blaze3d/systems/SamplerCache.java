// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.FilterMode;

public class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filterMode) {
        throw new UnsupportedOperationException("stand-in");
    }
}
