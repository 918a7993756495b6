/*
 * Replaces the vanilla air row whenever the player's air bank, m_6062_, is larger than 300. The
 * handler runs at LOW priority on the AIR_LEVEL overlay, cancels it and draws its own row, using
 * CultivatedBreath.Rules.bubbles to split the current air into full and popping bubbles. Banks of
 * 300 or less go untouched, so vanilla's row shows. Any exception from the drawing is swallowed,
 * so a bad frame loses only the air row.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.teldavo.realmexpansion.content.CultivatedBreath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class CultivatedBreathClient {
    private CultivatedBreathClient() {}

    private static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png");

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onAirRow(RenderGuiOverlayEvent.Pre event) {
        // Every other overlay passes through, so cancelling below affects only the air row.
        if (!VanillaGuiOverlay.AIR_LEVEL.id().equals(event.getOverlay().id())) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // Nothing happens unless m_91288_ is a Player and f_91065_ is a ForgeGui, which supplies
        // rightHeight and the render-state setup.
        if (!(client.m_91288_() instanceof Player player)) {
            return;
        }
        if (!(client.f_91065_ instanceof ForgeGui gui)) {
            return;
        }
        int most = player.m_6062_();
        if (most <= 300) {
            // vanilla's air bank; vanilla's own row draws it
            return;
        }
        // claim the row even for the frames that draw nothing
        event.setCanceled(true);
        // The row is already cancelled here, so when f_92062_ is set or survival elements are off,
        // no air row shows at all.
        if (client.f_91066_.f_92062_ || !gui.shouldDrawSurvivalElements()) {
            return;
        }
        try {
            draw(event.getGuiGraphics(), gui, player, most, event.getWindow().m_85445_(),
                    event.getWindow().m_85446_());
        } catch (Throwable garbled) {
            // a failed draw costs this frame its air row, nothing more
        }
    }

    /** Draws the enlarged air bank as a row of full and popping bubbles. */
    private static void draw(GuiGraphics graphics, ForgeGui gui, Player player, int most,
                             int screenWidth, int screenHeight) {
        // Clamped so a current air above the bank never draws more bubbles than the bank allows.
        int air = Math.min(player.m_20146_(), most);

        // out of water with a full bank, the row is not shown
        boolean drowning = player.isEyeInFluidType(ForgeMod.WATER_TYPE.get());
        if (!drowning && air >= most) {
            return;
        }

        gui.setupOverlayRenderState(true, false);
        // Bubbles run right to left from 91 px right of centre, 8 px apart and 9 px wide. With
        // bubbles {3, 1}, four icons are drawn at left-9, left-17, left-25 and left-33; the first
        // three use u=16 (full) and the last uses u=25 (popping).
        int left = screenWidth / 2 + 91;
        int top = screenHeight - gui.rightHeight;
        int[] bubbles = CultivatedBreath.Rules.bubbles(air, most);
        for (int i = 0; i < bubbles[0] + bubbles[1]; i++) {
            graphics.m_280218_(ICONS, left - i * 8 - 9, top, i < bubbles[0] ? 16 : 25, 18, 9, 9);
        }
        // Raising rightHeight by one row makes the next right-column element stack above this one.
        gui.rightHeight += 10;
        // Turns off the blending that setupOverlayRenderState(true, ...) enabled.
        RenderSystem.disableBlend();
    }
}
