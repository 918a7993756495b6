/*
 * A chooser that lays the offered start worlds out as a paged grid of two columns by five rows on
 * a fixed 480 by 368 plate, scaled down to fit the window. All layout is in plate units in Rules.
 * Drawing scales the pose by s(), and mouse input is mapped back with the same s() and plate
 * origin, so hit tests and cards both come from card(). Clicking a card sets picked and refreshes
 * the begin button. Begin sends the picked world, and the normal button sends an empty string.
 * Both go through StartWorldClient.choose and then close the screen. Escape does nothing.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.network.StartWorldOfferPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class StartWorldScreen extends Screen {
    /**
     * Same prefix as StartWorldClient.KEY.
     */
    static final String KEY = "screen.teldavo_realm_expansion.start_world.";

    static final int GOLD = 0xFF8A6B1F;
    static final int INK = 0xFF2E2818;
    static final int INK_SOFT = 0xFF6B5F49;
    static final int JADE = 0xFF3D5A63;
    static final int PARCHMENT = 0xFFF4EDDE;
    static final int CARD_FACE = 0xFFFFFFFB;
    static final int EDGE = 0xFFE0D4B8;

    private final StartWorldOfferPacket offer;
    /**
     * An unmodifiable copy fixed at construction. picked and hovered are indexes into this list,
     * not into the current page.
     */
    private final List<String> worlds;

    /**
     * All sizes are plate units, before window scaling.
     */
    public static final class Rules {
        public static final int PANEL_WIDTH = 480;
        public static final int PANEL_HEIGHT = 368;
        public static final int WINDOW_MARGIN = 12;
        public static final int TITLE_Y = 23;
        public static final int RULE_Y = 29;
        public static final int SUBTITLE_Y = 42;
        /**
         * Leaves 20 units free on each side of the subtitle.
         */
        public static final int SUBTITLE_WIDTH = PANEL_WIDTH - 40;
        public static final int SUBTITLE_LINE = 10;

        public static final int COLUMNS = 2;
        public static final int ROWS = 5;
        public static final int PAGE = COLUMNS * ROWS;
        public static final int CARDS_X = 20;
        public static final int CARDS_Y = 70;
        /**
         * Two 210-wide cards with a 20 gap, starting at x 20, end at 460, leaving 20 units on the
         * right of the 480 plate. The fifth row ends at y 70 + 4 × 50 + 40 = 310, above the button
         * row at 330.
         */
        public static final int CARD_WIDTH = 210;
        public static final int CARD_HEIGHT = 40;
        public static final int GAP_X = 20;
        public static final int GAP_Y = 10;
        public static final int CARD_PAD = 10;
        public static final int NAME_Y = 5;
        public static final int LINE_STEP = 10;
        /**
         * rowY gives 5, 15 and 25 for the three rows, so the last row starts 15 units above the
         * 40-high card's bottom.
         */
        public static final int ROWS_IN_CARD = 3;

        public static final int BUTTON_Y = 330;
        public static final int BUTTON_HEIGHT = 22;
        public static final int ARROW_WIDTH = 20;
        public static final int LEFT_ARROW_X = 20;
        /**
         * The normal button spans 50 to 230 and begin spans 250 to 430, between the arrows at 20
         * to 40 and 440 to 460.
         */
        public static final int NORMAL_X = 50;
        public static final int BEGIN_X = 250;
        public static final int WIDE = 180;
        public static final int RIGHT_ARROW_X = PANEL_WIDTH - 40;

        private Rules() {}

        public static float titleScale(int titleWidth) {
            // Fits the title into WIDE - 25 = 155 units, capped at 1.35. A 200-wide title gives
            // 0.775; a 100-wide one would give 1.55 and is capped. Math.max guards against a zero
            // width.
            return Math.min(1.35F, (WIDE - 25) / (float) Math.max(1, titleWidth));
        }

        public static int rowY(int row) {
            return NAME_Y + row * LINE_STEP;
        }

        /**
         * Picks the tighter axis, never enlarges past 1 and never goes below 0.1. For a 500 by 300
         * window, across is 488/480 ≈ 1.017 and down is 288/368 ≈ 0.783, so the scale is 0.783.
         */
        public static float scale(int windowWidth, int windowHeight) {
            float across = (windowWidth - WINDOW_MARGIN) / (float) PANEL_WIDTH;
            float down = (windowHeight - WINDOW_MARGIN) / (float) PANEL_HEIGHT;
            return Math.max(0.1F, Math.min(1.0F, Math.min(across, down)));
        }

        public static int pages(int worldCount) {
            // Ceiling division with a floor of one page: 0 worlds gives 1 page, 10 gives 1, and 11
            // gives 2.
            return Math.max(1, (worldCount + PAGE - 1) / PAGE);
        }

        public static int clampPage(int page, int worldCount) {
            // Keeps page within 0 to pages - 1. Negative input becomes 0, and input past the end
            // becomes the last page.
            return Math.max(0, Math.min(page, pages(worldCount) - 1));
        }

        /**
         * Returns {x, y, width, height} relative to the plate. Slot 3 is column 1, row 1, so it
         * sits at x 20 + 230 = 250, y 70 + 50 = 120.
         */
        public static int[] card(int slot) {
            int column = slot % COLUMNS;
            int row = slot / COLUMNS;
            int colStep = CARD_WIDTH + GAP_X;
            int rowStep = CARD_HEIGHT + GAP_Y;
            return new int[] {
                    CARDS_X + column * colStep,
                    CARDS_Y + row * rowStep,
                    CARD_WIDTH, CARD_HEIGHT};
        }

        /**
         * Returns the absolute list index, or -1. Only slots that hold a world are tested, so
         * empty slots on the last page never hit. The right and bottom edges are excluded.
         */
        public static int worldAt(double px, double py, int worldCount, int page) {
            int first = clampPage(page, worldCount) * PAGE;
            for (int slot = 0; slot < PAGE && first + slot < worldCount; slot++) {
                int[] box = card(slot);
                if (px >= box[0] && px < box[0] + box[2]
                        && py >= box[1] && py < box[1] + box[3]) {
                    return first + slot;
                }
            }
            return -1;
        }

        /**
         * The comparisons are strict, so boxes that only touch at an edge do not count as
         * overlapping.
         */
        public static boolean overlap(int[] a, int[] b) {
            return a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
                    && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
        }

        /**
         * True when the whole box lies inside the plate, edges included.
         */
        public static boolean onPlate(int[] box) {
            return box[0] >= 0 && box[1] >= 0
                    && box[0] + box[2] <= PANEL_WIDTH
                    && box[1] + box[3] <= PANEL_HEIGHT;
        }

        public static boolean begins(int picked, int worldCount) {
            return picked >= 0 && picked < worldCount;
        }
    }

    private int page = 0;
    /**
     * An absolute index into worlds, or -1 while nothing is picked.
     */
    private int picked = -1;
    private Button begin;

    public StartWorldScreen(StartWorldOfferPacket offer) {
        super(Component.m_237115_(KEY + "title"));
        this.offer = offer;
        // A null offer or null list gives an empty grid with one page.
        this.worlds = offer == null || offer.worlds() == null
                ? List.of() : List.copyOf(offer.worlds());
    }

    /**
     * Recomputed from the current window size on every call, so a resize is picked up without
     * stored state.
     */
    private float s() {
        return Rules.scale(this.f_96543_, this.f_96544_);
    }

    private int plateX() {
        // Dividing the window width by s gives the width in plate units; the plate is centred in
        // that. For an 854-wide window at s = 1, x is (854 - 480) / 2 = 187.
        return Math.round((this.f_96543_ / s() - StartWorldScreen.Rules.PANEL_WIDTH) / 2.0F);
    }

    private int plateY() {
        return Math.round((this.f_96544_ / s() - StartWorldScreen.Rules.PANEL_HEIGHT) / 2.0F);
    }

    @Override
    protected void m_7856_() {
        // init runs again on resize, so old widgets are cleared first and page is re-clamped.
        this.m_169413_();
        this.page = Rules.clampPage(this.page, this.worlds.size());
        float s = s();
        int x = plateX();
        int y = plateY();

        // Widgets are drawn outside the scaled pose, so plate positions and sizes are turned into
        // screen pixels with scaled().
        Button normal = CultivationKit.jadeButton(scaled(x + StartWorldScreen.Rules.NORMAL_X, s), scaled(y + StartWorldScreen.Rules.BUTTON_Y, s),
                scaled(StartWorldScreen.Rules.WIDE, s), scaled(StartWorldScreen.Rules.BUTTON_HEIGHT, s),
                Component.m_237115_(KEY + "normal"), pressed -> answer(""));
        normal.m_257544_(Tooltip.m_257550_(Component.m_237115_(KEY + "normal.hint")));
        this.m_142416_(normal);

        this.begin = CultivationKit.jadePrimary(CultivationKit.jadeButton(scaled(x + StartWorldScreen.Rules.BEGIN_X, s), scaled(y + StartWorldScreen.Rules.BUTTON_Y, s),
                scaled(StartWorldScreen.Rules.WIDE, s), scaled(StartWorldScreen.Rules.BUTTON_HEIGHT, s), beginLabel(),
                pressed -> {
                    // The check is repeated so a press can never index outside worlds.
                    if (Rules.begins(picked, worlds.size())) {
                        answer(worlds.get(picked));
                    }
                }));
        // Begin starts inactive until a card is picked; m_6375_ updates it after a click.
        this.begin.f_93623_ = Rules.begins(picked, worlds.size());
        this.m_142416_(this.begin);

        // Arrows exist only when there is more than one page.
        if (Rules.pages(worlds.size()) > 1) {
            this.m_142416_(CultivationKit.jadeButton(scaled(x + StartWorldScreen.Rules.LEFT_ARROW_X, s), scaled(y + StartWorldScreen.Rules.BUTTON_Y, s),
                    scaled(StartWorldScreen.Rules.ARROW_WIDTH, s), scaled(StartWorldScreen.Rules.BUTTON_HEIGHT, s), Component.m_237113_("<"),
                    pressed -> turn(-1)));
            this.m_142416_(CultivationKit.jadeButton(scaled(x + StartWorldScreen.Rules.RIGHT_ARROW_X, s), scaled(y + StartWorldScreen.Rules.BUTTON_Y, s),
                    scaled(StartWorldScreen.Rules.ARROW_WIDTH, s), scaled(StartWorldScreen.Rules.BUTTON_HEIGHT, s), Component.m_237113_(">"),
                    pressed -> turn(1)));
        }
    }

    private static int scaled(int plate, float s) {
        return Math.round(plate * s);
    }

    /**
     * Turning a page does not clear picked; the picked card stays highlighted whenever its page is
     * shown.
     */
    private void turn(int by) {
        this.page = Rules.clampPage(this.page + by, worlds.size());
    }

    /**
     * Names the picked world in the button label once a valid pick exists; otherwise asks the
     * player to pick.
     */
    private Component beginLabel() {
        return Rules.begins(picked, worlds.size())
                ? Component.m_237110_(KEY + "begin", StartWorldClient.name(worlds.get(picked)))
                : Component.m_237115_(KEY + "pick");
    }

    private void answer(String world) {
        // choose clears the pending offer before the screen closes, so the tick handler does not
        // open it again.
        StartWorldClient.choose(world);
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        float s = s();
        int x = plateX();
        int y = plateY();
        // Undoes the pose scale and the plate offset so the pointer is in plate units, matching
        // what worldAt expects.
        double px = mouseX / s - x;
        double py = mouseY / s - y;
        int hovered = Rules.worldAt(px, py, worlds.size(), page);

        // Between push and pop everything is drawn in plate units.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(s, s, 1.0F);
        try {
            drawPlate(g, x, y, hovered);
        } catch (RuntimeException ignored) {
            // 绘制失败不得带死画面
        }
        // The pop sits after the catch, so the pose stack stays balanced even when drawing throws.
        g.m_280168_().m_85849_();

        // Widgets are drawn unscaled on top of the plate, and the tooltip is drawn last so it
        // stays above them.
        super.m_88315_(g, mouseX, mouseY, partial);
        if (hovered >= 0) {
            List<FormattedCharSequence> tip =
                    new ArrayList<>(this.f_96547_.m_92923_(StartWorldClient.line(worlds.get(hovered)), 200));
            tip.addAll(this.f_96547_.m_92923_(Component.m_237115_(KEY + "arrive"), 200));
            g.m_280245_(this.f_96547_, tip, mouseX, mouseY);
        }
    }

    private void drawPlate(GuiGraphics g, int x, int y, int hovered) {
        Font font = this.f_96547_;
        // When plateShell reports it drew nothing, a plain fill and outline take its place.
        if (!CultivationKit.plateShell(g, x, y, StartWorldScreen.Rules.PANEL_WIDTH, StartWorldScreen.Rules.PANEL_HEIGHT)) {
            g.m_280509_(x, y, x + StartWorldScreen.Rules.PANEL_WIDTH, y + StartWorldScreen.Rules.PANEL_HEIGHT, PARCHMENT);
            g.m_280637_(x, y, StartWorldScreen.Rules.PANEL_WIDTH, StartWorldScreen.Rules.PANEL_HEIGHT, EDGE);
        }

        int centre = x + StartWorldScreen.Rules.PANEL_WIDTH / 2;
        int titleWide = Math.max(1, font.m_92852_(this.f_96539_));
        float titleScale = Rules.titleScale(titleWide);
        // The half width of the scaled title centres both the rule and the title on the plate's
        // middle.
        int half = (int) (titleWide * titleScale / 2.0F);
        CultivationKit.plateTitleRule(g, centre, y + StartWorldScreen.Rules.RULE_Y, half);
        g.m_280168_().m_85836_();
        // Translate first, then scale, so the title is drawn at 0,0 in its own scaled space.
        g.m_280168_().m_252880_(centre - half, y + StartWorldScreen.Rules.TITLE_Y, 0.0F);
        g.m_280168_().m_85841_(titleScale, titleScale, 1.0F);
        g.m_280614_(font, this.f_96539_, 0, 0, GOLD, false);
        g.m_280168_().m_85849_();

        // An empty or missing race falls back to the "race.unknown" text.
        Component race = offer != null && offer.race() != null && !offer.race().isEmpty()
                ? Component.m_237115_("race.teldavo_cultivation." + offer.race())
                : Component.m_237115_(KEY + "race.unknown");
        List<FormattedCharSequence> under = font.m_92923_(
                Component.m_237110_(KEY + "subtitle", race), StartWorldScreen.Rules.SUBTITLE_WIDTH);
        // Shows at most two wrapped lines, each centred on its own width.
        for (int i = 0; i < under.size() && i < 2; i++) {
            var line = under.get(i);
            g.m_280649_(font, line, centre - font.m_92724_(line) / 2,
                    y + StartWorldScreen.Rules.SUBTITLE_Y + i * StartWorldScreen.Rules.SUBTITLE_LINE, INK_SOFT, false);
        }

        // page is already clamped by init and turn, so first always points inside worlds or to 0.
        int first = page * StartWorldScreen.Rules.PAGE;
        for (int slot = 0; slot < StartWorldScreen.Rules.PAGE && first + slot < worlds.size(); slot++) {
            int index = first + slot;
            int[] box = StartWorldScreen.Rules.card(slot);
            int cx = x + box[0];
            int cy = y + box[1];
            if (!CultivationKit.plateCard(g, cx, cy, box[2], box[3], GOLD)) {
                g.m_280509_(cx, cy, cx + box[2], cy + box[3], CARD_FACE);
                g.m_280637_(cx, cy, box[2], box[3], EDGE);
            }
            // A pick draws a double jade outline and takes precedence over the gold hover outline.
            if (index == picked) {
                g.m_280637_(cx - 1, cy - 1, box[2] + 2, box[3] + 2, JADE);
                g.m_280637_(cx, cy, box[2], box[3], JADE);
            } else if (index == hovered) {
                g.m_280637_(cx, cy, box[2], box[3], GOLD);
            }
            String world = worlds.get(index);
            // With CARD_PAD 10 each text row gets 190 units.
            int room = box[2] - StartWorldScreen.Rules.CARD_PAD * 2;
            g.m_280649_(font, fitted(font, StartWorldClient.name(world), room),
                    cx + StartWorldScreen.Rules.CARD_PAD, cy + StartWorldScreen.Rules.rowY(0),
                    index == picked ? JADE : GOLD, false);
            g.m_280649_(font, fitted(font, StartWorldClient.line(world), room),
                    cx + StartWorldScreen.Rules.CARD_PAD, cy + StartWorldScreen.Rules.rowY(1), INK, false);
            g.m_280649_(font, fitted(font, StartWorldClient.kind(world), room),
                    cx + StartWorldScreen.Rules.CARD_PAD, cy + StartWorldScreen.Rules.rowY(2), INK_SOFT, false);
        }

        if (Rules.pages(worlds.size()) > 1) {
            // The counter is centred on the plate in the button row, between the arrows, and
            // vertically centred within the button height.
            String pages = (page + 1) + "/" + Rules.pages(worlds.size());
            int pagesX = x + StartWorldScreen.Rules.PANEL_WIDTH / 2 - font.m_92895_(pages) / 2;
            g.m_280056_(font, pages, pagesX, y + StartWorldScreen.Rules.BUTTON_Y + (StartWorldScreen.Rules.BUTTON_HEIGHT - font.f_92710_) / 2 + 1, INK_SOFT, false);
        }
    }

    /**
     * Text that fits is kept with its styling. Otherwise the plain string is cut to room minus the
     * width of "..." and the dots are appended, losing styling. For room 190 and "..." 9 wide, the
     * text is cut to 181.
     */
    private static FormattedCharSequence fitted(Font font, Component text, int room) {
        if (font.m_92852_(text) <= room) {
            return text.m_7532_();
        }
        String plain = text.getString();
        String cut = font.m_92834_(plain, Math.max(0, room - font.m_92895_("...")));
        return Component.m_237113_(cut + "...").m_7532_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        float s = s();
        // Uses the same mapping as rendering. A card hit consumes the click before the buttons see
        // it; cards end at y 310 and buttons start at 330, so the two never compete.
        int at = Rules.worldAt(mouseX / s - plateX(), mouseY / s - plateY(), worlds.size(), page);
        if (at >= 0) {
            this.picked = at;
            if (this.begin != null) {
                this.begin.f_93623_ = Rules.begins(picked, worlds.size());
                this.begin.m_93666_(beginLabel());
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling up (positive delta) goes to the previous page. With one page, or zero delta,
        // the event is passed on.
        if (Rules.pages(worlds.size()) > 1 && delta != 0.0) {
            turn(delta > 0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6913_() {
        // Escape cannot close the screen; the player must answer with one of the two buttons.
        return false;
    }

    @Override
    public boolean m_7043_() {
        Minecraft mc = Minecraft.m_91087_();
        // Whether the game pauses follows whatever m_91090_ returns.
        return mc.m_91090_();
    }
}
