/*
 * Replaces the first hasEquippedTechnique() check inside CultivationHud.render. When
 * HudPlacement.alwaysShown() is true, render proceeds as if a technique were equipped. With
 * require = 0, the HUD keeps its upstream behaviour if the call is not found.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.CultivationHud;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.client.HudPlacement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Shows the HUD even without an equipped technique when {@link HudPlacement#alwaysShown()} says so. */
@Mixin(CultivationHud.class)
public abstract class CultivationHudShownMixin {

    @Redirect(
            method = "render(Lnet/minecraft/client/gui/GuiGraphics;I)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/teldavo/cultivation/cultivation/CultivationData;hasEquippedTechnique()Z",
                    ordinal = 0),
            remap = false,
            require = 0
    )
    private static boolean realmexp$alwaysShown(CultivationData data) {
        boolean always;
        try {
            // An error while asking counts as false, so the decision falls back to upstream's own
            // technique check.
            always = HudPlacement.alwaysShown();
        } catch (Throwable askTheHud) {
            always = false;
        }
        // Because of the short-circuit, hasEquippedTechnique() is called only when alwaysShown is
        // false.
        return always || data.hasEquippedTechnique();
    }
}
