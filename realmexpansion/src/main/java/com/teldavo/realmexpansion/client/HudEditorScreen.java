/*
 * Lets the player edit the HUD's offset and scale with the mouse, keeping the figures in fields
 * and pushing each change to HudPlacement.preview. m_7856_ starts the edit with
 * HudPlacement.beginEdit and loads the drawn offsets and clamped scale; m_7861_ ends it with
 * HudPlacement.endEdit. A left press inside the box starts a MOVE drag, and one on a corner handle
 * starts a CORNER drag that pins the opposite corner. m_7979_ turns mouse motion into new figures
 * through HudPlacement.Rules until the left release clears the drag.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.mixin.CultivationHudInvoker;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lets the player move the HUD by dragging it and resize it from its corners; right-click,
 * or the reset buttons, put the place and size back.
 */
public final class HudEditorScreen extends Screen {
    private static final String KEY = "screen.teldavo_realm_expansion.hud_editor.";

    private static final int OUTLINE = 0xFFFFE08A;
    /** The outline of a HUD that is not selected. */
    private static final int OUTLINE_IDLE = 0xFFB8A060;
    private static final int HANDLE_EDGE = 0xFF3A2A10;
    private static final int HANDLE_FILL = 0xFFFFE08A;
    private static final int HANDLE_HOT = 0xFFFFFFFF;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int HINT = 0xFFB8B8B8;

    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 10;
    private static final int BOTTOM = 30;
    private static final int LINE = 20;
    private static final int ROW = 10;
    private static final int MARGIN = 10;
    private static final int LEFT_BUTTON = 0;
    private static final int RIGHT_BUTTON = 1;

    private enum Drag { NONE, MOVE, CORNER }

    /**
     * NONE between drags; dragCorner holds a corner only during a CORNER drag and is -1 otherwise.
     */
    private Drag drag = Drag.NONE;
    private int dragCorner = -1;
    /**
     * The mouse's offset from the grabbed point at press time, which is the box's top-left for
     * MOVE and the grabbed corner for CORNER. Keeping it stops the box jumping to the cursor.
     */
    private double grabX;
    private double grabY;
    /** The corner that stays put while another is dragged, on the drawn figure. */
    private int fixedX;
    private int fixedY;
    /** The drawn scale the corner drag began from. */
    private int startScale;
    /** Whether the HUD is selected — chosen by where the last click fell. */
    private boolean selected = true;

    private Button resetButton;
    /** The placement being edited, previewed as it changes. */
    private int offsetX;
    private int offsetY;
    private int scale = 100;

    public HudEditorScreen() {
        super(Component.m_237115_(KEY + "title"));
    }

    @Override
    protected void m_7856_() {
        HudPlacement.beginEdit(this.f_96543_);
        // The fields start from the offsets as drawn for this f_96543_ and f_96544_, and from the
        // stored scale after clamping.
        int[] drawn = HudPlacement.drawnOffsets(this.f_96543_, this.f_96544_);
        this.offsetX = drawn[0];
        this.offsetY = drawn[1];
        this.scale = HudPlacement.Rules.clampScale(HudPlacement.scale());
        int y = this.f_96544_ - BOTTOM;
        // Three buttons of BUTTON_WIDTH with two gaps span 290, so start is the centre minus 145.
        // For example, f_96543_ 427 gives 68, with buttons at 68, 168 and 268.
        int start = this.f_96543_ / 2 - (3 * BUTTON_WIDTH + 2 * BUTTON_GAP) / 2;
        this.resetButton = this.m_142416_(Button.m_253074_(
                        Component.m_237115_(KEY + "reset"), b -> resetSelected())
                .m_252987_(start, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_(KEY + "reset_all"), b -> resetAll())
                .m_252987_(start + BUTTON_WIDTH + BUTTON_GAP, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        this.m_142416_(Button.m_253074_(
                        CommonComponents.f_130655_, b -> this.m_7379_())
                .m_252987_(start + 2 * (BUTTON_WIDTH + BUTTON_GAP), y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        // The reset button's f_93623_ mirrors selected from the start; select keeps the two in
        // step afterwards.
        this.resetButton.f_93623_ = this.selected;
    }

    private void set(int newX, int newY, int newScale) {
        this.offsetX = newX;
        this.offsetY = newY;
        // Every change is clamped and sent straight to preview, so the HUD drawn behind the editor
        // shows the figures being edited.
        this.scale = HudPlacement.Rules.clampScale(newScale);
        HudPlacement.preview(this.offsetX, this.offsetY, this.scale);
    }

    private void select(boolean on) {
        this.selected = on;
        // Guards against resetButton not yet being set.
        if (this.resetButton != null) {
            this.resetButton.f_93623_ = on;
        }
    }

    private void resetSelected() {
        // Acts only on a selected HUD, while resetAll always resets.
        if (this.selected) {
            resetHud();
        }
    }

    private void resetAll() {
        resetHud();
    }

    private void resetHud() {
        // Drag state is cleared first, so a drag in progress does not carry on from a grab point
        // that no longer matches the box.
        this.drag = Drag.NONE;
        this.dragCorner = -1;
        // fresh holds the x offset, y offset and scale, in the order set takes them.
        int[] fresh = HudPlacement.Rules.fresh();
        set(fresh[0], fresh[1], fresh[2]);
    }

    /** The x the HUD's horizontal offset is measured from. */
    private int anchorX() {
        return HudPlacement.anchorX(this.f_96543_);
    }

    /** The drawn HUD's box left edge, in screen pixels. */
    private int boxLeft() {
        return anchorX() + this.offsetX;
    }

    /** The drawn HUD's box top edge, in screen pixels. */
    private int boxTop() {
        return 6 + this.offsetY;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        drawHud(gfx);
        int boxLeft = boxLeft();
        int boxTop = boxTop();
        int boxW = HudPlacement.Rules.boxWidth(scale);
        int boxH = HudPlacement.Rules.boxHeight(scale);
        gfx.m_280637_(boxLeft, boxTop, boxW, boxH, selected ? OUTLINE : OUTLINE_IDLE);
        // The highlighted handle is the dragged one during a CORNER drag and the one under the
        // mouse when idle; none is highlighted during a MOVE.
        int hotCorner = drag == Drag.CORNER ? dragCorner
                : drag == Drag.NONE ? HudPlacement.Rules.corner(mouseX, mouseY, boxLeft, boxTop, boxW, boxH) : -1;
        int half = 5;
        // Each handle is a 10-pixel square centred on its corner: a HANDLE_EDGE square with a fill
        // inset by one pixel.
        for (int i = 0; i <= 3; i++) {
            int[] c = HudPlacement.Rules.cornerAt(i, boxLeft, boxTop, boxW, boxH);
            gfx.m_280509_(c[0] - half, c[1] - half, c[0] + half, c[1] + half, HANDLE_EDGE);
            gfx.m_280509_(c[0] - half + 1, c[1] - half + 1, c[0] + half - 1, c[1] + half - 1, i == hotCorner ? HANDLE_HOT : HANDLE_FILL);
        }

        // Text is stacked upward from LINE above the buttons. Each drawWrapped returns its top and
        // the next block goes LINE above it, so wrapped rows push the blocks above them up.
        int y = this.f_96544_ - BOTTOM - LINE;
        y = drawWrapped(gfx, Component.m_237110_(KEY + "figures", offsetX, offsetY, scale), y, TEXT);
        y = drawWrapped(gfx, Component.m_237115_(KEY + "hint"), y - LINE, HINT);
        y = drawWrapped(gfx, this.f_96539_, y - LINE, TEXT);
        // This extra line is drawn above the title only while showingConfigExtensionPlace() is
        // true.
        if (HudPlacement.showingConfigExtensionPlace()) {
            drawWrapped(gfx, Component.m_237115_(KEY + "config_extension"), y - LINE, HINT);
        }

        // super runs last, so the buttons draw over the HUD and the text.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /** Centres a line, wrapping a long one in the window rather than off its edge. */
    private int drawWrapped(GuiGraphics gfx, Component line, int y, int colour) {
        // The wrap width leaves MARGIN on each side and never drops below 1 in a tiny window.
        List<FormattedCharSequence> rows = this.f_96547_.m_92923_(line, Math.max(1, this.f_96543_ - 2 * MARGIN));
        // Extra rows grow upward so the last row sits on y. For example, 3 rows at y 190 draw at
        // 170, 180 and 190 and return 170.
        int top = y - Math.max(0, rows.size() - 1) * ROW;
        for (int i = 0; i < rows.size(); i++) {
            gfx.m_280364_(this.f_96547_, rows.get(i), this.f_96543_ / 2, top + i * ROW, colour);
        }
        return top;
    }

    /** Draws the HUD as it sits now, even while the GUI is hidden. */
    private void drawHud(GuiGraphics gfx) {
        Minecraft mc = this.f_96541_;
        if (mc == null) return;
        // The flag is saved and forced false only for the draw; the finally restores it and calls
        // HudPlacement.close even if rendering throws.
        boolean captions = mc.f_91066_.f_92062_;
        mc.f_91066_.f_92062_ = false;
        try {
            CultivationHudInvoker.realmexp$render(gfx, this.f_96543_);
        } catch (Throwable ignored) {
            // A failing HUD draw must not crash the editor.
        } finally {
            mc.f_91066_.f_92062_ = captions;
            HudPlacement.close(gfx);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets such as the buttons get the click first; only unclaimed left or right clicks
        // reach the HUD.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != LEFT_BUTTON && button != RIGHT_BUTTON) return false;
        int boxLeft = boxLeft();
        int boxTop = boxTop();
        int boxW = HudPlacement.Rules.boxWidth(scale);
        int boxH = HudPlacement.Rules.boxHeight(scale);
        // Corners are tested first because each handle reaches five pixels outside the box, so a
        // click on a handle's outer half still counts as on the HUD.
        int corner = HudPlacement.Rules.corner(mouseX, mouseY, boxLeft, boxTop, boxW, boxH);
        boolean onHud = corner != -1 || HudPlacement.Rules.inside(mouseX, mouseY, boxLeft, boxTop, boxW, boxH);
        // A click off the HUD deselects it and returns false, so the click is not consumed.
        if (!onHud) {
            select(false);
            return false;
        }
        select(true);
        // Right-click resets instead of dragging, so a right-button drag never starts.
        if (button == RIGHT_BUTTON) {
            resetHud();
            return true;
        }
        if (corner != -1) {
            // Pins the corner across from the grabbed one. dragScale and fromFixed work from that
            // fixed point and startScale, so the size follows the cursor while the far corner
            // stays put.
            int[] grabbed = HudPlacement.Rules.cornerAt(corner, boxLeft, boxTop, boxW, boxH);
            int other = HudPlacement.Rules.across(corner);
            int[] pinned = HudPlacement.Rules.cornerAt(other, boxLeft, boxTop, boxW, boxH);
            drag = Drag.CORNER;
            dragCorner = corner;
            grabX = mouseX - grabbed[0];
            grabY = mouseY - grabbed[1];
            fixedX = pinned[0];
            fixedY = pinned[1];
            startScale = scale;
            return true;
        }
        if (HudPlacement.Rules.inside(mouseX, mouseY, boxLeft, boxTop, boxW, boxH)) {
            drag = Drag.MOVE;
            grabX = mouseX - boxLeft;
            grabY = mouseY - boxTop;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == LEFT_BUTTON && drag == Drag.MOVE) {
            // The new top-left is the cursor minus the grab offset, rounded. offsetsFor turns it
            // into offsets for this scale, and snapHome may then pull them onto the home place.
            int newLeft = (int) Math.round(mouseX - grabX);
            int newTop = (int) Math.round(mouseY - grabY);
            int[] natural = HudPlacement.Rules.offsetsFor(newLeft, newTop, scale, anchorX(), this.f_96543_, this.f_96544_);
            int[] snapped = HudPlacement.Rules.snapHome(natural[0], natural[1]);
            set(snapped[0], snapped[1], scale);
            return true;
        }
        if (button == LEFT_BUTTON && drag == Drag.CORNER) {
            double cornerX = mouseX - grabX;
            double cornerY = mouseY - grabY;
            // The scale comes from where the grabbed corner is dragged relative to the pinned one.
            // fromFixed then gives the box position at that scale, which is turned into offsets
            // the same way as a move.
            int dragged = HudPlacement.Rules.dragScale(dragCorner, cornerX, cornerY, fixedX, fixedY, startScale);
            int[] placed = HudPlacement.Rules.fromFixed(dragCorner, fixedX, fixedY, dragged);
            int[] drawn = HudPlacement.Rules.offsetsFor(placed[0], placed[1], dragged, anchorX(), this.f_96543_, this.f_96544_);
            set(drawn[0], drawn[1], dragged);
            return true;
        }
        // Other buttons, or no drag, fall through to the widgets.
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only a left release ends a drag, matching the left button that started it.
        if (button == LEFT_BUTTON && drag != Drag.NONE) {
            drag = Drag.NONE;
            dragCorner = -1;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_7861_() {
        // Ends the HUD edit before the screen's own m_7861_ runs.
        HudPlacement.endEdit();
        super.m_7861_();
    }
}
