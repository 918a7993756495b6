/*
 * Replaces the HUD realm line with the heaven ladder's realm name while the player is climbing.
 * Otherwise the line is unchanged.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.CultivationHud;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.HeavenLadder;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * 登天中时，HUD 的境界行改显天梯的境界名。
 */
@Mixin(CultivationHud.class)
public abstract class HeavenHudRealmMixin {

    /**
     * Index 2 is the Component argument of drawRealmText, so only the text changes and the
     * position arguments keep their values.
     */
    @ModifyArg(method = "render(Lnet/minecraft/client/gui/GuiGraphics;I)V",
               at = @At(value = "INVOKE",
                        target = "Lcom/teldavo/cultivation/client/CultivationHud;drawRealmText("
                                + "Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/Minecraft;"
                                + "Lnet/minecraft/network/chat/Component;III)V"),
               index = 2, remap = false, require = 0)
    private static Component realmexp$heavenRealmLine(Component line) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            // Returns the original line when there is no player.
            if (mc.f_91074_ == null) return line;
            // Missing cultivation data becomes null and is passed to climbing as is; any
            // exception, from there on, returns the original line.
            CultivationData data = CultivationCapability.get(mc.f_91074_).orElse(null);
            if (!HeavenLadder.climbing(data)) return line;
            return Component.m_237110_("hud.teldavo_cultivation.realm",
                    HeavenLadder.name(data));
        } catch (Throwable ignored) {
            return line;
        }
    }
}
