/*
 * Gives other code a static entry point to upstream's CultivationHud.render, so the HUD can be
 * drawn outside its normal caller.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.CultivationHud;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes upstream's HUD drawing method. */
@Mixin(CultivationHud.class)
public interface CultivationHudInvoker {

    /**
     * The exception is thrown only if the call is not replaced at runtime.
     */
    @Invoker(value = "render", remap = false)
    static void realmexp$render(GuiGraphics graphics, int screenWidth) {
        // The body is never used. Mixin replaces it with a call into CultivationHud.render.
        throw new IllegalStateException("the cultivation HUD's drawing is not open to the editor");
    }
}
