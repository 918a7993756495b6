package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritualWaterField;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WaterReadout {

    /** The overlay's registered name. */
    public static final String NAME = "spiritual_water_readout";

    /**
     * Where the two lines begin, as a fraction of the screen height.
     */
    public static final double DOWN = 0.10;

    /** Extra gap between the first and second line. */
    private static final int LEADING = 2;

    private static final int TIER_COLOUR = 0xFF55_FFFF;
    private static final int REACH_COLOUR = 0xFFAA_AAAA;

    private WaterReadout() {
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll(NAME, WaterReadout::draw);
    }

    public static int lineTop(int screenHeight) {
        return (int) Math.round(screenHeight * DOWN);
    }

    /** How a block count is spoken — a capped value is a floor, shown with a trailing "+". */
    public static String blocksLabel(int blocks, boolean capped) {
        return capped ? blocks + "+" : String.valueOf(blocks);
    }

    private static void draw(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = gui.getMinecraft();
        if (mc.f_91066_.f_92062_) {
            return;
        }
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (player == null || level == null) {
            return;
        }

        // Context information must never take the frame down.
        try {
        BlockPos looking = underCrosshair(player, partialTick);
        if (looking == null || !SpiritualWaterField.isSpiritual(level, looking)) {
            return;
        }
        SpiritualWaterField.Readout read = SpiritualWaterField.readoutAt(level, looking);
        if (read.tier() == null) {
            return;
        }

        Component first = Component.m_237110_("readout.teldavo_realm_expansion.water",
                Component.m_237115_(read.tier().nameKey()),
                Component.m_237115_(read.grade().nameKey()),
                read.amplifier() + 1);
        // A spring with reach shows how far it reaches; otherwise it is still water.
        String blocks = blocksLabel(read.blocks(), read.capped());
        Component second = read.reach() > 0
                ? Component.m_237110_("readout.teldavo_realm_expansion.reach", read.reach(), blocks)
                : Component.m_237110_("readout.teldavo_realm_expansion.still", blocks);

        int middle = screenWidth / 2;
        int top = lineTop(screenHeight);
        graphics.m_280653_(mc.f_91062_, first, middle, top, TIER_COLOUR);
        graphics.m_280653_(mc.f_91062_, second, middle, top + mc.f_91062_.f_92710_ + LEADING, REACH_COLOUR);
        } catch (Throwable ignored) {
        }
    }

    /** What the crosshair is on, or {@code null} when it is on nothing or on an entity. */
    private static BlockPos underCrosshair(LocalPlayer player, float partialTick) {
        HitResult hit = player.m_19907_(player.getBlockReach(), partialTick, true);
        if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        if (hit instanceof BlockHitResult block) {
            return block.m_82425_();
        }
        return null;
    }
}
