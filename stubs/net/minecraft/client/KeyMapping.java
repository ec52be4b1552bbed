// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int defaultCode;
    private final Category category;

    public KeyMapping(String name, int defaultCode, Category category) {
        this.name = name;
        this.defaultCode = defaultCode;
        this.category = category;
    }

    public boolean consumeClick() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isDown() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Component getTranslatedKeyMessage() {
        throw new UnsupportedOperationException("stand-in");
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
