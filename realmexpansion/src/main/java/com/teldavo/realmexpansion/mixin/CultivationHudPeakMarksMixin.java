/*
 * Adds two overlays to every cultivation HUD bar after drawBar finishes, passing each one the
 * bar's position, width and current/max values. Each overlay has its own catch, so a failure in
 * PeakMarks still lets StoneCharmMark draw.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.CultivationHud;
import com.teldavo.realmexpansion.client.PeakMarks;
import com.teldavo.realmexpansion.client.StoneCharmMark;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在 {@code drawBar} 画完之后，把额外的标记叠加到条上。
 *
 * <p>两层 try 各守一条，互不牵连。</p>
 */
@Mixin(CultivationHud.class)
public abstract class CultivationHudPeakMarksMixin {

    /**
     * Injects at TAIL so the marks are drawn over the finished bar; the label, top and bottom
     * arguments go unused.
     */
    @Inject(method = "drawBar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/Minecraft;"
                    + "IIIJJLnet/minecraft/network/chat/Component;II)V",
            at = @At("TAIL"), remap = false, require = 0)
    private static void realmexp$peakMarks(GuiGraphics g, Minecraft mc, int x, int y, int width,
                                           long current, long max, Component label, int top, int bottom,
                                           CallbackInfo ci) {
        try { PeakMarks.over(g, mc, x, y, width, current, max); } catch (Throwable ignored) {}
        try { StoneCharmMark.over(g, mc, x, y, width, current, max); } catch (Throwable ignored) {}
    }
}
