/* Stand-in for the base mod teldavo_cultivation's UnifiedPopupStyle (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The base mod's popup look: parchment panels, cards, titles and jade buttons. */
public final class UnifiedPopupStyle {
    public static final int PAPER = 0xFFE8DCC0, EDGE = 0xFF6A5A48, INK = 0xFF3D332A, JADE = 0xFF3A6550,
            CARD = 0xFFF2E8D0, CARD_SELECTED = 0xFFD8E8D0, MUTED = 0xFFA09080;

    private UnifiedPopupStyle() {
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, PAPER);
    }

    public static void mainTitle(GuiGraphics g, Font font, Component title, int x, int y, int w) {
        g.m_280653_(font, title, x + w / 2, y, INK);
        g.m_280509_(x + 4, y + 11, x + w - 4, y + 12, EDGE);
    }

    public static void card(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        g.m_280509_(x, y, x + w, y + h, selected ? JADE : EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, selected ? CARD_SELECTED : CARD);
    }

    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h, Component label,
            boolean active, boolean primary, boolean hovered, float textScale) {
        int face = !active ? MUTED : primary ? JADE : hovered ? CARD_SELECTED : CARD;
        g.m_280509_(x, y, x + w, y + h, EDGE);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, face);
        g.m_280653_(font, label, x + w / 2, y + (h - 8) / 2, primary && active ? 0xFFFFFFFF : INK);
    }

    /** The popup body font (the game font here). */
    public static Font bodyFont() {
        return Minecraft.m_91087_().f_91062_;
    }
}
