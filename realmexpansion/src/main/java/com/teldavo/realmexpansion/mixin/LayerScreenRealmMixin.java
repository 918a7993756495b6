/*
 * Redirects the first stage-name call in both the left panel and the breakthrough tab to one
 * helper. The helper prefers LayerWords.stage and otherwise calls the stock stageDisplayName. An
 * empty component is used when there is no data at all.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.screen.CultivationScreen;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.LayerWords;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The two places the screen names a stage take the layered name when there
 * is one.
 *
 * <p>Redirects calls and falls back to them, so the page is the page's in
 * every case this file does not recognise. Every redirect here is
 * {@code require = 0}, so a missed target leaves the stock name.
 */
@Mixin(CultivationScreen.class)
public abstract class LayerScreenRealmMixin {

    /**
     * Descriptor shared by both redirects; a mismatch would leave the stock call in place, since
     * both redirects are optional.
     */
    private static final String STAGE_NAME =
            "Lcom/teldavo/cultivation/cultivation/CultivationData;stageDisplayName()Lnet/minecraft/network/chat/Component;";

    @Redirect(
        method = "renderLeftPanel(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;IIII)V",
        at = @At(value = "INVOKE", target = STAGE_NAME, ordinal = 0),
        remap = false,
        require = 0
    )
    private Component realmexp$layerOnThePanel(CultivationData data) {
        return realmexp$staged(data);
    }

    @Redirect(
        method = "renderBreakthroughTab(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;II)I",
        at = @At(value = "INVOKE", target = STAGE_NAME, ordinal = 0),
        remap = false,
        require = 0
    )
    private Component realmexp$layerOnTheBreakthroughTab(CultivationData data) {
        return realmexp$staged(data);
    }

    @Unique
    private static Component realmexp$staged(CultivationData data) {
        if (data == null) {
            // Null data gets an empty name rather than a call through, since the stock call would
            // need a receiver.
            return Component.m_237119_();
        }
        try {
            Component ours = LayerWords.stage(data);
            // A null from LayerWords.stage means no layered stage, and control falls to the stock
            // name.
            if (ours != null) {
                return ours;
            }
        } catch (Throwable t) {
            // ignore
        }
        // Reached both when LayerWords has no stage and when it threw.
        return data.stageDisplayName();
    }
}
