/* Stand-in for the base mod teldavo_cultivation's FatePlateArt (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The fate settings plate: a jade shell, accented cards, a title rule and jade buttons. */
final class FatePlateArt {
    static final int SHELL = 0xFF2E4A3C, SHELL_FACE = 0xFFE8E0C8, RULE = 0xFF6A8A70;

    private FatePlateArt() {
    }

    static void shell(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, SHELL);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, SHELL_FACE);
    }

    static void card(GuiGraphics g, int x, int y, int w, int h, int accentRgb) {
        g.m_280509_(x, y, x + w, y + h, 0xFF000000 | accentRgb);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, SHELL_FACE);
    }

    static void titleRule(GuiGraphics g, int centreX, int y, int halfWidth) {
        g.m_280509_(centreX - halfWidth, y, centreX + halfWidth, y + 1, RULE);
    }

    /** A jade-faced button; {@link #primary()} marks the screen's main action. */
    static final class JadeButton extends Button {
        private boolean primary;

        JadeButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress);
        }

        void primary() {
            this.primary = true;
        }

        boolean isPrimary() {
            return primary;
        }
    }
}
