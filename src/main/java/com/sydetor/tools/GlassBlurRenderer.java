/*
 * Renders a blurred copy of the game's main render target behind rounded glass panels, as a
 * picture-in-picture GUI renderer. createRenderState turns a panel rect given in physical pixels
 * into a state with GUI-space bounds. prepare runs the loaded post chain into a fixed-size
 * offscreen target, then queues that target's texture as blits behind the panel, clipped to the
 * rounded corners by grouping rows that share one corner inset. Two static flags report the
 * outcome to callers through isActive and isFailed; a failure stays latched until reset is called.
 * renderToTexture draws nothing, and close releases the offscreen target and the resource pool.
 */
package com.sydetor.tools;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

public final class GlassBlurRenderer extends PictureInPictureRenderer<GlassBlurRenderer.GlassBlurState> {
    /**
     * Set when a blur run throws or the post effect cannot be loaded; panels then render
     * plain translucent glass until {@link #reset()} is called.
     */
    private static volatile boolean blurFailed;
    /** True after the last blur run succeeded. */
    private static volatile boolean blurActive;
    private static final Identifier glassBlurEffectId = Identifier.fromNamespaceAndPath("sydetor", "glass_blur");
    /**
     * Names the extra target the post chain writes into; renderBlur binds it to backdropTarget.
     */
    private static final Identifier glassLayerId = Identifier.fromNamespaceAndPath("sydetor", "glass");
    /** Size of the offscreen target the blurred backdrop is written to. */
    private static final int backdropWidth = 480;
    private static final int backdropHeight = 270;
    /**
     * Passed to each frame-graph execution; its frame is ended after every run, and it is closed
     * in close().
     */
    private final CrossFrameResourcePool frameResources = new CrossFrameResourcePool(3);
    /**
     * Created lazily once the post chain has loaded, reused across frames, and destroyed and
     * cleared in close().
     */
    private @Nullable TextureTarget backdropTarget;

    public static boolean isActive() {
        // A latched failure overrides a stale active flag, so callers never see both as true.
        return blurActive && !blurFailed;
    }

    public static boolean isFailed() {
        return blurFailed;
    }

    public static void reset() {
        blurFailed = false;
        blurActive = false;
    }

    /**
     * Builds the render state for a panel given in physical pixels; the GUI-space bounds
     * are the pixel rect divided by the GUI scale, rounded outwards.
     */
    static GlassBlurState createRenderState(final Matrix3x2fc pose, final int pixelX, final int pixelY,
                                            final int pixelW, final int pixelH, final int radius, final int guiScale,
                                            final float alpha) {
        // floorDiv rounds down, and -floorDiv(-n, s) rounds up, so the GUI rect always covers the
        // pixel rect; e.g. pixelX 5, width 10, scale 2 gives left 2 and right -floorDiv(-15, 2) =
        // 8.
        final int left = Math.floorDiv(pixelX, guiScale);
        final int top = Math.floorDiv(pixelY, guiScale);
        final int right = -Math.floorDiv(-(pixelX + pixelW), guiScale);
        final int bottom = -Math.floorDiv(-(pixelY + pixelH), guiScale);
        // The pose is copied so that later changes to the caller's matrix do not alter the queued
        // state.
        final Matrix3x2f poseCopy = new Matrix3x2f(pose);
        // Alpha is clamped to a byte: 0.5 gives round(127.5) = 128, and 1.3 gives 255.
        final int alphaByte = Math.max(0, Math.min(255, Math.round(255f * alpha)));
        return new GlassBlurState(left, top, right, bottom, poseCopy, pixelX, pixelY, pixelW, pixelH, radius,
                alphaByte, null,
                PictureInPictureRenderState.getBounds(left, top, right, bottom, poseCopy, null));
    }

    @Override
    public Class<GlassBlurState> getRenderStateClass() {
        return GlassBlurState.class;
    }

    /**
     * Runs the blur for one panel; any failure disables the blur for later frames.
     */
    @Override
    public void prepare(final GlassBlurState glassState, final GuiRenderState state,
                        final FeatureRenderDispatcher featureDispatcher, final int guiScale) {
        // Once failure is latched, no chain is run and panels fall back to their plain tint.
        if (blurFailed) {
            blurActive = false;
            return;
        }
        try {
            renderBlur(glassState, state, guiScale);
        } catch (final RuntimeException | LinkageError e) {
            blurFailed = true;
            blurActive = false;
            SydeTorMod.LOGGER.error("Voxelwright AI glass blur failed; falling back to plain translucent glass", e);
        }
    }

    /**
     * Renders the blurred backdrop into the offscreen target, then blits it behind the
     * panel as one quad per run of rows that share the same corner inset.
     */
    private void renderBlur(final GlassBlurState glassState, final GuiRenderState state, final int guiScale) {
        final Minecraft minecraft = Minecraft.getInstance();
        final RenderTarget mainTarget = minecraft.gameRenderer.mainRenderTarget();
        // An unusable main target only clears the active flag and does not latch failure, so the
        // blur is tried again on the next panel.
        if (mainTarget.getColorTexture() == null || mainTarget.width < 8 || mainTarget.height < 8) {
            blurActive = false;
            return;
        }
        // The chain is requested with the two external targets it may use: the main target and the
        // glass layer.
        final PostChain chain = minecraft.getShaderManager().getPostChain(glassBlurEffectId,
                Set.of(PostChain.MAIN_TARGET_ID, glassLayerId));
        if (chain == null) {
            blurFailed = true;
            blurActive = false;
            SydeTorMod.LOGGER.error("Voxelwright AI glass blur: the post effect {} could not be loaded", glassBlurEffectId);
            return;
        }
        if (this.backdropTarget == null) {
            this.backdropTarget = new TextureTarget("Voxelwright AI glass", backdropWidth, backdropHeight,
                    GpuFormat.RGBA8_UNORM, null);
        }

        final FrameGraphBuilder frame = new FrameGraphBuilder();
        // This map backs the target bundle, so targets the chain replaces while building the graph
        // are seen by later lookups.
        final Map<Identifier, ResourceHandle<RenderTarget>> targets = new HashMap<>();
        targets.put(PostChain.MAIN_TARGET_ID, frame.importExternal("main", mainTarget));
        targets.put(glassLayerId, frame.importExternal("glass", this.backdropTarget));
        // The chain is sized from the main target, while its glass output is the fixed 480x270
        // backdrop target.
        chain.addToFrame(frame, mainTarget.width, mainTarget.height, new PostChain.TargetBundle() {
            public void replace(final Identifier targetName, final ResourceHandle<RenderTarget> newTarget) {
                targets.put(targetName, newTarget);
            }

            public @Nullable ResourceHandle<RenderTarget> get(final Identifier targetName) {
                return targets.get(targetName);
            }
        });
        frame.execute(this.frameResources);
        this.frameResources.endFrame();

        final int pixelW = glassState.pixelWidth();
        final int pixelH = glassState.pixelHeight();
        // Scaling the GUI pose by 1/guiScale lets the blits below use physical-pixel coordinates.
        final Matrix3x2f posePixels = new Matrix3x2f(glassState.pose()).scale(1f / guiScale);
        // The radius is clamped to half the smaller side so the top and bottom corner arcs never
        // overlap.
        final int radius = Math.min(glassState.cornerRadius(), Math.min(pixelW, pixelH) / 2);
        final TextureSetup backdrop = TextureSetup.singleTexture(this.backdropTarget.getColorTextureView(),
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
        final int tint = ARGB.color(glassState.alpha(), 255, 255, 255);
        int runStart = 0;
        // Rows are grouped into runs of equal rounded-up inset; with height 10 and radius 3 the
        // insets are 2,1,1,0,0,0,0,1,1,2, giving five blits.
        int runInset = (int) Math.ceil(Shapes.cornerInset(0, pixelH, radius));
        for (int py = 1; py <= pixelH; py++) {
            // The -1 on the past-the-end row never equals a real inset, which is at least 0, so
            // the last run is always flushed.
            final int inset = py == pixelH ? -1 : (int) Math.ceil(Shapes.cornerInset(py, pixelH, radius));
            if (inset == runInset) {
                continue;
            }
            addBlurBlit(state, backdrop, posePixels, glassState, mainTarget.width, mainTarget.height,
                    runStart, py, runInset, tint);
            runStart = py;
            runInset = inset;
        }
        // Set only after every run has been queued, so an exception thrown earlier leaves it
        // false.
        blurActive = true;
    }

    private static void addBlurBlit(final GuiRenderState state, final TextureSetup backdrop,
                                    final Matrix3x2f posePixels, final GlassBlurState glassState, final int mainW,
                                    final int mainH, final int fromRow, final int toRow, final int inset,
                                    final int tint) {
        final int pixelW = glassState.pixelWidth();
        // Skips empty runs and rows whose insets use up the whole width.
        if (toRow <= fromRow || pixelW - 2 * inset <= 0) {
            return;
        }
        // UVs are normalised by the main target's size, so the smaller backdrop texture is sampled
        // at the panel's relative screen position.
        final float u0 = (float) (glassState.pixelX() + inset) / mainW;
        final float u1 = (float) (glassState.pixelX() + pixelW - inset) / mainW;
        // v is flipped as 1 minus the normalised row, so the top of the panel reads from the high
        // end of the texture.
        final float v0 = 1f - (float) (glassState.pixelY() + fromRow) / mainH;
        final float v1 = 1f - (float) (glassState.pixelY() + toRow) / mainH;
        state.addBlitToCurrentLayer(new BlitRenderState(RenderPipelines.GUI_TEXTURED, backdrop, posePixels,
                glassState.pixelX() + inset, glassState.pixelY() + fromRow,
                glassState.pixelX() + pixelW - inset, glassState.pixelY() + toRow, u0, u1, v0, v1, tint, null));
    }

    /**
     * Left empty because all drawing happens in prepare through direct blits.
     */
    @Override
    protected void renderToTexture(final GlassBlurState glassState, final PoseStack poseStack,
                                   final SubmitNodeCollector collector) {
    }

    @Override
    protected String getTextureLabel() {
        return "Voxelwright AI glass backdrop";
    }

    @Override
    public void close() {
        // The field is cleared after the buffers are destroyed, so a later prepare would create a
        // new target.
        if (this.backdropTarget != null) {
            this.backdropTarget.destroyBuffers();
            this.backdropTarget = null;
        }
        this.frameResources.close();
        super.close();
    }

    /**
     * Render state of one glass panel: the GUI-space bounds, the pose, and the panel
     * rect, corner radius and alpha in physical pixels.
     */
    public record GlassBlurState(int gridX0, int gridY0, int gridX1, int gridY1, Matrix3x2fc pose,
                                 int pixelX, int pixelY, int pixelWidth, int pixelHeight, int cornerRadius,
                                 int alpha, @Nullable ScreenRectangle scissorArea,
                                 @Nullable ScreenRectangle bounds) implements PictureInPictureRenderState {
        /**
         * A fixed scale of 1 is used because the blits already handle GUI scaling through the
         * pixel pose.
         */
        @Override
        public float scale() {
            return 1f;
        }

        @Override
        public int x0() {
            // The x0 to y1 accessors expose the rounded-out GUI-space bounds that
            // createRenderState computed.
            return this.gridX0;
        }

        @Override
        public int y0() {
            return this.gridY0;
        }

        @Override
        public int x1() {
            return this.gridX1;
        }

        @Override
        public int y1() {
            return this.gridY1;
        }
    }
}
