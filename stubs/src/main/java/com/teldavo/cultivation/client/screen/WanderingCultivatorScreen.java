/* Stand-in for the base mod teldavo_cultivation's WanderingCultivatorScreen (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A wandering cultivator's detail page: realm, stage, figures and attributes on the left page. */
public class WanderingCultivatorScreen extends Screen {
    public static final int WIDTH = 260, HEIGHT = 180, ROW = 11;
    public static final int LABEL = 0xFF6A5A48, VALUE = 0xFF3D332A;
    private static final String[] ATTRS = { "constitution", "physique", "agility", "spell_power", "qi_sea" };

    private final CultivatorLike cultivator;

    public WanderingCultivatorScreen(CultivatorLike cultivator) {
        super(Component.m_237115_("screen.teldavo_cultivation.wandering_cultivator"));
        this.cultivator = cultivator;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = (f_96543_ - WIDTH) / 2;
        int top = (f_96544_ - HEIGHT) / 2;
        UnifiedPopupStyle.panel(g, left, top, WIDTH, HEIGHT);
        if (cultivator != null) renderDetailLeftPage(g, left + 8, top + 8, WIDTH / 2 - 12, HEIGHT - 16, cultivator, mouseX, mouseY);
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderDetailLeftPage(GuiGraphics g, int left, int top, int width, int height, CultivatorLike who,
            int mouseX, int mouseY) {
        int right = left + width;
        int y = top;
        drawDetailKV(g, left, y, Component.m_237115_("screen.teldavo_cultivation.detail.realm"), who.realmDisplayName());
        y += ROW;
        drawDetailKV(g, left, y, Component.m_237115_("screen.teldavo_cultivation.detail.stage"), who.stageDisplayName());
        y += ROW;
        if (who.asEntity() instanceof WanderingCultivatorEntity npc) {
            y = drawDetailStatRow(g, left, right, y, Component.m_237115_("screen.teldavo_cultivation.detail.progress"),
                    Component.literal(npc.getCultivationProgress() + " / " + npc.getMaxCultivation()), VALUE);
            y = drawDetailStatRow(g, left, right, y, Component.m_237115_("screen.teldavo_cultivation.detail.qi"),
                    Component.literal(npc.getCurrentQi() + " / " + npc.getMaxQi()), VALUE);
            int[] attrs = npc.getZhenyuanAttrs();
            for (int i = 0; i < attrs.length && i < ATTRS.length && y + ROW <= top + height; i++) {
                y = drawDetailStatRow(g, left, right, y,
                        Component.m_237115_("screen.teldavo_cultivation.attr." + ATTRS[i]),
                        Component.literal(String.valueOf(attrs[i])), VALUE);
            }
        }
    }

    /** "label ..... value" on one row; returns the next row's y. */
    private int drawDetailStatRow(GuiGraphics g, int left, int right, int y, Component label, Component value, int colour) {
        int valueWidth = f_96547_.m_92852_(value);
        drawClippedComponent(g, label, left, y, Math.max(0, right - left - valueWidth - 4), 10, LABEL);
        g.m_280614_(f_96547_, value, right - valueWidth, y, colour, false);
        return y + ROW;
    }

    private void drawDetailKV(GuiGraphics g, int x, int y, Component key, Component value) {
        int keyWidth = f_96547_.m_92852_(key);
        g.m_280614_(f_96547_, key, x, y, LABEL, false);
        g.m_280614_(f_96547_, value, x + keyWidth + 4, y, VALUE, false);
    }

    /** Draws text cut to the width (with "..." when cut). */
    private void drawClippedComponent(GuiGraphics g, Component text, int x, int y, int width, int height, int colour) {
        String plain = text.getString();
        if (f_96547_.m_92895_(plain) <= width) {
            g.m_280614_(f_96547_, text, x, y, colour, false);
            return;
        }
        String cut = plain;
        while (!cut.isEmpty() && f_96547_.m_92895_(cut + "...") > width) cut = cut.substring(0, cut.length() - 1);
        g.m_280056_(f_96547_, cut + "...", x, y, colour, false);
    }
}
