// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    public RenderTarget mainRenderTarget() {
        // Throws here; the game returns its main render target.
        throw new UnsupportedOperationException("stand-in");
    }
}
