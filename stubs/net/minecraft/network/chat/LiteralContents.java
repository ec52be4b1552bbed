// Stand-in for the contents of Minecraft's literal components (the game's PlainTextContents.LiteralContents).
package net.minecraft.network.chat;

record LiteralContents(String text) implements ComponentContents {
}
