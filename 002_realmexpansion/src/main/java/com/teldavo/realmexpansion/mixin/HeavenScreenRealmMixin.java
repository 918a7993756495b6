/*
 * On the cultivation screen, replaces the realm name in two places with the heaven ladder's name
 * for players who are climbing. Both redirects share one helper that falls back to the normal
 * realmDisplayName.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.screen.CultivationScreen;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.HeavenLadder;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 修行页对登天中的玩家改显天梯的境界名。
 */
@Mixin(CultivationScreen.class)
public abstract class HeavenScreenRealmMixin {

    /**
     * Both redirects target the second call (ordinal = 1) of realmDisplayName in their method; the
     * first call in each method is left alone.
     */
    private static final String REALM_NAME =
            "Lcom/teldavo/cultivation/cultivation/CultivationData;realmDisplayName()Lnet/minecraft/network/chat/Component;";

    /* realm name on the left panel */
    @Redirect(method = "renderLeftPanel(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;"
                    + "Lcom/teldavo/cultivation/cultivation/CultivationData;IIII)V",
              at = @At(value = "INVOKE", target = REALM_NAME, ordinal = 1),
              remap = false, require = 0)
    private Component realmexp$heavenOnThePanel(CultivationData data) {
        return realmexp$named(data);
    }

    /* realm name on the breakthrough tab */
    @Redirect(method = "renderBreakthroughTab(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;"
                    + "Lcom/teldavo/cultivation/cultivation/CultivationData;II)I",
              at = @At(value = "INVOKE", target = REALM_NAME, ordinal = 1),
              remap = false, require = 0)
    private Component realmexp$heavenOnTheBreakthroughTab(CultivationData data) {
        return realmexp$named(data);
    }

    /**
     * Null data gives an empty component. A climbing player gets HeavenLadder.displayName for the
     * current realm. Anything else, including an exception, gets the plain realm name.
     */
    @Unique
    private static Component realmexp$named(CultivationData data) {
        if (data == null) return Component.m_237119_();
        try {
            if (HeavenLadder.climbing(data)) return HeavenLadder.displayName(data.getRealm(), data);
        } catch (Throwable ignored) {
            /* fall back to the plain realm name */
        }
        return data.realmDisplayName();
    }
}
