// Stand-in for Minecraft's record of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
