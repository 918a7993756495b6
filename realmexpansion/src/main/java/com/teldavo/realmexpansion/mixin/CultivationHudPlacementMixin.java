/*
 * Wraps every CultivationHud.render call in a matched pair of calls. HudPlacement.open runs at
 * HEAD with the graphics and screen width, and HudPlacement.close runs at RETURN with the same
 * graphics. Whatever placement open applies is therefore active for all of upstream's drawing and
 * is undone before other rendering continues. With require = 0, a missing target leaves the HUD
 * drawn as upstream draws it.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.CultivationHud;
import com.teldavo.realmexpansion.client.HudPlacement;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps upstream's HUD drawing between {@link HudPlacement#open} and {@link HudPlacement#close}, so the
 * HUD can be placed as a unit.
 */
@Mixin(CultivationHud.class)
public abstract class CultivationHudPlacementMixin {

    @Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;I)V", at = @At("HEAD"), remap = false, require = 0)
    private static void realmexp$placeHud(GuiGraphics graphics, int screenWidth, CallbackInfo ci) {
        // Runs before any upstream drawing, so everything render draws falls inside the placement.
        HudPlacement.open(graphics, screenWidth);
    }

    @Inject(method = "render(Lnet/minecraft/client/gui/GuiGraphics;I)V", at = @At("RETURN"), remap = false, require = 0)
    private static void realmexp$restoreHud(GuiGraphics graphics, int screenWidth, CallbackInfo ci) {
        // Paired with open above; both hooks are static because render is static.
        HudPlacement.close(graphics);
    }
}
