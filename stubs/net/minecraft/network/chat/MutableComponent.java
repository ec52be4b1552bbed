// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public MutableComponent withStyle(Style style) {
        // Replaces the style outright, unlike the game's withStyle, which merges the given style
        // onto the current one.
        this.style = style;
        return this;
    }

    /** Adds a sibling: its text follows this component's own. */
    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The contents' text followed by the siblings' text. */
    @Override
    public String getString() {
        StringBuilder text = new StringBuilder();
        if (contents instanceof LiteralContents literal) {
            text.append(literal.text());
        } else if (contents instanceof TranslatableContents translatable) {
            text.append(EnglishTexts.render(translatable));
        }
        for (Component sibling : siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }
}
