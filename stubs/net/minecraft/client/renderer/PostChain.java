// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;

import net.minecraft.resources.Identifier;

public class PostChain {
    public static final Identifier MAIN_TARGET_ID = Identifier.fromNamespaceAndPath("minecraft", "main");

    public void addToFrame(FrameGraphBuilder frame, int width, int height, TargetBundle targets) {
        // Throws here; the game adds the chain's passes to the frame.
        throw new UnsupportedOperationException("stand-in");
    }

    public interface TargetBundle {
        void replace(Identifier id, ResourceHandle<RenderTarget> target);

        ResourceHandle<RenderTarget> get(Identifier id);
    }
}
