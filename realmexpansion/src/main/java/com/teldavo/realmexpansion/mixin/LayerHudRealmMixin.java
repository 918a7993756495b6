/*
 * Swaps the realm text argument of the HUD's drawRealmText call for LayerWords.hudLine built from
 * the client player's cultivation data. Whenever the player field is null, the data is absent or
 * anything throws, the stock line passes through unchanged.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.CultivationHud;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.LayerWords;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * The HUD's realm line takes the layered name.
 *
 * <p>The cultivation data is read off the client's own player.
 */
@Mixin(CultivationHud.class)
public abstract class LayerHudRealmMixin {

    @ModifyArg(
        method = "render(Lnet/minecraft/client/gui/GuiGraphics;I)V",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/client/CultivationHud;drawRealmText(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/Minecraft;Lnet/minecraft/network/chat/Component;III)V"),
        index = 2, remap = false, require = 0
    )
    private static Component realmexp$layerRealmLine(Component line) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) {
                return line;
            }
            // The capability lookup yields an optional value; an empty one becomes null and keeps
            // the stock line.
            CultivationData cd = CultivationCapability.get(mc.f_91074_).orElse(null);
            if (cd == null) {
                return line;
            }
            // The stock line is passed in too, so hudLine can build on it or return it.
            return LayerWords.hudLine(line, cd);
        } catch (Throwable t) {
            return line;
        }
    }
}
