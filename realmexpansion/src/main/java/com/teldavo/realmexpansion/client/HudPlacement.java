/*
 * Places and scales the cultivation HUD box. Rules holds side-effect-free arithmetic for
 * anchoring, clamping, snapping, corner-drag resizing and the transform that moves drawn content,
 * while the outer class keeps the edit-session state and applies that transform to a GUI
 * PoseStack. An editor calls beginEdit, then preview as the user drags, then endEdit, which writes
 * to RealmExpansionConfig only if preview ran. Renderers call open before drawing the HUD and
 * close afterwards, and LeftOpen closes any transform still left open when an overlay starts or
 * the GUI pass ends. settle resets the stored placement once whenever ConfigExtensionHud.places()
 * becomes true.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.cultivation.config.ModClientConfig;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class HudPlacement {

    private HudPlacement() {
    }

    /**
     * Offsets are pixels relative to the anchor point (anchorX, HUD_Y), and scales are percentages
     * of the HUD_WIDTH by HUD_MAIN_HEIGHT base box.
     */
    public static final class Rules {

        public static final int HUD_X = 6;

        public static final int HUD_Y = 6;

        public static final int HUD_WIDTH = 120;

        public static final int HUD_MAIN_HEIGHT = 30;

        public static final int DEFAULT_SCALE = 100;

        public static final int LEAST_SCALE = 50;

        public static final int MOST_SCALE = 300;

        public static final int SCALE_STEP = 10;

        public static final int MOST_OFFSET = 2000;

        /**
         * Offsets within this many pixels of zero on both axes are pulled back to zero by
         * snapHome.
         */
        public static final int HOME_SNAP = 10;

        /**
         * Marks "no corner"; the real corners must stay numbered 0 to 3 because corner() loops
         * from 0 up to BOTTOM_RIGHT.
         */
        public static final int NONE = -1;

        public static final int TOP_LEFT = 0;

        public static final int TOP_RIGHT = 1;

        public static final int BOTTOM_LEFT = 2;

        public static final int BOTTOM_RIGHT = 3;

        /**
         * Side of the square grab area around each corner; corner() accepts points within half of
         * it on each axis.
         */
        public static final int HANDLE = 10;

        private Rules() {
        }

        public static boolean shown(boolean alwaysShown,
                                    boolean hasTechnique,
                                    boolean soul,
                                    boolean status,
                                    boolean badge) {
            // The technique source also counts as showing something when alwaysShown is set, even
            // without a technique.
            return soul || techniqueAnswer(alwaysShown, hasTechnique)
                    || status || badge;
        }

        public static boolean techniqueAnswer(boolean alwaysShown,
                                              boolean hasTechnique) {
            return alwaysShown || hasTechnique;
        }

        public static int anchorX(int screenWidth, boolean rightAligned) {
            // Right alignment puts the box's right edge HUD_X from the screen edge, e.g. width 320
            // gives 320 - 120 - 6 = 194; the max keeps it at HUD_X on screens narrower than 132.
            return rightAligned
                    ? Math.max(HUD_X, screenWidth - HUD_WIDTH - HUD_X)
                    : HUD_X;
        }

        public static int clampScale(int percent) {
            return Math.max(LEAST_SCALE, Math.min(MOST_SCALE, percent));
        }

        /**
         * NaN is caught first because Math.round(NaN) is 0, which would clamp to 50 rather than
         * the default 100.
         */
        public static int snapScale(double percent) {
            if (Double.isNaN(percent)) {
                return DEFAULT_SCALE;
            }
            // Rounds to the nearest step before clamping: 137.4 gives 14 steps, so 140; 45 gives
            // round(4.5) = 5 steps, so 50; 1000 clamps to 300.
            long steps = Math.round(percent / SCALE_STEP);
            long snapped = Math.max(LEAST_SCALE, Math.min(MOST_SCALE,
                    steps * SCALE_STEP));
            return (int) snapped;
        }

        public static int clampOffset(int offset) {
            return Math.max(-MOST_OFFSET, Math.min(MOST_OFFSET, offset));
        }

        /**
         * The scale is clamped first, so 150 gives 180 and 20 is treated as 50, giving 60.
         */
        public static int boxWidth(int scalePercent) {
            return (int) Math.round(
                    HUD_WIDTH * clampScale(scalePercent) / 100.0);
        }

        /**
         * At 75 the height is 22.5, which Math.round lifts to 23.
         */
        public static int boxHeight(int scalePercent) {
            return (int) Math.round(
                    HUD_MAIN_HEIGHT * clampScale(scalePercent) / 100.0);
        }

        /**
         * Pulls the edge into 0 to screenSize - size; a box larger than the screen pins to 0. For
         * example, edge 300 with size 120 on a 320 screen gives 200.
         */
        public static int keepOn(int edge, int size, int screenSize) {
            int most = Math.max(0, screenSize - size);
            return Math.max(0, Math.min(most, edge));
        }

        /**
         * Uses the same {offsetX, offsetY, scale} layout as the editing array.
         */
        public static int[] fresh() {
            return new int[]{0, 0, DEFAULT_SCALE};
        }

        /**
         * Compares clamped values, so a stored offset of 0 still counts while a stored scale of 20
         * does not, because it clamps to 50.
         */
        public static boolean isFresh(int offsetX, int offsetY,
                                      int scalePercent) {
            return clampOffset(offsetX) == 0
                    && clampOffset(offsetY) == 0
                    && clampScale(scalePercent) == DEFAULT_SCALE;
        }

        public static int[] snapHome(int offsetX, int offsetY) {
            // Both axes must be near zero: (8, -10) becomes (0, 0), but (8, 11) is kept.
            if (Math.abs(offsetX) <= HOME_SNAP && Math.abs(offsetY) <= HOME_SNAP) {
                return new int[]{0, 0};
            }
            return new int[]{offsetX, offsetY};
        }

        /**
         * Gives the top-left where the HUD is drawn without any transform. A negative x in
         * extPlace falls back to anchorX, while its y is always used.
         */
        public static int[] drawnCorner(int anchorX, int[] extPlace) {
            if (extPlace == null) {
                return new int[]{anchorX, HUD_Y};
            }
            return new int[]{
                    extPlace[0] >= 0 ? extPlace[0] : anchorX,
                    extPlace[1]};
        }

        public static boolean standsAside(boolean extPlaces, boolean editing) {
            return extPlaces && !editing;
        }

        public static boolean yields(boolean extPlaces, boolean editing,
                                     int offsetX, int offsetY,
                                     int scalePercent) {
            return standsAside(extPlaces, editing)
                    && !isFresh(offsetX, offsetY, scalePercent);
        }

        public static boolean writesOnClose(boolean changed) {
            return changed;
        }

        public static boolean releasesOnClose(boolean changed,
                                              boolean extPlaces) {
            return changed && extPlaces;
        }

        /**
         * Without an external place, the editor starts from the stored values, clamped. With one,
         * it starts from where that place draws the box, written as offsets at default scale:
         * anchorX 6 and extPlace {50, 40} give {44, 34, 100}, and {-1, 40} gives {0, 34, 100}.
         */
        public static int[] editorStart(int offsetX, int offsetY,
                                        int scalePercent, int anchorX,
                                        int[] extPlace) {
            if (extPlace == null) {
                return new int[]{clampOffset(offsetX),
                        clampOffset(offsetY), clampScale(scalePercent)};
            }
            int[] corner = drawnCorner(anchorX, extPlace);
            return new int[]{clampOffset(corner[0] - anchorX),
                    clampOffset(corner[1] - HUD_Y), DEFAULT_SCALE};
        }

        /**
         * Returns null when no transform is needed, that is, when an external place is active
         * outside editing or when the result would be the identity. Otherwise it returns {targetX,
         * targetY, cornerX, cornerY, scale}, meaning content drawn at the corner lands at the
         * target, scaled by scale/100.
         */
        public static int[] frame(int offsetX, int offsetY,
                                  int scalePercent, int anchorX,
                                  int[] extPlace, boolean editing,
                                  int screenWidth, int screenHeight) {
            if (standsAside(extPlace != null, editing)) {
                return null;
            }
            // Huge offsets are pulled back on screen: offsetX 2000 on a 320-wide screen at 100
            // gives left = keepOn(2006, 120, 320) = 200, so at[0] = 194.
            int[] at = onScreen(offsetX, offsetY, scalePercent, anchorX,
                    screenWidth, screenHeight);
            int[] corner = drawnCorner(anchorX, extPlace);
            int size = clampScale(scalePercent);
            int targetX = anchorX + at[0];
            int targetY = HUD_Y + at[1];
            if (targetX == corner[0] && targetY == corner[1] && size == DEFAULT_SCALE) {
                return null;
            }
            return new int[]{targetX, targetY, corner[0], corner[1], size};
        }

        /**
         * Maps a point in untransformed drawing coordinates to its position on screen, the same
         * mapping open applies. With frame {100, 50, 6, 6, 200}, the point (16, 6) lands at (120,
         * 50).
         */
        public static double[] landing(double x, double y,
                                       int[] frame) {
            if (frame == null) {
                return new double[]{x, y};
            }
            double s = frame[4] / 100.0;
            return new double[]{
                    frame[0] + s * (x - frame[2]),
                    frame[1] + s * (y - frame[3])};
        }

        /**
         * Returns offsets from the anchor, not screen coordinates, after the scaled box has been
         * kept fully on screen.
         */
        public static int[] onScreen(int offsetX, int offsetY,
                                     int scalePercent, int anchorX,
                                     int screenWidth, int screenHeight) {
            int left = keepOn(anchorX + clampOffset(offsetX),
                    boxWidth(scalePercent), screenWidth);
            int top = keepOn(HUD_Y + clampOffset(offsetY),
                    boxHeight(scalePercent), screenHeight);
            return new int[]{left - anchorX, top - HUD_Y};
        }

        public static boolean onRight(int corner) {
            return corner == TOP_RIGHT || corner == BOTTOM_RIGHT;
        }

        public static boolean onBottom(int corner) {
            return corner == BOTTOM_LEFT || corner == BOTTOM_RIGHT;
        }

        /**
         * Gives the diagonally opposite corner, or NONE for any value outside 0 to 3.
         */
        public static int across(int corner) {
            return switch (corner) {
                case TOP_LEFT -> BOTTOM_RIGHT;
                case TOP_RIGHT -> BOTTOM_LEFT;
                case BOTTOM_LEFT -> TOP_RIGHT;
                case BOTTOM_RIGHT -> TOP_LEFT;
                default -> NONE;
            };
        }

        public static int[] cornerAt(int corner, int left, int top,
                                     int width, int height) {
            return new int[]{
                    onRight(corner) ? left + width : left,
                    onBottom(corner) ? top + height : top};
        }

        /**
         * Picks the corner whose handle square holds the mouse. When squares overlap on a small
         * box, the corner with the smallest squared distance wins, and the lower index wins a tie.
         * With a reach of 5, a mouse 4 right and 4 below the top-left still selects TOP_LEFT.
         */
        public static int corner(double mouseX, double mouseY,
                                 int left, int top, int width, int height) {
            double reach = HANDLE / 2.0;
            int best = NONE;
            double nearest = Double.MAX_VALUE;
            for (int c = 0; c <= BOTTOM_RIGHT; c++) {
                int[] at = cornerAt(c, left, top, width, height);
                double dx = Math.abs(mouseX - at[0]);
                double dy = Math.abs(mouseY - at[1]);
                if (dx > reach || dy > reach) {
                    continue;
                }
                double d = dx * dx + dy * dy;
                if (d < nearest) {
                    nearest = d;
                    best = c;
                }
            }
            return best;
        }

        /**
         * Edges count as inside on all four sides.
         */
        public static boolean inside(double mouseX, double mouseY,
                                     int left, int top, int width, int height) {
            return mouseX >= left && mouseX <= left + width
                    && mouseY >= top && mouseY <= top + height;
        }

        /**
         * Measures the mouse from the fixed point along each axis, signed so that moving away on
         * the dragged corner's side is positive. It follows whichever axis strayed further from
         * the box size at startScale, turns that into a percentage and snaps it. For BOTTOM_RIGHT
         * with fixed (6, 6), start 100 and mouse (186, 40), across is 180, 60 past 120, while down
         * is 34, only 4 past 30, so the scale is 150.
         */
        public static int dragScale(int corner, double mouseX, double mouseY,
                                    int fixedX, int fixedY, int startScale) {
            if (corner == NONE) {
                return clampScale(startScale);
            }
            double across = onRight(corner) ? (mouseX - fixedX) : (fixedX - mouseX);
            double down = onBottom(corner) ? (mouseY - fixedY) : (fixedY - mouseY);
            double wasAcross = HUD_WIDTH * startScale / 100.0;
            double wasDown = HUD_MAIN_HEIGHT * startScale / 100.0;
            boolean byAcross = Math.abs(across - wasAcross) >= Math.abs(down - wasDown);
            double chosen = byAcross
                    ? across * 100.0 / HUD_WIDTH
                    : down * 100.0 / HUD_MAIN_HEIGHT;
            return snapScale(chosen);
        }

        /**
         * Puts the fixed point on the side opposite the dragged corner. For BOTTOM_RIGHT the
         * top-left is the fixed point itself, and for TOP_LEFT at 150 it is (fixedX - 180, fixedY
         * - 45).
         */
        public static int[] fromFixed(int corner, int fixedX, int fixedY,
                                      int scalePercent) {
            int left = onRight(corner)
                    ? fixedX : fixedX - boxWidth(scalePercent);
            int top = onBottom(corner)
                    ? fixedY : fixedY - boxHeight(scalePercent);
            return new int[]{left, top};
        }

        /**
         * Keeps the box on screen before turning its top-left into anchor-relative offsets limited
         * to plus or minus MOST_OFFSET.
         */
        public static int[] offsetsFor(int left, int top, int scalePercent,
                                       int anchorX, int screenWidth,
                                       int screenHeight) {
            int keptLeft = keepOn(left, boxWidth(scalePercent), screenWidth);
            int keptTop = keepOn(top, boxHeight(scalePercent), screenHeight);
            return new int[]{clampOffset(keptLeft - anchorX),
                    clampOffset(keptTop - HUD_Y)};
        }
    }

    /**
     * Holds {offsetX, offsetY, scale} of the open edit session, or null when no session is open.
     * While it is set, scale() and offsets() read from it instead of the config.
     */
    private static int[] editing;

    /**
     * Set by preview; decides whether endEdit writes.
     */
    private static boolean changed;

    /**
     * Set once settle has acted for the current stretch in which ConfigExtensionHud.places() is
     * true, and cleared when that stretch ends.
     */
    private static boolean yielded;

    /**
     * The PoseStack changed by open and not yet restored by close; null when they are balanced.
     */
    private static PoseStack openOn;

    static void beginEdit(int screenWidth) {
        // A session that already has previewed changes is kept, so a repeat call does not discard
        // them.
        if (editing != null && changed) {
            return;
        }
        int[] ext = ConfigExtensionHud.place(screenWidth);
        editing = Rules.editorStart(RealmExpansionConfig.hudOffsetX(),
                RealmExpansionConfig.hudOffsetY(),
                RealmExpansionConfig.hudScalePercent(),
                anchorX(screenWidth), ext);
        changed = false;
    }

    static void preview(int offsetX, int offsetY, int scalePercent) {
        if (editing == null) {
            return;
        }
        // Clamped with the same limits used for config reads, so readers always see in-range
        // values.
        editing = new int[]{Rules.clampOffset(offsetX),
                Rules.clampOffset(offsetY),
                Rules.clampScale(scalePercent)};
        changed = true;
    }

    static boolean showingConfigExtensionPlace() {
        // True while the editor shows the externally placed position untouched.
        return editing != null && !changed && ConfigExtensionHud.places();
    }

    static void endEdit() {
        // State is cleared before any config call, so the session ends even when nothing is
        // written.
        int[] last = editing;
        boolean wasChanged = changed;
        editing = null;
        changed = false;
        if (last == null || !Rules.writesOnClose(wasChanged)) {
            return;
        }
        // If the external place must be released and release() returns false, the edited values
        // are dropped.
        if (Rules.releasesOnClose(wasChanged, ConfigExtensionHud.places())
                && !ConfigExtensionHud.release()) {
            return;
        }
        RealmExpansionConfig.setHudPlacement(last[0], last[1], last[2]);
    }

    /**
     * Runs only outside editing. It acts once per stretch in which places() is true, resetting any
     * stored placement that is not already the default.
     */
    static void settle() {
        if (editing != null) {
            return;
        }
        boolean ext = ConfigExtensionHud.places();
        if (!ext) {
            yielded = false;
            return;
        }
        if (yielded) {
            return;
        }
        if (Rules.yields(true, false,
                RealmExpansionConfig.hudOffsetX(),
                RealmExpansionConfig.hudOffsetY(),
                RealmExpansionConfig.hudScalePercent())) {
            int[] fresh = Rules.fresh();
            RealmExpansionConfig.setHudPlacement(fresh[0], fresh[1], fresh[2]);
        }
        yielded = true;
    }

    public static boolean alwaysShown() {
        return RealmExpansionConfig.hudAlwaysShown();
    }

    static int writtenOffsetX() {
        return Rules.clampOffset(RealmExpansionConfig.hudOffsetX());
    }

    static int writtenOffsetY() {
        return Rules.clampOffset(RealmExpansionConfig.hudOffsetY());
    }

    static int writtenScale() {
        return Rules.clampScale(RealmExpansionConfig.hudScalePercent());
    }

    public static int scale() {
        // Reads the static field once so the null check and the index use the same array.
        int[] live = editing;
        return live != null ? live[2] : writtenScale();
    }

    static int[] offsets() {
        int[] live = editing;
        return live != null ? new int[]{live[0], live[1]}
                : new int[]{writtenOffsetX(), writtenOffsetY()};
    }

    public static int anchorX(int screenWidth) {
        boolean right;
        // Any Throwable while reading the position falls back to left alignment.
        try {
            right = ModClientConfig.hudPosition().isRightAligned();
        } catch (Throwable notReadable) {
            right = false;
        }
        return Rules.anchorX(screenWidth, right);
    }

    /**
     * These are the offsets actually used, after the scaled box is kept on screen.
     */
    public static int[] drawnOffsets(int screenWidth, int screenHeight) {
        int[] at = offsets();
        return Rules.onScreen(at[0], at[1], scale(),
                anchorX(screenWidth), screenWidth, screenHeight);
    }

    public static void open(GuiGraphics graphics, int screenWidth) {
        PoseStack pose = graphics.m_280168_();
        // Finishes any earlier open first, so repeated opens never nest.
        close(pose);
        pose.m_85836_();
        // Recorded before anything can throw, so close still balances the call above when frame is
        // null or an exception is swallowed.
        openOn = pose;
        try {
            int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
            int[] at = offsets();
            int[] frame = Rules.frame(at[0], at[1], scale(),
                    anchorX(screenWidth),
                    ConfigExtensionHud.place(screenWidth),
                    editing != null, screenWidth, screenHeight);
            if (frame == null) {
                return;
            }
            // The order is move to the target, scale, then move back by the corner, so a point p
            // ends at target + s * (p - corner), exactly as landing computes; the scale step is
            // skipped at 100.
            pose.m_252880_(frame[0], frame[1], 0.0F);
            if (frame[4] != 100) {
                float s = frame[4] / 100.0F;
                pose.m_85841_(s, s, 1.0F);
            }
            pose.m_252880_(-frame[2], -frame[3], 0.0F);
        } catch (Throwable ignored) {
        }
    }

    public static void close(GuiGraphics graphics) {
        close(graphics.m_280168_());
    }

    private static void close(PoseStack pose) {
        // The record is cleared whichever stack is passed, but the stack is restored only when it
        // is the one open changed.
        PoseStack was = openOn;
        if (was == null) {
            return;
        }
        openOn = null;
        if (was == pose) {
            pose.m_85849_();
        }
    }

    /**
     * Runs at highest priority so a leftover transform is undone before other handlers draw.
     */
    @Mod.EventBusSubscriber(
            modid = "teldavo_realm_expansion",
            value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class LeftOpen {

        private LeftOpen() {
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRow(RenderGuiOverlayEvent.Pre event) {
            if (openOn != null) {
                close(event.getGuiGraphics());
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRowsDrawn(RenderGuiEvent.Post event) {
            if (openOn != null) {
                close(event.getGuiGraphics());
            }
        }
    }
}
