/*
 * Redirects the second realm-name call in both the left panel and the breakthrough tab to one
 * shared helper. The helper picks a name in a fixed order: first the heaven ladder's name while a
 * climb is under way, then the layered name, then the stock name. Both redirects share the same
 * target descriptor, and ordinal 1 leaves each method's first call alone.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.screen.CultivationScreen;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.LayerWords;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The two places a realm name is read on the screen - the left panel and
 * the breakthrough tab - take the heaven ladder's name during a climb, or
 * the layered name when there is one.
 *
 * <p>Redirects the call and falls back to it, so the page is the page's in
 * every other case.
 */
@Mixin(CultivationScreen.class)
public abstract class HeavenScreenRealmMixin {

    /**
     * Target descriptor shared by both redirects; it must match the realmDisplayName signature
     * exactly, or with require 0 the redirect silently does nothing.
     */
    private static final String REALM_NAME =
            "Lcom/teldavo/cultivation/cultivation/CultivationData;realmDisplayName()Lnet/minecraft/network/chat/Component;";

    @Redirect(
        method = "renderLeftPanel(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;IIII)V",
        at = @At(value = "INVOKE", target = REALM_NAME, ordinal = 1),
        remap = false,
        require = 0
    )
    private Component realmexp$heavenOnThePanel(CultivationData data) {
        return realmexp$named(data);
    }

    @Redirect(
        method = "renderBreakthroughTab(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;II)I",
        at = @At(value = "INVOKE", target = REALM_NAME, ordinal = 1),
        remap = false,
        require = 0
    )
    private Component realmexp$heavenOnTheBreakthroughTab(CultivationData data) {
        return realmexp$named(data);
    }

    @Unique
    private static Component realmexp$named(CultivationData data) {
        // With no data there is nothing to name, so an empty component is drawn instead of calling
        // through.
        if (data == null) {
            return Component.m_237119_();
        }
        try {
            // The climb check comes first, so during a climb the ladder's name wins even when a
            // layered name exists.
            if (HeavenLadder.climbing(data)) {
                return HeavenLadder.displayName(data.getRealm(), data);
            }
            // A null result means there is no layered name, and the call falls through to the
            // stock name.
            Component layered = LayerWords.realmWithoutStage(data);
            if (layered != null) {
                return layered;
            }
        } catch (Throwable theirTitle) {
            // ignore
        }
        return data.realmDisplayName();
    }
}
