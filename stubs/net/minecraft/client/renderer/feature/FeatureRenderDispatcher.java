// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
}
