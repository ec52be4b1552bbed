/*
 * Reads the GuiRenderState held by a GuiGraphicsExtractor through reflection, from a single shared
 * instance. The field is found by its declared type, made accessible, cached in a volatile field
 * and then used for every read.
 */
package com.sydetor.tools;

import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/** Reads the render state a graphics object records into, which the game keeps in a private field. */
final class GuiRenderAccess {
    private static final GuiRenderAccess INSTANCE = new GuiRenderAccess();

    /** Found on first use by its type, then kept. */
    private volatile Field field;

    private GuiRenderAccess() {
    }

    static GuiRenderAccess getInstance() {
        return INSTANCE;
    }

    GuiRenderState getRenderState(GuiGraphicsExtractor graphics) {
        try {
            return (GuiRenderState) renderStateField().get(graphics);
        } catch (IllegalAccessException e) {
            // Wraps the checked reflection failure in an unchecked exception for callers.
            throw new IllegalStateException("GuiGraphicsExtractor render state is not accessible", e);
        }
    }

    private Field renderStateField() {
        // The volatile field is read once into a local. Threads that race on first use each search
        // and store the same field.
        Field found = this.field;
        if (found == null) {
            for (Field candidate : GuiGraphicsExtractor.class.getDeclaredFields()) {
                // Matches the exact type and stops at the first such declared field.
                if (candidate.getType() == GuiRenderState.class) {
                    // Needed because the field is private; without it, get would throw
                    // IllegalAccessException.
                    candidate.setAccessible(true);
                    found = candidate;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("GuiGraphicsExtractor has no GuiRenderState field");
            }
            this.field = found;
        }
        return found;
    }
}
