// Stand-in for Minecraft's record of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui.navigation;

/** Type only: the mod passes nothing but {@code null}. */
public record ScreenRectangle() {
}
