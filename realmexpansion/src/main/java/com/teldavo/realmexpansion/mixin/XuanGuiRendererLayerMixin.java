/*
 * Adds a layer to the realm-stage text that CultivatorOverheadRenderer builds for overhead name
 * tags. This covers XuanGui entities and the beasts that CultivationBeasts counts as this mod's.
 * The core result is replaced only when a positive layer is found, and any exception leaves it
 * untouched.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.renderer.CultivatorOverheadRenderer;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.realmexpansion.client.BeastLayerTags;
import com.teldavo.realmexpansion.content.CultivationBeasts;
import com.teldavo.realmexpansion.content.NpcLayerText;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 头顶名牌的境界字样补上层数
 */
@Mixin(CultivatorOverheadRenderer.class)
public abstract class XuanGuiRendererLayerMixin {

    @Inject(method = "realmStage(Lcom/teldavo/cultivation/entity/npc/CultivatorLike;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void realmexp$withLayer(CultivatorLike cultivator, CallbackInfoReturnable<Component> cir) {
        try {
            // A null cultivator keeps the core text.
            if (cultivator == null) return;
            Object who = cultivator.asEntity();
            int layer = 0;
            if (who instanceof XuanGuiEntity beast) {
                // XuanGui keeps its layer in synced entity data, which is read through
                // NpcLayerText.
                layer = NpcLayerText.shownLayer(beast);
            } else if (who instanceof Entity entity
                    && CultivationBeasts.ours(entity)) {
                // 本模组的修炼兽按实体 id 查客户端记下的层数
                layer = BeastLayerTags.layerOf(entity.m_19879_());
            }
            // 0 means no layer is known or shown, so the original component is returned as is.
            if (layer > 0) {
                cir.setReturnValue(NpcLayerText.withLayer(cir.getReturnValue(), layer));
            }
        } catch (Throwable ignored) {
        }
    }
}
