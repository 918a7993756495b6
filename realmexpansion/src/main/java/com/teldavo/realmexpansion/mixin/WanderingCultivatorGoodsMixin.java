/*
 * Adds world materials to a wandering cultivator's stall by letting WorldMaterials.offer work on
 * the MerchantOffers that CultivatorTrades.generateOffers has just returned. A trader that is a
 * MengPoEntity is skipped.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.CultivatorTrades;
import com.teldavo.cultivation.entity.npc.MengPoEntity;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.content.WorldMaterials;

import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 功能：世界物产加入散修卖摊；孟婆跳过。 */
@Mixin(CultivatorTrades.class)
public abstract class WanderingCultivatorGoodsMixin {

    @Inject(method = "generateOffers", at = @At("RETURN"), remap = false, require = 0)
    private static void realmexp$worldGoods(WanderingCultivatorEntity npc,
                                             CallbackInfoReturnable<MerchantOffers> cir) {
        try {
            if (realmexp$mengPo(npc)) return;
            // The injection is not cancellable, so any change has to reach the caller through the
            // returned offers object itself. An exception leaves the offers as they already are.
            WorldMaterials.offer(npc, cir.getReturnValue());
        } catch (Throwable ignored) { }
    }

    @Unique
    private static boolean realmexp$mengPo(WanderingCultivatorEntity npc) {
        // The cast through Object lets the instanceof check compile whatever the declared relation
        // between the two types; a failure counts as not MengPoEntity.
        try { return (Object) npc instanceof MengPoEntity; } catch (Throwable t) { return false; }
    }
}
