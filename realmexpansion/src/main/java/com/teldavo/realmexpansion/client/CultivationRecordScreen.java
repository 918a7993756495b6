/*
 * Shows a list of record entries as pages of two-line cards inside a centred panel, with a page
 * counter and Newer/Older buttons. The entries are reordered once at construction; the only state
 * that changes afterwards is the page index. Both render and mouse clicks derive the panel and
 * footer geometry from the current screen size, so a click lands on the same rectangle the buttons
 * were drawn in. Wheel, arrow keys and button clicks all go through turn, which sends the new
 * index through CultivationRecord.Rules.clampPage.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.CultivationRecord;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The cultivation record, newest entry first, a page at a time, with Newer and Older to turn the
 * pages.
 *
 * <p>The paging decisions live in {@link CultivationRecord.Rules}. This class only reads them out
 * into the panel, the labels, and the buttons, and draws those through
 * {@link com.teldavo.realmexpansion.client.CultivationKit} when it is on.</p>
 */
public final class CultivationRecordScreen extends Screen {
    /** Prefix of this screen's translation keys. */
    static final String KEY = "record.teldavo_realm_expansion.";

    /**
     * LINE is the gap between the two text lines of an entry, CARD the vertical step from one
     * entry to the next, TOP the offset of the first entry below the panel's top edge.
     */
    static final int WIDTH = 300, HEIGHT = 250, LINE = 10, CARD = 20, TOP = 30;
    static final int BUTTON_W = 60, BUTTON_H = 20;

    /**
     * The reordered copy from Rules, used for both drawing and the page count; the constructor's
     * argument is not read again.
     */
    private final List<CultivationRecord.Rules.Entry> newestFirst;
    /**
     * Zero-based; it is shown to the player as page + 1.
     */
    private int page = 0;

    CultivationRecordScreen(List<CultivationRecord.Rules.Entry> entries) {
        super(Component.m_237115_(KEY + "title"));
        this.newestFirst = CultivationRecord.Rules.newestFirst(entries);
    }

    /** Open the record screen on the given entries. */
    public static void open(List<CultivationRecord.Rules.Entry> entries) {
        Minecraft.m_91087_().m_91152_(new CultivationRecordScreen(entries));
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Centres the panel: a 400-wide screen with a 300-wide panel puts the left edge at 50.
     */
    private int left() { return (this.f_96543_ - panelWidth()) / 2; }
    private int top() { return (this.f_96544_ - panelHeight()) / 2; }

    /** At most the designed size, never wider or taller than the screen has room for. */
    private int panelWidth() { return Math.min(WIDTH, this.f_96543_ - 20); }
    /**
     * A 200-tall screen gives min(250, 180) = 180, leaving a 10-pixel margin on each side.
     */
    private int panelHeight() { return Math.min(HEIGHT, this.f_96544_ - 20); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The screen background is drawn first so the panel sits on top of it.
        this.m_280273_(g);
        int left = left(), top = top(), w = panelWidth(), h = panelHeight();
        // One decision per frame: whether the kit's panel was drawn decides which title, cards,
        // colours and buttons follow.
        boolean kit = CultivationKit.panel(g, left, top, w, h);
        // Fallback panel, drawn only when the kit's panel was not.
        if (!kit) g.m_280509_(left, top, left + w, top + h, 0xF0101418);

        // Short-circuit: without the kit's panel no kit title is attempted, and if the kit title
        // fails the plain centred title is drawn instead.
        if (!kit || !CultivationKit.centredTitle(g, this.f_96547_, this.f_96539_, left + w / 2, top + 8)) {
            g.m_280653_(this.f_96547_, this.f_96539_, left + w / 2, top + 8, 0xFFE8D9A8);
        }

        // The ink when the kit is on, the plain colours when it is not — both from one place.
        int ink = CultivationKit.Rules.text(kit), muted = CultivationKit.Rules.hint(kit);
        if (newestFirst.isEmpty()) {
            // No entries yet: say so in the middle of the panel.
            int y = top + h / 2 - LINE * 2;
            // The empty-record message is wrapped to the panel width less 40, and each wrapped
            // line is centred on its own.
            for (FormattedCharSequence line : this.f_96547_.m_92923_(
                    Component.m_237115_(KEY + "empty"), w - 40)) {
                g.m_280649_(this.f_96547_, line, left + w / 2 - this.f_96547_.m_92724_(line) / 2, y,
                        muted, false);
                y += LINE;
            }
        } else {
            // Entries start TOP below the panel's top edge and each takes CARD pixels, so ten
            // entries would span 200 pixels.
            int y = top + TOP;
            for (CultivationRecord.Rules.Entry entry : CultivationRecord.Rules.page(newestFirst, page)) {
                List<Component> lines = CultivationRecord.words(entry);
                // The card frame starts two pixels above the text and is one pixel short of CARD,
                // leaving a gap before the next entry's card; its result is ignored, so the text
                // is drawn either way.
                if (kit) CultivationKit.card(g, left + 10, y - 2, w - 20, CARD - 1, false);
                // The first two components from CultivationRecord.words are read as the main line
                // and the hint line, so that list needs at least two elements. Each is clipped to
                // one wrapped line.
                g.m_280649_(this.f_96547_, clip(lines.get(0), w - 40), left + 20, y, ink, false);
                g.m_280649_(this.f_96547_, clip(lines.get(1), w - 40), left + 20, y + LINE, muted, false);
                y += CARD;
            }
        }

        // The turn of the page, and the hand that turns it.
        int pages = CultivationRecord.Rules.pages(newestFirst.size());
        // One-based display: page index 0 of 3 reads as page 1 of 3.
        Component where = Component.m_237110_(KEY + "page", page + 1, pages);
        // The footer row sits 10 pixels above the panel's bottom; m_6375_ computes the same row
        // for hit testing.
        int footerY = top + h - BUTTON_H - 10;
        g.m_280614_(this.f_96547_, where, left + w / 2 - this.f_96547_.m_92852_(where) / 2,
                footerY + 6, muted, false);
        // Newer is live only past the first page, Older only before the last; a live flag changes
        // the look and hover, not whether a click is accepted.
        button(g, left + 10, footerY, Component.m_237115_(KEY + "newer"), page > 0, mouseX, mouseY, kit);
        button(g, left + w - 10 - BUTTON_W, footerY, Component.m_237115_(KEY + "older"),
                page < pages - 1, mouseX, mouseY, kit);
        // Called last, so any widgets the base screen draws go on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * The first wrapped line of a component, so a long line stays inside the panel.
     */
    private FormattedCharSequence clip(Component line, int width) {
        // Keeps only the first line after wrapping; the rest of a long line is dropped.
        List<FormattedCharSequence> fit = this.f_96547_.m_92923_(line, width);
        // An empty wrap result gives an empty sequence instead of an index error.
        return fit.isEmpty() ? FormattedCharSequence.f_13691_ : fit.get(0);
    }

    private void button(GuiGraphics g, int x, int y, Component label, boolean live,
                        int mouseX, int mouseY, boolean kit) {
        // A dead button never shows hover, even with the mouse over it.
        boolean hovered = live && over(mouseX, mouseY, x, y);
        // When the kit is off or its button call fails, the plain rectangle and label below are
        // drawn instead.
        if (kit && CultivationKit.button(g, this.f_96547_, x, y, BUTTON_W, BUTTON_H, label, live, false, hovered)) {
            return;
        }
        g.m_280509_(x, y, x + BUTTON_W, y + BUTTON_H,
                !live ? 0x40202838 : hovered ? 0x80303850 : 0x60202838);
        g.m_280653_(this.f_96547_, label, x + BUTTON_W / 2, y + 6, live ? 0xFFFFE8B0 : 0xFF808090);
    }

    /**
     * Half-open bounds: x from x up to but not including x + BUTTON_W, so adjacent rectangles
     * never both match.
     */
    private static boolean over(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + BUTTON_W && mouseY >= y && mouseY < y + BUTTON_H;
    }

    private void turn(int delta) {
        // Every page change passes through clampPage with the entry count, so a click on a dead
        // button still goes through the same rule.
        this.page = CultivationRecord.Rules.clampPage(page + delta, newestFirst.size());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int left = left(), w = panelWidth();
        int footerY = top() + panelHeight() - BUTTON_H - 10;
        // Clicks are tested against the same footer rectangles as render uses, whether or not the
        // button is live.
        if (over(mouseX, mouseY, left + 10, footerY)) {
            turn(-1);
            return true;
        }
        if (over(mouseX, mouseY, left + w - 10 - BUTTON_W, footerY)) {
            turn(1);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel up (positive delta) moves to newer entries, wheel down to older; the event is
        // always consumed.
        if (delta != 0) turn(delta > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 263 || keyCode == 266) { turn(-1); return true; }  // ← PageUp to the newer line
        if (keyCode == 262 || keyCode == 267) { turn(1); return true; }   // → PageDown to the older
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
