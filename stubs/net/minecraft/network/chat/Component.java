// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    @Override
    String getString();

    ComponentContents getContents();

    List<Component> getSiblings();
}
