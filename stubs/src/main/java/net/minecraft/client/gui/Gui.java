/* Stand-in for Minecraft's Gui (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;

/** The in-game HUD: the screen title/subtitle on show (with its timer) and the debug overlay. */
public class Gui {
    protected final Minecraft f_92986_;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int fadeIn = 10;
    private int stay = 70;
    private int fadeOut = 20;

    public Gui(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.f_92986_ = minecraft;
    }

    public DebugScreenOverlay m_93090_() {
        return debugOverlay;
    }

    public void m_168684_(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
        if (title != null && titleTime > 0) titleTime = fadeIn + stay + fadeOut;
    }

    public void m_168711_(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void m_168714_(Component title) {
        this.title = title;
        this.titleTime = fadeIn + stay + fadeOut;
    }

    /** One client tick: the title's time runs down, then title and subtitle are cleared. */
    public void m_93066_() {
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    /** Draws the HUD parts this stand-in owns: the title (scale 4) and subtitle (scale 2) while on show. */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        if (title == null || titleTime <= 0) return;
        Font font = f_92986_.f_91062_;
        int width = f_92986_.m_91268_().m_85445_();
        int height = f_92986_.m_91268_().m_85446_();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(width / 2.0F, height / 2.0F, 0.0F);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(4.0F, 4.0F, 4.0F);
        graphics.m_280614_(font, title, -font.m_92852_(title) / 2, -10, 0xFFFFFFFF, true);
        graphics.m_280168_().m_85849_();
        if (subtitle != null) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 2.0F);
            graphics.m_280614_(font, subtitle, -font.m_92852_(subtitle) / 2, 5, 0xFFFFFFFF, true);
            graphics.m_280168_().m_85849_();
        }
        graphics.m_280168_().m_85849_();
    }
}
