// Stand-in for Minecraft's record of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.input;

/** {@code x} and {@code y} are in GUI coordinates. */
public record MouseButtonEvent(double x, double y, int button) {
}
