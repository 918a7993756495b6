/*
 * Appends the layer to the overhead realm stage text, only for XuanGui beasts, by changing the
 * renderer's result after it returns.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.renderer.CultivatorOverheadRenderer;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.realmexpansion.content.NpcLayerText;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 玄鳌头顶：境界词后拼上层数。
 */
@Mixin(CultivatorOverheadRenderer.class)
public abstract class XuanGuiRendererLayerMixin {

    @Inject(method = "realmStage(Lcom/teldavo/cultivation/entity/npc/CultivatorLike;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private static void realmexp$withLayer(CultivatorLike who, CallbackInfoReturnable<Component> cir) {
        try {
            // A null argument or any other cultivator kind keeps the renderer's result.
            if (who == null || !(who.asEntity() instanceof XuanGuiEntity beast)) {
                return;
            }
            int layer = NpcLayerText.shownLayer(beast);
            // A layer of 0, the synced default, leaves the stage text unchanged.
            if (layer > 0) {
                cir.setReturnValue(NpcLayerText.withLayer(cir.getReturnValue(), layer));
            }
        } catch (Throwable ignored) {
            // 出错时保留原境界词
        }
    }
}
