/* Stand-in for the base mod teldavo_cultivation's CultivationScreen (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.screen;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.network.ModNetwork;
import com.teldavo.cultivation.network.RequestBreakthroughPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * The cultivation screen: the left panel tells where the body stands, the breakthrough tab what
 * the next step needs. Clicking the tab asks for the breakthrough; the endless box picks the
 * endless climb at the last Qi Refining layer.
 */
public class CultivationScreen extends Screen {
    public static final int PANEL_WIDTH = 150, TAB_WIDTH = 170, HEIGHT = 180, LINE = 12;
    public static final int INK = 0xFF3D332A, MUTED = 0xFF8A7A68;

    private boolean selectedEndlessQi;
    private boolean mouseOverBreakthroughViewport;
    private int left;
    private int top;

    public CultivationScreen() {
        super(Component.m_237115_("screen.teldavo_cultivation.cultivation"));
    }

    @Override
    protected void init() {
        left = (f_96543_ - PANEL_WIDTH - TAB_WIDTH) / 2;
        top = (f_96544_ - HEIGHT) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        LocalPlayer player = f_96541_ == null ? null : f_96541_.f_91074_;
        CultivationData data = player == null ? null : CultivationCapability.get(player).orElse(null);
        if (data != null) {
            renderLeftPanel(g, left, top, player, data, PANEL_WIDTH, HEIGHT, mouseX, mouseY);
            int tabLeft = left + PANEL_WIDTH;
            UnifiedPopupStyle.panel(g, tabLeft, top, TAB_WIDTH, HEIGHT);
            mouseOverBreakthroughViewport = mouseX >= tabLeft && mouseX < tabLeft + TAB_WIDTH
                    && mouseY >= top && mouseY < top + HEIGHT;
            renderBreakthroughTab(g, tabLeft + TAB_WIDTH / 2, top + 8, player, data, mouseX, mouseY);
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    private void renderLeftPanel(GuiGraphics g, int x, int y, LocalPlayer player, CultivationData data,
            int width, int height, int mouseX, int mouseY) {
        UnifiedPopupStyle.panel(g, x, y, width, height);
        int titleWidth = f_96547_.m_92852_(data.realmDisplayName());
        g.m_280509_(x + (width - titleWidth) / 2 - 4, y + 19, x + (width + titleWidth) / 2 + 4, y + 20, MUTED);
        int centre = x + width / 2;
        drawSmallCentered(g, data.realmDisplayName(), centre, y + 8, INK);
        drawSmallCentered(g, data.stageDisplayName(), centre, y + 8 + LINE, INK);
        drawSmallCentered(g, Component.m_237110_("screen.teldavo_cultivation.progress",
                data.getCultivationProgress(), data.getMaxCultivation()), centre, y + 8 + 3 * LINE, INK);
        drawSmallCentered(g, Component.m_237110_("screen.teldavo_cultivation.qi",
                data.getCurrentQi(), data.getMaxQi()), centre, y + 8 + 4 * LINE, INK);
    }

    /** Draws the breakthrough tab from y down; returns the y below its last line. */
    private int renderBreakthroughTab(GuiGraphics g, int centreX, int y, LocalPlayer player, CultivationData data,
            int mouseX, int mouseY) {
        int lineWidth = f_96547_.m_92852_(data.realmDisplayName());
        drawSmallCentered(g, data.realmDisplayName(), centreX, y, INK);
        g.m_280509_(centreX - lineWidth / 2, y + 10, centreX + lineWidth / 2, y + 11, MUTED);
        y += LINE;
        drawSmallCentered(g, data.stageDisplayName(), centreX, y, INK);
        y += LINE;
        boolean ready = data.canBreakthrough();
        boolean held = !ready && data.getCultivationProgress() >= data.getMaxCultivation();
        Component state = ready ? Component.m_237115_("screen.teldavo_cultivation.breakthrough.ready")
                : held ? Component.m_237115_(data.worldCeilingMessageKey())
                : Component.m_237115_(RequestBreakthroughPacket.NOT_READY);
        drawSmallCentered(g, state, centreX, y, ready ? INK : MUTED);
        y += LINE;
        if (BreakthroughAdmission.canEndless(data)) {
            drawSmallCentered(g, Component.m_237115_(selectedEndlessQi
                    ? "screen.teldavo_cultivation.endless.on" : "screen.teldavo_cultivation.endless.off"), centreX, y, INK);
            y += LINE;
        }
        return y;
    }

    private void drawSmallCentered(GuiGraphics g, Component text, int centreX, int y, int colour) {
        g.m_280653_(f_96547_, text, centreX, y, colour);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (mouseOverBreakthroughViewport && button == 0) {
            LocalPlayer player = f_96541_ == null ? null : f_96541_.f_91074_;
            CultivationData data = player == null ? null : CultivationCapability.get(player).orElse(null);
            if (data != null && mouseY >= top + 8 + 3 * LINE && mouseY < top + 8 + 4 * LINE
                    && BreakthroughAdmission.canEndless(data)) {
                selectedEndlessQi = !selectedEndlessQi;
            } else {
                ModNetwork.CHANNEL.sendToServer(new RequestBreakthroughPacket(selectedEndlessQi));
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
