/*
 * Draws one reservoir from a ReservoirViewPacket snapshot and turns clicks into numbered
 * ReservoirActionPacket actions sent on ReservoirNetwork.CHANNEL, without changing reservoir data
 * itself. show() either swaps the snapshot of an already open screen for the same position or
 * opens a new one, so scroll, the convert panel toggle and the picked stone and grade survive
 * server updates. Each frame m_88315_ clamps scroll, draws the stone rows, scrollbar, intake slots
 * and side column, and collects one tooltip. m_6375_ repeats the same geometry from the shared
 * layout constants, so drawing and hit-testing must change together. The convert state stays local
 * until a convert button sends the picked kind and grade packed by SpiritReservoir.convertArg.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.content.SpiritReservoir;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.StoneSteps;
import com.teldavo.realmexpansion.network.ReservoirActionPacket;
import com.teldavo.realmexpansion.network.ReservoirNetwork;
import com.teldavo.realmexpansion.network.ReservoirViewPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The spirit reservoir screen: the pooled stones by grade, what the player
 * carries, the intake slots, a convert panel and the reservoir's status.
 * Every action is sent to the server as an action number and an argument.
 */
public final class SpiritReservoirScreen extends Screen {

    /**
     * Every translation key here starts with this prefix; grade, tier, tip and label names are
     * appended to it.
     */
    static final String KEY = "reservoir.teldavo_realm_expansion.";

    /**
     * Panel size; left() and top() centre it, so a 480-wide window puts the panel's left edge at
     * (480-400)/2 = 40.
     */
    static final int W = 400, H = 250;
    /**
     * Rows start ROWS_Y below the top and are ROW apart, SHOWN at a time, so the list spans 8*18 =
     * 144 pixels, from 48 to 192, above the intake at 202.
     */
    static final int LIST_X = 8, LIST_W = 284, HEAD_Y = 36, ROWS_Y = 48,
            ROW = 18, SHOWN = 8;
    /**
     * The scrollbar sits two pixels right of the list, which ends at LIST_X + LIST_W = 292.
     */
    static final int BAR_X = 294, BAR_W = 6;
    /**
     * The side column runs from 306 to 392, leaving the same 8-pixel margin on the right as the
     * list leaves on the left.
     */
    static final int SIDE_X = 306, SIDE_W = 86;
    /**
     * Ten slots SLOT wide make the intake row 180 pixels long.
     */
    static final int INTAKE_Y = 202, INTAKE_X = 8, SLOT = 18;
    /**
     * Offsets from the list's left edge: C_NAME is a left edge, while C_WORTH, C_INSIDE and C_BAG
     * are right edges passed to right(). The buttons start at C_PUT and C_TAKE, and C_TAKE +
     * BUTTON_W = 284 ends the take button exactly at LIST_W.
     */
    static final int C_NAME = 20, C_WORTH = 140, C_INSIDE = 184, C_BAG = 220,
            C_PUT = 224, C_TAKE = 256;
    static final int BUTTON_W = 28, BUTTON_H = 14, SIDE_BUTTON_H = 16, LINE = 10;
    /** The convert tab on the panel's right edge, and the convert panel's layout. */
    static final int TAB_X = 398, TAB_Y = 40, TAB_W = 18, TAB_H = 40;
    /**
     * Grade buttons lie two to a row, in column to % 2 and row to / 2, so grade 3 sits at sx+45,
     * y+94. The rate text gets two lines from 122, ending at 142 before the once button at 146;
     * ALL_Y is one SIDE_BUTTON_H plus a 4-pixel gap below ONCE_Y.
     */
    static final int GRADE_W = 41, GRADE_H = 12, PICK_Y = 48, TO_Y = 70,
            GRADES_Y = 80, RATE_Y = 122, ONCE_Y = 146, ALL_Y = 166;

    /**
     * Replaced by show() while the screen stays open, so every draw and click reads the latest
     * snapshot.
     */
    private ReservoirViewPacket view;
    /**
     * First kind shown in the list; it is clamped each frame and after every change, so the list
     * never starts past its last page.
     */
    private int scroll;
    /**
     * Set by a click on the scrollbar track and cleared on any button release; while set, drags
     * move the list and the thumb is drawn brighter.
     */
    private boolean dragging;

    /** Whether the panel is slid over the status, and which kind is picked. */
    private boolean converting;
    /**
     * -1 means nothing is picked; every use goes through SpiritReservoir.Rules.real, so any
     * out-of-range value behaves the same.
     */
    private int picked = -1;
    /** The grade the picked stone would become, -1 until one is picked. */
    private int toGrade = -1;

    /**
     * One display stack per kind, indexed by kind everywhere in this class.
     */
    private final ItemStack[] stones = new ItemStack[SpiritReservoir.Rules.KINDS];

    SpiritReservoirScreen(ReservoirViewPacket view) {
        super(Component.m_237115_(KEY + "title"));
        this.view = view;
        for (int kind = 0; kind < SpiritReservoir.Rules.KINDS; kind++) {
            Item item = SpiritReservoir.item(kind);
            // Kinds without an item get ItemStack.f_41583_, so no slot is null and the m_41619_
            // checks in the draw code skip those kinds.
            stones[kind] = item == null ? ItemStack.f_41583_ : new ItemStack(item);
        }
    }

    /** A fresh view from the server: update the open screen if it shows the same reservoir. */
    public static void show(ReservoirViewPacket view) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Matched by position: a view for the open reservoir replaces the snapshot whatever its
        // open flag says. A view for another position opens a new screen only when view.open() is
        // true; otherwise nothing happens.
        if (minecraft.f_91080_ instanceof SpiritReservoirScreen open
                && open.view.pos().equals(view.pos())) {
            open.view = view;
        } else if (view.open()) {
            minecraft.m_91152_(new SpiritReservoirScreen(view));
        }
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_7861_() {
        // Action 9 is sent before the base call, while view still names this reservoir's position.
        press(9, 0);
        super.m_7861_();
    }

    /**
     * Every action is a number plus one int argument, tagged with the snapshot's position.
     */
    private void press(int action, int arg) {
        ReservoirNetwork.CHANNEL.sendToServer(
                new ReservoirActionPacket(view.pos(), action, arg));
    }

    /**
     * Centring; an odd spare width loses its half pixel to integer division.
     */
    private int left() { return (f_96543_ - W) / 2; }

    private int top() { return (f_96544_ - H) / 2; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        int x = left(), y = top();
        // When CultivationKit.panel draws the frame it returns true and the flat fill is skipped;
        // the same flag then picks text colours and row and button styles below.
        boolean kit = CultivationKit.panel(g, x, y, W, H);
        if (!kit) g.m_280509_(x, y, x + W, y + H, 0xF0_10_14_18);
        // The plain title is drawn when there is no kit or when the kit's centredTitle returns
        // false.
        if (!kit || !CultivationKit.centredTitle(
                g, f_96547_, f_96539_, x + W / 2, y + 7)) {
            g.m_280653_(f_96547_, f_96539_, x + W / 2, y + 7, 0xFF_E8_D9_A8);
        }
        int ink = CultivationKit.Rules.text(kit), muted = CultivationKit.Rules.hint(kit);

        g.m_280614_(f_96547_,
                Component.m_237110_(KEY + "stock",
                        new Object[]{SpiritStoneLevels.Rules.brief(view.stockQi())}),
                x + LIST_X, y + 22, ink, false);
        // The owner label is right-aligned to the list's edge by subtracting its measured width.
        Component whose = view.mine()
                ? Component.m_237115_(KEY + "yours")
                : Component.m_237110_(KEY + "kept_for", new Object[]{view.ownerName()});
        g.m_280614_(f_96547_, whose, x + LIST_X + LIST_W - f_96547_.m_92852_(whose),
                y + 22, muted, false);

        int lx = x + LIST_X;
        g.m_280614_(f_96547_, Component.m_237115_(KEY + "stone"),
                lx + C_NAME, y + HEAD_Y, muted, false);
        right(g, Component.m_237115_(KEY + "worth"), lx + C_WORTH, y + HEAD_Y, muted);
        right(g, Component.m_237115_(KEY + "inside"), lx + C_INSIDE, y + HEAD_Y, muted);
        right(g, Component.m_237115_(KEY + "in_bag"), lx + C_BAG, y + HEAD_Y, muted);

        // Clamped before the rows are drawn, so the loop never starts past the last kind.
        scroll = SpiritReservoir.Rules.clampScroll(scroll, SpiritReservoir.Rules.KINDS, SHOWN);
        ItemStack hovered = ItemStack.f_41583_;
        Component tip = null;
        for (int row = 0; row < SHOWN; row++) {
            int kind = scroll + row;
            // Stops at the first kind past the end, leaving the lower rows blank on a short last
            // page.
            if (!SpiritReservoir.Rules.real(kind)) break;
            int ry = y + ROWS_Y + row * ROW;
            // The picked row is highlighted only while the convert panel is open; without the kit,
            // unpicked even rows get a faint stripe.
            boolean chosen = converting && kind == picked;
            if (kit) CultivationKit.card(g, lx, ry - 1, LIST_W, ROW - 1, chosen);
            else if (chosen) {
                g.m_280509_(lx, ry - 1, lx + LIST_W, ry + ROW - 2, 0x60_FF_E8_B0);
            } else if (row % 2 == 0) {
                g.m_280509_(lx, ry - 1, lx + LIST_W, ry + ROW - 2, 0x30_FF_FF_FF);
            }

            ItemStack stack = stones[kind];
            if (!stack.m_41619_()) g.m_280480_(stack, lx + 2, ry);

            int grade = SpiritReservoir.Rules.grade(kind);
            // The grade picks the name key from GRADES, and the kind's level fills its
            // placeholder.
            Component name = Component.m_237110_(
                    KEY + "grade." + SpiritStoneLevels.Rules.GRADES[grade],
                    new Object[]{SpiritReservoir.Rules.level(kind)});
            g.m_280614_(f_96547_, name, lx + C_NAME, ry + 4,
                    0xFF_00_00_00 | SpiritStoneLevels.Rules.colour(grade), kit);

            right(g, Component.m_237113_(SpiritStoneLevels.Rules.brief(SpiritReservoir.Rules.worth(kind))),
                    lx + C_WORTH, ry + 4, ink);
            // Counts arrays shorter than KINDS read as zero, so a short snapshot shows empty rows
            // rather than failing.
            long inside = kind < view.counts().length ? view.counts()[kind] : 0;
            right(g, Component.m_237113_(SpiritStoneLevels.Rules.brief(inside)),
                    lx + C_INSIDE, ry + 4, inside > 0 ? ink : muted);
            int carried = carried(stack);
            right(g, Component.m_237113_(SpiritStoneLevels.Rules.brief(carried)),
                    lx + C_BAG, ry + 4, carried > 0 ? ink : muted);

            boolean overPut = over(mouseX, mouseY, lx + C_PUT, ry + 1, BUTTON_W, BUTTON_H);
            boolean overTake = over(mouseX, mouseY, lx + C_TAKE, ry + 1, BUTTON_W, BUTTON_H);
            // Put-in is active when the player carries any of the kind; take-out also needs the
            // reservoir to be the viewer's own. Inactive buttons are still drawn and still show
            // tips.
            button(g, lx + C_PUT, ry + 1, BUTTON_W, BUTTON_H,
                    Component.m_237115_(KEY + "put_in"), carried > 0, overPut, kit);
            button(g, lx + C_TAKE, ry + 1, BUTTON_W, BUTTON_H,
                    Component.m_237115_(KEY + "take_out"),
                    view.mine() && inside > 0, overTake, kit);

            // Hovering the icon, name or worth, the first C_WORTH pixels of the row, sets the item
            // tooltip.
            if (over(mouseX, mouseY, lx, ry, C_WORTH, ROW - 2)) hovered = stack;
            if (overPut) tip = Component.m_237115_(KEY + "put_in.tip");
            // Non-owners see the owner's name instead of the take-out tip.
            if (overTake) {
                tip = view.mine()
                        ? Component.m_237115_(KEY + "take_out.tip")
                        : Component.m_237110_(KEY + "not_yours", new Object[]{view.ownerName()});
            }
        }
        bar(g, x, y);
        intake(g, x, y, ink, muted, mouseX, mouseY);

        /*
         * The right panel: the convert tab always shows, and the panel it
         * opens takes the status's place while it is open.
         */
        Component sideTip = side(g, x, y, ink, muted, mouseX, mouseY, kit);

        // Tooltips are drawn after super so they lie on top; only one shows: the item first, then
        // a row button's tip, then the side column's.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (!hovered.m_41619_()) {
            g.m_280153_(f_96547_, hovered, mouseX, mouseY);
        } else if (tip != null) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(tip, 200), mouseX, mouseY);
        } else if (sideTip != null) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(sideTip, 200), mouseX, mouseY);
        }
    }

    private void bar(GuiGraphics g, int x, int y) {
        // The track is the list's 144-pixel height; SpiritReservoir.Rules sizes and places the
        // thumb from the same KINDS and SHOWN the list uses, so it matches the rows shown.
        int track = SHOWN * ROW;
        int bx = x + BAR_X, by = y + ROWS_Y - 1;
        g.m_280509_(bx, by, bx + BAR_W, by + track, 0x60_00_00_00);
        int thumb = SpiritReservoir.Rules.thumbHeight(SpiritReservoir.Rules.KINDS, SHOWN, track);
        int top = SpiritReservoir.Rules.thumbTop(scroll, SpiritReservoir.Rules.KINDS, SHOWN, track);
        g.m_280509_(bx + 1, by + top, bx + BAR_W - 1, by + top + thumb,
                dragging ? 0xFF_E8_D9_A8 : 0xFF_B0_A0_70);
    }

    /**
     * Draws ten fixed slots from the snapshot's intake arrays, then beside them either the time
     * until the next intake or a note that the intake is empty.
     */
    private void intake(GuiGraphics g, int x, int y, int ink, int muted,
                        int mouseX, int mouseY) {
        int ix = x + INTAKE_X, iy = y + INTAKE_Y;
        boolean any = false;
        for (int slot = 0; slot < 10; slot++) {
            int sx = ix + slot * SLOT;
            g.m_280509_(sx, iy, sx + SLOT - 1, iy + SLOT - 1, 0x80_00_00_00);
            g.m_280509_(sx + 1, iy + 1, sx + SLOT - 2, iy + SLOT - 2, 0x40_FF_FF_FF);
            // Missing entries read as kind -1 and count 0, and such slots stay bare frames.
            int kind = slot < view.intakeKinds().length ? view.intakeKinds()[slot] : -1;
            int count = slot < view.intakeCounts().length ? view.intakeCounts()[slot] : 0;
            if (!SpiritReservoir.Rules.real(kind) || count <= 0) continue;
            any = true;
            // The displayed count is held to 1..64, so a slot holding 200 is drawn as a stack of
            // 64.
            ItemStack stack = stones[kind].m_255036_(Math.max(1, Math.min(count, 64)));
            g.m_280480_(stack, sx + 1, iy + 1);
            g.m_280370_(f_96547_, stack, sx + 1, iy + 1);
        }
        Component label = Component.m_237115_(KEY + "intake");
        g.m_280614_(f_96547_, label, ix, iy - 10, muted, false);
        // The text starts 6 pixels past the last slot, at offset 194, so it wraps at 292 - 194 =
        // 98 pixels and ends at the list's right edge.
        int tx = ix + 10 * SLOT + 6;
        Component when = any
                ? Component.m_237110_(KEY + "next",
                    new Object[]{seconds(SpiritReservoir.Rules.tenthsLeft(view.need(), view.progress()))})
                : Component.m_237115_(KEY + "intake_empty");
        // Each wrapped line moves iy down by LINE; iy is local, so nothing after this loop is
        // affected.
        for (FormattedCharSequence line : f_96547_.m_92923_(when, LIST_X + LIST_W - (tx - x))) {
            g.m_280649_(f_96547_, line, tx, iy + 1, any ? ink : muted, false);
            iy += LINE;
        }
    }

    /** Tenths of a second as "3.4". */
    static String seconds(int tenths) {
        // Integer division and remainder split the tenths: 34 gives 3 and 4, so "3.4". status
        // clamps drain at 0 before calling this.
        return String.format(Locale.ROOT, "%d.%d", tenths / 10, tenths % 10);
    }

    /** Draws the tab and whichever panel it has open; returns any tooltip. */
    private Component side(GuiGraphics g, int x, int y, int ink, int muted,
                           int mouseX, int mouseY, boolean kit) {
        // The tab is drawn first; then the panel or the status fills the side column.
        Component tabTip = tab(g, x, y, mouseX, mouseY, kit);
        Component panelTip = converting
                ? panel(g, x, y, ink, muted, mouseX, mouseY, kit)
                : status(g, x, y, ink, muted);
        Component tip = null;
        // Side buttons stack upward from the bottom: 250 - 3*20 - 4 puts the first at y+186, then
        // 206 and 226, the last ending at 242. m_6375_ uses the same formula.
        int by = y + H - 3 * (SIDE_BUTTON_H + 4) - 4;
        // This order must match the action list {2, 0, 1} in m_6375_.
        String[] buttons = {"pour_all", "keep_at", "treasury_button"};
        int sx = x + SIDE_X;
        for (String name : buttons) {
            boolean overIt = over(mouseX, mouseY, sx, by, SIDE_W, SIDE_BUTTON_H);
            button(g, sx, by, SIDE_W, SIDE_BUTTON_H,
                    Component.m_237115_(KEY + name), true, overIt, kit);
            if (overIt) tip = Component.m_237115_(KEY + name + ".tip");
            by += SIDE_BUTTON_H + 4;
        }
        // A side button's tip wins, then the panel's, then the tab's.
        return tip != null ? tip : (panelTip != null ? panelTip : tabTip);
    }

    /** The small tab off the panel's edge: it opens and shuts the convert panel. */
    private Component tab(GuiGraphics g, int x, int y, int mouseX, int mouseY, boolean kit) {
        // TAB_X 398 plus width 18 reaches 416, so the tab sticks 16 pixels out past the panel's
        // right edge at 400.
        int tx = x + TAB_X, ty = y + TAB_Y;
        boolean overIt = over(mouseX, mouseY, tx, ty, TAB_W, TAB_H);
        // The fill is brightest while the panel is open, next brightest when hovered.
        g.m_280509_(tx, ty, tx + TAB_W, ty + TAB_H,
                converting ? 0xF0_30_38_50 : overIt ? 0xF0_28_30_40 : 0xF0_10_14_18);
        // Top, bottom and right borders only; the left side meets the panel.
        g.m_280509_(tx, ty, tx + TAB_W, ty + 1, 0xFF_B0_A0_70);
        g.m_280509_(tx, ty + TAB_H - 1, tx + TAB_W, ty + TAB_H, 0xFF_B0_A0_70);
        g.m_280509_(tx + TAB_W - 1, ty, tx + TAB_W, ty + TAB_H, 0xFF_B0_A0_70);
        // The second stone kind serves as the tab's icon.
        ItemStack icon = stones[Math.min(1, stones.length - 1)];
        if (!icon.m_41619_()) g.m_280480_(icon, tx + 1, ty + 4);
        String arrow = converting ? "\u25C2" : "\u25B8";
        g.m_280056_(f_96547_, arrow, tx + (TAB_W - f_96547_.m_92895_(arrow)) / 2,
                ty + TAB_H - 14, 0xFF_FF_E8_B0, false);
        return overIt ? Component.m_237115_(KEY + "convert.tab") : null;
    }

    /** The convert panel: pick a stone, pick a grade, convert once or all. */
    private Component panel(GuiGraphics g, int x, int y, int ink, int muted,
                             int mouseX, int mouseY, boolean kit) {
        int sx = x + SIDE_X;
        g.m_280649_(f_96547_, clip(Component.m_237115_(KEY + "convert.title")),
                sx, y + HEAD_Y, ink, false);

        Component tip = null;
        // With no real pick the panel shows only a wrapped prompt and no tooltip; the y moved in
        // the loop is local.
        if (!SpiritReservoir.Rules.real(picked)) {
            for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237115_(KEY + "convert.pick"), SIDE_W)) {
                g.m_280649_(f_96547_, line, sx, y + ROWS_Y, muted, false);
                y += LINE;
            }
            return null;
        }

        // What it is, and how much of it there is.
        if (!stones[picked].m_41619_()) g.m_280480_(stones[picked], sx, y + ROWS_Y - 4);
        // The same bounds guard as the list: a short counts array reads as zero.
        long have = picked < view.counts().length ? view.counts()[picked] : 0;
        // The name and count sit 18 pixels right of the 16-pixel icon; clip keeps long
        // translations inside SIDE_W.
        g.m_280649_(f_96547_, clip(SpiritReservoir.name(picked)), sx + 18, y + ROWS_Y - 4, ink, false);
        g.m_280649_(f_96547_, clip(Component.m_237113_("\u00D7" + SpiritStoneLevels.Rules.brief(have))),
                sx + 18, y + ROWS_Y + 5, muted, false);

        g.m_280649_(f_96547_, clip(Component.m_237115_(KEY + "convert.to")),
                sx, y + TO_Y, muted, false);
        int grade = SpiritReservoir.Rules.grade(picked);
        // Every grade is drawn; the stone's own grade is inactive, and the chosen target gets a
        // frame one pixel larger than its button.
        for (int to = 0; to < SpiritStoneLevels.Rules.GRADES.length; to++) {
            int gx = sx + (GRADE_W + 4) * (to % 2), gy = y + GRADES_Y + (GRADE_H + 2) * (to / 2);
            boolean overIt = over(mouseX, mouseY, gx, gy, GRADE_W, GRADE_H);
            Component word = Component.m_237115_(KEY + "tier." + to);
            if (to == toGrade) g.m_280509_(gx - 1, gy - 1, gx + GRADE_W + 1, gy + GRADE_H + 1, 0xFF_FF_E8_B0);
            button(g, gx, gy, GRADE_W, GRADE_H, word, to != grade, overIt, kit);
        }

        // Nothing more is drawn until a different grade is chosen, since a same-grade conversion
        // is never offered.
        if (toGrade < 0 || toGrade == grade) return null;

        // The rate: what it costs and what comes out.
        int cost = StoneConfig.stepCost();
        // The output kind: the target grade at the level StoneSteps gives after the step; the rate
        // line names it.
        int made = SpiritReservoir.Rules.kindOf(toGrade,
                StoneSteps.Rules.levelAfter(grade, toGrade, SpiritReservoir.Rules.level(picked)));
        // Going down formats StoneSteps.Rules.down, going up formats up, both with the same cost.
        Component rate = toGrade < grade
                ? Component.m_237110_(KEY + "convert.down",
                    new Object[]{SpiritStoneLevels.Rules.brief(StoneSteps.Rules.down(grade, toGrade, cost)),
                    SpiritReservoir.name(made)})
                : Component.m_237110_(KEY + "convert.up",
                    new Object[]{SpiritStoneLevels.Rules.brief(StoneSteps.Rules.up(grade, toGrade, cost)),
                    SpiritReservoir.name(made)});
        int ry = y + RATE_Y;
        List<FormattedCharSequence> lines = f_96547_.m_92923_(rate, SIDE_W);
        // At most two wrapped lines, so the rate stays above the once button.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.m_280649_(f_96547_, lines.get(i), sx, ry, ink, false);
            ry += LINE;
        }

        // A single-step trial with the held amount; both buttons are active only when the viewer
        // owns the reservoir and the first element is positive, so "all" is gated on one
        // conversion being possible.
        long[] one = SpiritReservoir.Rules.convert(have, picked, toGrade, false, cost);
        boolean able = view.mine() && one[0] > 0;
        boolean overOnce = over(mouseX, mouseY, sx, y + ONCE_Y, SIDE_W, SIDE_BUTTON_H);
        boolean overAll = over(mouseX, mouseY, sx, y + ALL_Y, SIDE_W, SIDE_BUTTON_H);
        button(g, sx, y + ONCE_Y, SIDE_W, SIDE_BUTTON_H,
                Component.m_237115_(KEY + "convert.once"), able, overOnce, kit);
        button(g, sx, y + ALL_Y, SIDE_W, SIDE_BUTTON_H,
                Component.m_237115_(KEY + "convert.all"), able, overAll, kit);
        // Non-owners hovering either button see the owner's name, matching panelClicked, which
        // ignores their convert presses.
        if (overOnce || overAll) {
            tip = view.mine()
                    ? Component.m_237115_(KEY + (overOnce ? "convert.once.tip" : "convert.all.tip"))
                    : Component.m_237110_(KEY + "convert.not_yours", new Object[]{view.ownerName()});
        }
        return tip;
    }

    /** The reservoir's status, shown while the convert panel is shut. */
    private Component status(GuiGraphics g, int x, int y, int ink, int muted) {
        // Draws from HEAD_Y downward, each line moving sy by LINE.
        SpiritReservoir.Status s = view.status();
        int sx = x + SIDE_X, sy = y + HEAD_Y;
        // An empty note takes no space; a long one is cut to four wrapped lines.
        if (!s.note().isEmpty()) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(s.note()), SIDE_W);
            for (int i = 0; i < Math.min(4, lines.size()); i++) {
                g.m_280649_(f_96547_, lines.get(i), sx, sy, ink, false);
                sy += LINE;
            }
        }
        // At most four cores, and never more than pct holds; missing tier or drain entries read as
        // 0.
        for (int i = 0; i < Math.min(4, s.cores()) && i < s.pct().length; i++) {
            int tier = i < s.tiers().length ? s.tiers()[i] : 0;
            int drain = i < s.drain().length ? s.drain()[i] : 0;
            Component core = Component.m_237110_(KEY + "core",
                    new Object[]{Component.m_237115_(KEY + "tier." + Math.max(0, Math.min(4, tier))),
                    s.pct()[i], seconds(Math.max(0, drain))});
            g.m_280649_(f_96547_, clip(core), sx, sy, muted, false);
            sy += LINE;
        }
        sy += 2;
        g.m_280649_(f_96547_, clip(Component.m_237110_(KEY + "keeps", new Object[]{s.keepPercent()})),
                sx, sy, ink, false);
        sy += LINE;
        g.m_280649_(f_96547_, clip(Component.m_237110_(KEY + "reach", new Object[]{s.range()})),
                sx, sy, ink, false);
        sy += LINE;
        // Three states: with no sect the text is "treasury.none", otherwise on or off by the
        // treasury flag.
        Component treasury = Component.m_237115_(KEY + (!s.sect() ? "treasury.none"
                : s.treasury() ? "treasury.on" : "treasury.off"));
        g.m_280649_(f_96547_, clip(Component.m_237110_(KEY + "treasury", new Object[]{treasury})),
                sx, sy, ink, false);
        sy += LINE;
        g.m_280649_(f_96547_, clip(Component.m_237110_(KEY + "burned",
                new Object[]{SpiritStoneLevels.Rules.brief(s.burned())})), sx, sy, muted, false);
        sy += LINE;
        // The banked line is drawn only for a positive bank.
        if (s.bank() > 0) {
            g.m_280649_(f_96547_, clip(Component.m_237110_(KEY + "banked",
                    new Object[]{SpiritStoneLevels.Rules.brief(s.bank())})), sx, sy, muted, false);
        }
        // The status column has no hover text, so it always returns null.
        return null;
    }

    /** Cut to the panel; a translation may be longer than the space. */
    private FormattedCharSequence clip(Component line) {
        // Keeps the first line of a SIDE_W wrap and drops the rest; a wrap with no lines gives
        // FormattedCharSequence.f_13691_.
        List<FormattedCharSequence> parts = f_96547_.m_92923_(line, SIDE_W);
        return parts.isEmpty() ? FormattedCharSequence.f_13691_ : parts.get(0);
    }

    private void right(GuiGraphics g, Component text, int rightEdge, int y, int colour) {
        // Right-aligns by starting the text its own width before rightEdge.
        g.m_280614_(f_96547_, text, rightEdge - f_96547_.m_92852_(text), y, colour, false);
    }

    /** A small button: drawn by the kit when it can, a flat block otherwise. */
    private void button(GuiGraphics g, int bx, int by, int w, int h, Component label,
                        boolean active, boolean hovered, boolean kit) {
        // When the kit draws the button it returns true and the flat version is skipped; the flat
        // fill goes by active first, then hovered.
        if (kit && CultivationKit.button(g, f_96547_, bx, by, w, h, label, active, false, hovered)) return;
        g.m_280509_(bx, by, bx + w, by + h,
                !active ? 0x40_20_28_38 : hovered ? 0x80_30_38_50 : 0x60_20_28_38);
        // The label is cut to its first line within w-2 and centred; with h = 14 the text starts 3
        // pixels down.
        FormattedCharSequence shown = f_96547_.m_92923_(label, w - 2).isEmpty()
                ? FormattedCharSequence.f_13691_ : f_96547_.m_92923_(label, w - 2).get(0);
        g.m_280649_(f_96547_, shown, bx + (w - f_96547_.m_92724_(shown)) / 2, by + (h - 8) / 2,
                active ? 0xFF_FF_E8_B0 : 0xFF_80_80_90, false);
    }

    /** How many of this kind the player carries, so the button can say no. */
    private int carried(ItemStack stone) {
        // Zero when the stone has no item or there is no client player, so put-in then draws as
        // inactive.
        if (stone.m_41619_() || f_96541_ == null || f_96541_.f_91074_ == null) return 0;
        int out = 0;
        // Sums the counts of every stack of the same item in the player's f_35974_ list.
        for (ItemStack held : f_96541_.f_91074_.m_150109_().f_35974_) {
            if (!held.m_41619_() && held.m_41720_() == stone.m_41720_()) out += held.m_41613_();
        }
        return out;
    }

    private static boolean over(double mouseX, double mouseY, int x, int y, int w, int h) {
        // A half-open box: x = 10 with w = 28 covers 10 through 37, so touching boxes never both
        // match.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks are tested, in a fixed order with the draw code's geometry; the first
        // match acts and consumes the click, and anything else goes to the base class.
        int x = left(), y = top();
        int lx = x + LIST_X;

        if (button == 0) {
            // The tab first, so it can always shut the panel again.
            if (over(mouseX, mouseY, x + TAB_X, y + TAB_Y, TAB_W, TAB_H)) {
                converting = !converting;
                // Opening with no real pick selects the first kind the reservoir holds, or kind 0.
                if (converting && !SpiritReservoir.Rules.real(picked)) picked = firstHeld();
                return true;
            }
            // The panel gets clicks before the rows; if it handles none, the click falls through.
            if (converting && panelClicked(mouseX, mouseY, x, y)) return true;

            for (int row = 0; row < SHOWN; row++) {
                int kind = scroll + row;
                if (!SpiritReservoir.Rules.real(kind)) break;
                int ry = y + ROWS_Y + row * ROW;
                // Picking the stone the panel is about to use.
                if (converting && over(mouseX, mouseY, lx, ry, C_PUT - 2, ROW - 2)) {
                    picked = kind;
                    if (toGrade == SpiritReservoir.Rules.grade(kind)) toGrade = -1;
                    return true;
                }
                if (over(mouseX, mouseY, lx + C_PUT, ry + 1, BUTTON_W, BUTTON_H)) {
                    // 3 is sent for put-in and 4 for take-out, with the kind as argument, whether
                    // or not the drawn button is active.
                    press(3, kind);
                    return true;
                }
                if (over(mouseX, mouseY, lx + C_TAKE, ry + 1, BUTTON_W, BUTTON_H)) {
                    press(4, kind);
                    return true;
                }
            }
            int track = SHOWN * ROW;
            if (over(mouseX, mouseY, x + BAR_X, y + ROWS_Y - 1, BAR_W, track)) {
                dragging = true;
                // A click on the track jumps to the scroll for that offset and starts a drag.
                scroll = SpiritReservoir.Rules.scrollAt((int) mouseY - (y + ROWS_Y - 1),
                        SpiritReservoir.Rules.KINDS, SHOWN, track);
                return true;
            }
            // The same stack as side(): the first button at y+186.
            int by = y + H - 3 * (SIDE_BUTTON_H + 4) - 4;
            // Pour all, keep at, treasury.
            int[] actions = {2, 0, 1};
            for (int action : actions) {
                if (over(mouseX, mouseY, x + SIDE_X, by, SIDE_W, SIDE_BUTTON_H)) {
                    press(action, 0);
                    return true;
                }
                by += SIDE_BUTTON_H + 4;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Clicks that belong to the panel; true means one of them was handled. */
    private boolean panelClicked(double mouseX, double mouseY, int x, int y) {
        int sx = x + SIDE_X;
        // Without a real pick the panel shows only its prompt, so it claims no clicks.
        if (!SpiritReservoir.Rules.real(picked)) return false;
        for (int to = 0; to < SpiritStoneLevels.Rules.GRADES.length; to++) {
            int gx = sx + (GRADE_W + 4) * (to % 2), gy = y + GRADES_Y + (GRADE_H + 2) * (to / 2);
            if (over(mouseX, mouseY, gx, gy, GRADE_W, GRADE_H)) {
                // A click on the stone's own grade is consumed but leaves the target unchanged.
                if (to != SpiritReservoir.Rules.grade(picked)) toGrade = to;
                return true;
            }
        }
        // Convert presses need a different target grade and ownership; otherwise false lets the
        // click continue.
        if (toGrade < 0 || toGrade == SpiritReservoir.Rules.grade(picked) || !view.mine()) return false;
        if (over(mouseX, mouseY, sx, y + ONCE_Y, SIDE_W, SIDE_BUTTON_H)) {
            // 5 converts once and 6 converts all; convertArg packs the kind and target into the
            // single int argument.
            press(5, SpiritReservoir.convertArg(picked, toGrade));
            return true;
        }
        if (over(mouseX, mouseY, sx, y + ALL_Y, SIDE_W, SIDE_BUTTON_H)) {
            press(6, SpiritReservoir.convertArg(picked, toGrade));
            return true;
        }
        return false;
    }

    /** First kind the reservoir holds any of, or 0 when it holds none. */
    private int firstHeld() {
        // Bounded by both KINDS and the snapshot's array; it returns 0 even when nothing is held,
        // so the panel still opens on a real kind.
        for (int kind = 0; kind < SpiritReservoir.Rules.KINDS && kind < view.counts().length; kind++) {
            if (view.counts()[kind] > 0) return kind;
        }
        return 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (dragging) {
            // Recomputed from the absolute mouse y against the track top rather than by adding dy,
            // so the thumb follows the pointer.
            scroll = SpiritReservoir.Rules.scrollAt((int) mouseY - (top() + ROWS_Y - 1),
                    SpiritReservoir.Rules.KINDS, SHOWN, SHOWN * ROW);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any button release ends a drag.
        dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (delta != 0) {
            // One row per wheel step, whatever the delta's size: a positive delta lowers scroll
            // toward kind 0, and the result is clamped. A zero delta goes to the base class.
            scroll = SpiritReservoir.Rules.clampScroll(scroll - (int) Math.signum(delta),
                    SpiritReservoir.Rules.KINDS, SHOWN);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
