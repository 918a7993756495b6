/* Stand-in for the base mod teldavo_cultivation's FateSettingsScreen (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The fate settings plate: identity, realm-start and difficulty choices, drawn at a scale that fits the window. */
public class FateSettingsScreen extends Screen {
    public static final int PLATE_WIDTH = 220, PLATE_HEIGHT = 160;

    private int x;
    private int y;
    private Button realm;
    private boolean realmStart;

    public FateSettingsScreen() {
        super(Component.m_237115_("screen.teldavo_cultivation.fate_settings"));
    }

    /** Shrinks the plate to fit small windows. */
    private float scale() {
        float sx = f_96543_ / (float) (PLATE_WIDTH + 20);
        float sy = f_96544_ / (float) (PLATE_HEIGHT + 20);
        return Math.max(0.5F, Math.min(1.0F, Math.min(sx, sy)));
    }

    @Override
    protected void init() {
        float s = scale();
        x = (int) ((f_96543_ / s - PLATE_WIDTH) / 2);
        y = (int) ((f_96544_ / s - PLATE_HEIGHT) / 2);
        realm = m_142416_(Button.m_253074_(realmLabel(), b -> {
            realmStart = !realmStart;
            b.m_93666_(realmLabel());
        }).m_252987_(x + 10, y + 29, 200, 19).m_253136_());
    }

    private Component realmLabel() {
        return Component.m_237115_(realmStart ? "screen.teldavo_cultivation.fate.realm_start.on"
                : "screen.teldavo_cultivation.fate.realm_start.off");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        FatePlateArt.shell(graphics, x, y, PLATE_WIDTH, PLATE_HEIGHT);
        graphics.m_280653_(f_96547_, f_96539_, x + PLATE_WIDTH / 2, y + 8, UnifiedPopupStyle.INK);
        FatePlateArt.titleRule(graphics, x + PLATE_WIDTH / 2, y + 20, PLATE_WIDTH / 3);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
