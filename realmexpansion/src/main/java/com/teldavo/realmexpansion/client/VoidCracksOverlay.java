/*
 * Paints a crack texture stretched across the whole screen, drawn just above the vignette, when
 * the unstable-stones setting is on and the player has a non-negative bare tier. Tier and whether
 * the current dimension id counts as an immortal world give a percentage. A slow sine pulse on the
 * player's tick count scales it into the draw alpha.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.content.UnstableStones;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A faint pulsing crack texture over the screen, drawn above the vignette
 * while unstable stones are enabled and the player's bare tier calls for it.
 * Its strength is whatever {@link UnstableStones.Rules#overlayPercent} gives.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidCracksOverlay {

    private VoidCracksOverlay() {
    }

    /** Overlay registration id. */
    public static final String NAME = "void_cracks";

    static final ResourceLocation TEXTURE = new ResourceLocation("teldavo_realm_expansion", "textures/misc/void_cracks.png");
    static final int SIZE = 256;

    @SubscribeEvent
    public static void onRegisterVoidCracks(RegisterGuiOverlaysEvent event) {
        // Anchored above the vignette so the cracks are drawn over it rather than darkened by it.
        event.registerAbove(VanillaGuiOverlay.VIGNETTE.id(), NAME, VoidCracksOverlay::draw);
    }

    private static void draw(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = gui.getMinecraft();
        LocalPlayer player = mc.f_91074_;
        if (mc.f_91066_.f_92062_ || player == null) return;

        if (!StoneConfig.unstable()) return;

        int tier = UnstableStones.bareTier(player);
        // A negative tier means no overlay at all, before any percentage is worked out.
        if (tier < 0) return;

        boolean immortal = UnstableStones.Rules.immortalWorld(
                player.m_9236_().m_46472_().m_135782_().toString());

        int percent = UnstableStones.Rules.overlayPercent(tier, immortal);
        if (percent <= 0) return;

        // Slow pulse between 60% and 100% of the strength.
        float breath = 0.8F + 0.2F * Mth.m_14031_((player.f_19797_ + partialTick) * 0.1F);

        RenderSystem.enableBlend();
        // Alpha is strength times pulse; e.g. 40 percent at the lowest breath gives 0.4 × 0.6 =
        // 0.24. Blending must be on for this to show through.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, (percent / 100.0F) * breath);
        // The whole 256×256 texture is stretched to the screen size, so it scales with any
        // resolution.
        graphics.m_280411_(TEXTURE, 0, 0, screenWidth, screenHeight, 0, 0, SIZE, SIZE, SIZE, SIZE);
        // The colour is reset to opaque white and blending turned off so overlays drawn later are
        // not faded or tinted.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
