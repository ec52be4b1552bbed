// Stand-in for Forge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface ForgeLayer {
    void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
