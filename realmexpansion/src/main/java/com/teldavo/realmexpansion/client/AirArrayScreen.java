/*
 * Draws the air array's container screen entirely from filled rectangles and reads every number
 * from the menu's figure(n) values and its two state getters. Each frame paints the background
 * (panel, slots, three vertical bars), then the labels hook adds up to three state lines under the
 * slots, then tooltips, where a bar's figures take priority over the hint for an empty machine
 * slot. Bar arrays are {x, y, width, height} from the panel corner and serve both painting and
 * mouse hit tests, so moving a bar needs one edit.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.AirArray;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The array's one screen. Bars and state lines read the menu's figures,
 * and every panel is drawn from code.
 */
public final class AirArrayScreen extends AbstractContainerScreen<AirArray.ArrayMenu> {
    /**
     * QI_BAR, for example, covers x 36 to 43 and y 19 to 56 relative to the panel corner.
     */
    static final int[] QI_BAR = {36, 19, 8, 38};
    static final int[] TANK_BAR = {94, 19, 14, 38};
    static final int[] COAL_BAR = {150, 19, 8, 38};

    static final int LINES_Y = 62;
    static final int LINE = 11;

    static final int PANEL = 0xFFC6C6C6;
    static final int LIGHT = 0xFFFFFFFF;
    static final int SHADOW = 0xFF555555;
    static final int EDGE = 0xFF000000;
    static final int SLOT = 0xFF8B8B8B;
    static final int SLOT_DARK = 0xFF373737;
    static final int QI = 0xFF4FD8B0;
    static final int WATER = 0xFF3F76E4;
    static final int COAL = 0xFF3A3A3A;
    static final int COAL_LIGHT = 0xFF6A6A6A;
    static final int WORDS = 0x404040;
    static final int WORKING = 0x1E6B30;
    static final int WAITING = 0x8B1A1A;

    public AirArrayScreen(AirArray.ArrayMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 by 194 is the size the panel, slot grid and bars are laid out for; line() also
        // derives its text room from this width.
        this.f_97726_ = 176;
        this.f_97727_ = 194;
        this.f_97731_ = 101;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);

        // A bar's number is shown first; an empty machine slot's word fills the rest.
        List<Component> tip = barTip(mouseX - f_97735_, mouseY - f_97736_);
        // Only slots numbered below 4 get a hint, so slotWord never sees a larger number here.
        if (tip.isEmpty() && f_97734_ != null && !f_97734_.m_6657_()
                && f_97734_.f_40219_ < 4) {
            tip = List.of(Component.m_237115_(
                    "container.teldavo_realm_expansion.air_array.slot."
                            + slotWord(f_97734_.f_40219_)));
        }
        if (!tip.isEmpty()) {
            graphics.m_280666_(f_96547_, tip, mouseX, mouseY);
        }
    }

    static String slotWord(int slot) {
        return switch (slot) {
            case 0 -> "stones";
            case 1 -> "water";
            case 2 -> "buckets";
            default -> "charcoal";
        };
    }

    /** The tooltip lines for the bar under the mouse, if any. */
    List<Component> barTip(int x, int y) {
        List<Component> out = new ArrayList<>();
        if (inside(QI_BAR, x, y)) {
            out.add(Component.m_237110_(
                    "container.teldavo_realm_expansion.air_array.qi",
                    f_97732_.figure(5), f_97732_.figure(6)));
        } else if (inside(TANK_BAR, x, y)) {
            out.add(Component.m_237110_(
                    "container.teldavo_realm_expansion.air_array.tank",
                    f_97732_.figure(4), 4000));
            // The melt line is added only while figure(7) is above zero, so the tank tooltip has
            // one or two lines.
            int melt = f_97732_.figure(7);
            if (melt > 0) {
                out.add(Component.m_237110_(
                        "container.teldavo_realm_expansion.air_array.melt", melt));
            }
        } else if (inside(COAL_BAR, x, y)) {
            out.add(Component.m_237110_(
                    "container.teldavo_realm_expansion.air_array.soak",
                    f_97732_.figure(8), f_97732_.figure(9)));
        }
        return out;
    }

    static boolean inside(int[] bar, int x, int y) {
        return x >= bar[0] && x < bar[0] + bar[2] && y >= bar[1] && y < bar[1] + bar[3];
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        panel(graphics, x, y, f_97726_, f_97727_);

        // Frames start one pixel up and left of each SLOT_AT position because the 18-pixel frame
        // surrounds a 16-pixel item.
        for (int i = 0; i < 4; i++) {
            slot(graphics, x + AirArray.ArrayMenu.SLOT_AT[i][0] - 1,
                    y + AirArray.ArrayMenu.SLOT_AT[i][1] - 1);
        }
        // Player inventory: three rows, then the hotbar held apart.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                slot(graphics, x + 7 + col * 18, y + 112 - 1 + row * 18);
            }
        }
        // Inventory rows land at y 111, 129 and 147; the hotbar at 169 leaves a 4-pixel gap below
        // the last row, which ends at 165.
        for (int col = 0; col < 9; col++) {
            slot(graphics, x + 7 + col * 18, y + 170 - 1);
        }

        bar(graphics, QI_BAR, AirArray.Rules.share(f_97732_.figure(5), f_97732_.figure(6)), QI, QI);
        // The tank bar measures figure(4) against a fixed 4000, the same capacity its tooltip
        // prints.
        bar(graphics, TANK_BAR, AirArray.Rules.share(f_97732_.figure(4), 4000.0), WATER, WATER);
        bar(graphics, COAL_BAR, AirArray.Rules.share(f_97732_.figure(8), f_97732_.figure(9)), COAL, COAL_LIGHT);
    }

    /**
     * Later fills overwrite earlier ones: two overlapping black rectangles give an outline with
     * the four corner pixels left out, then come light top-left and dark bottom-right bands, and
     * the last fill covers all but a 3-pixel bevel.
     */
    static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x + 1, y, x + w - 1, y + h, EDGE);
        g.m_280509_(x, y + 1, x + w, y + h - 1, EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, PANEL);
        g.m_280509_(x + 1, y + 1, x + w - 2, y + 3, LIGHT);
        g.m_280509_(x + 1, y + 1, x + 3, y + h - 2, LIGHT);
        g.m_280509_(x + 2, y + h - 3, x + w - 1, y + h - 1, SHADOW);
        g.m_280509_(x + w - 3, y + 2, x + w - 1, y + h - 1, SHADOW);
        g.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, PANEL);
    }

    /**
     * A dark top and left edge with a light bottom and right edge makes the 18-pixel cell look
     * sunken.
     */
    static void slot(GuiGraphics g, int x, int y) {
        g.m_280509_(x, y, x + 18, y + 18, SLOT);
        g.m_280509_(x, y, x + 17, y + 1, SLOT_DARK);
        g.m_280509_(x, y, x + 1, y + 17, SLOT_DARK);
        g.m_280509_(x + 1, y + 17, x + 18, y + 18, LIGHT);
        g.m_280509_(x + 17, y + 1, x + 18, y + 18, LIGHT);
    }

    void bar(GuiGraphics g, int[] bar, double share, int colour, int edge) {
        int x = f_97735_ + bar[0];
        int y = f_97736_ + bar[1];
        int w = bar[2];
        int h = bar[3];
        // Frame, highlight and trough are drawn even for an empty bar, so its outline always
        // shows.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, SLOT_DARK);
        g.m_280509_(x, y, x + w + 1, y + h + 1, LIGHT);
        g.m_280509_(x, y, x + w, y + h, SLOT);
        // Fill grows up from the bottom: a share of 0.5 on a 38-pixel bar gives 19 filled rows,
        // from y+19 to y+38.
        int filled = (int) Math.round(share * h);
        if (filled <= 0) {
            return;
        }
        g.m_280509_(x, y + h - filled, x + w, y + h, colour);
        // A one-pixel column on the left takes the edge colour, which only the coal bar sets apart
        // from its fill.
        g.m_280509_(x, y + h - filled, x + 1, y + h, edge);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);

        int oxygen = f_97732_.oxygenState();
        int y = LINES_Y;
        line(graphics, oxygenLine(oxygen), y, colour(oxygen));
        if (oxygen != 0 && oxygen != 1) {
            y += LINE;
            if (oxygen == 6) {
                line(graphics, Component.m_237110_(
                        "container.teldavo_realm_expansion.air_array.rates",
                        AirArray.Rules.tenthsText(f_97732_.figure(1)),
                        AirArray.Rules.tenthsText(f_97732_.figure(2))), y, WORDS);
            }
            // y advances even when the rates line is skipped, so the CO2 line always sits at 84,
            // two steps below the first line at 62.
            y += LINE;
            int co2 = f_97732_.co2State();
            line(graphics, co2Line(co2), y, colour(co2));
        }
    }

    Component oxygenLine(int state) {
        String key = "container.teldavo_realm_expansion.air_array.oxygen."
                + AirArray.Rules.oxygenWord(state);
        // Only state 6 passes figure(0) in as an argument; other states use the bare translation.
        return state == 6
                ? Component.m_237110_(key, AirArray.Rules.tenthsText(f_97732_.figure(0)))
                : Component.m_237115_(key);
    }

    Component co2Line(int state) {
        String key = "container.teldavo_realm_expansion.air_array.co2."
                + AirArray.Rules.co2Word(state);
        return state == 6
                ? Component.m_237110_(key, AirArray.Rules.tenthsText(f_97732_.figure(3)))
                : Component.m_237115_(key);
    }

    /**
     * State 6 reads green, states 1 and 3 to 5 red, and every other state the plain text grey.
     */
    static int colour(int state) {
        return switch (state) {
            case 6 -> WORKING;
            case 1, 3, 4, 5 -> WAITING;
            default -> WORDS;
        };
    }

    void line(GuiGraphics g, Component text, int y, int colour) {
        int room = f_97726_ - 16;
        int width = f_96547_.m_92852_(text);
        if (width <= room) {
            g.m_280614_(f_96547_, text, 8, y, colour, false);
            return;
        }
        // Lines too long for the panel are scaled down to fit.
        float scale = (float) room / width;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(8f, y + (1f - scale) * 4f, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280614_(f_96547_, text, 0, 0, colour, false);
        g.m_280168_().m_85849_();
    }
}
