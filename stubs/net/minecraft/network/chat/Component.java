// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** A translated text: {@code getString()} renders its English text with the arguments filled in. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    @Override
    String getString();

    ComponentContents getContents();

    List<Component> getSiblings();
}
