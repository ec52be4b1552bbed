package com.sydetor.tools;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class GlowRenderer {
    private GlowRenderer() {}

    /** Snaps a size to the tile layout's extent at the current GUI scale. */
    public static float snapToPixel(float size) {
        float guiScale = Shapes.getGuiScale();
        // Rounds to device pixels, snaps to the tile grid's width, and converts back to GUI units, so the
        // icon size matches what drawGlow lays out.
        return Math.max(0f, TileLayout.gridWidth(Math.round(size * guiScale))) / guiScale;
    }

    public static void drawGlow(GuiGraphicsExtractor graphics, float x, float y, float size, float alpha) {
        float guiScale = Shapes.getGuiScale();
        int span = Math.round(size * guiScale);
        // Below 12 device pixels, or at near-zero alpha, nothing is drawn.
        if (span < 12 || alpha <= 0.01f) return;
        int left = Math.round(x * guiScale), top = Math.round(y * guiScale);
        graphics.pose().pushMatrix();
        graphics.pose().scale(1f / guiScale, 1f / guiScale);
        // Each tile is one vertical gradient, with its colors scaled by the given alpha.
        for (TileLayout.Tile tile : TileLayout.buildTiles(span))
            graphics.fillGradient(left + tile.left(), top + tile.top(), left + tile.right(), top + tile.bottom(),
                    UiTheme.withAlpha(tile.topColor(), alpha), UiTheme.withAlpha(tile.bottomColor(), alpha));
        graphics.pose().popMatrix();
    }
}
