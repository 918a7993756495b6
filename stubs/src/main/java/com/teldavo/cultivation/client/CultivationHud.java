/* Stand-in for the base mod teldavo_cultivation's CultivationHud (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client;

import com.teldavo.cultivation.config.ModClientConfig;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The cultivation HUD: the realm line and the cultivation and qi bars, shown once a technique is equipped. */
public final class CultivationHud {
    public static final int WIDTH = 120, MARGIN = 4, LINE = 12, BAR_HEIGHT = 5;
    public static final int INK = 0xFFE8DCC0, BAR_BACK = 0xFF202020, CULTIVATION_FILL = 0xFF3A9A70, QI_FILL = 0xFF4A7AD0;

    private CultivationHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        render(event.getGuiGraphics(), Minecraft.m_91087_().m_91268_().m_85445_());
    }

    static void render(GuiGraphics g, int screenWidth) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        CultivationData data = CultivationCapability.get(mc.f_91074_).orElse(null);
        if (data == null || !data.hasEquippedTechnique()) return;
        int x = ModClientConfig.hudPosition().isRightAligned() ? screenWidth - WIDTH - MARGIN : MARGIN;
        int y = MARGIN;
        Component line = data.getRealm().hasSubStages()
                ? Component.m_237110_("hud.teldavo_cultivation.realm_full", data.realmDisplayName(), data.stageDisplayName())
                : Component.m_237110_("hud.teldavo_cultivation.realm", data.realmDisplayName());
        drawRealmText(g, mc, line, x, y, INK);
        y += LINE;
        drawBar(g, mc, x, y, WIDTH, data.getCultivationProgress(), data.getMaxCultivation(),
                Component.m_237115_("hud.teldavo_cultivation.cultivation"), BAR_BACK, CULTIVATION_FILL);
        y += LINE;
        drawBar(g, mc, x, y, WIDTH, data.getCurrentQi(), data.getMaxQi(),
                Component.m_237115_("hud.teldavo_cultivation.qi"), BAR_BACK, QI_FILL);
    }

    static void drawRealmText(GuiGraphics g, Minecraft mc, Component line, int x, int y, int colour) {
        g.m_280614_(mc.f_91062_, line, x, y, colour, true);
    }

    /** A labelled bar filled to current/max; {@code top} and {@code bottom} are the back and fill colours. */
    static void drawBar(GuiGraphics g, Minecraft mc, int x, int y, int width, long current, long max,
            Component label, int top, int bottom) {
        double fraction = max <= 0 ? 0.0 : Math.max(0.0, Math.min(1.0, (double) current / (double) max));
        int barY = y + 8;
        g.m_280509_(x, barY, x + width, barY + BAR_HEIGHT, top);
        g.m_280509_(x, barY, x + (int) Math.round(width * fraction), barY + BAR_HEIGHT, bottom);
        g.m_280614_(mc.f_91062_, Component.m_237110_("hud.teldavo_cultivation.bar", label, current, max),
                x, y - 1, INK, true);
    }
}
