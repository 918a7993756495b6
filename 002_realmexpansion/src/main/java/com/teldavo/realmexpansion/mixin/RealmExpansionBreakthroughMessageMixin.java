/*
 * Rewrites the new-stage argument of the two breakthrough messages built in
 * TribulationHandler.completeBreakthrough so they show layer progress and any payout. Each
 * redirect intercepts one translatable-component call and passes its argument array to a shared
 * helper, along with the slot that holds the stage component. It then builds the message again
 * from the same key and the returned array. The helper reads layer counts from whichever
 * layer-info interface the CultivationData carries for its current realm, and it consumes pending
 * payout text. Because require is 0, a missing call site leaves the stock message as it is instead
 * of failing.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import com.teldavo.realmexpansion.IMortalLayerInfo;
import com.teldavo.realmexpansion.IQiRefiningLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 影响破境通报文案，在新阶段文案后追加层数与收益。
 */
@Mixin(TribulationHandler.class)
public abstract class RealmExpansionBreakthroughMessageMixin {
    // 功能：单步突破后替换新阶段文案。
    @Redirect(method = "completeBreakthrough", require = 0,
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)" +
                "Lnet/minecraft/network/chat/MutableComponent;",
            ordinal = 1))
    private static net.minecraft.network.chat.MutableComponent realmexp$redirectBreakthroughMessage(
        String key, Object[] args,
        net.minecraft.server.level.ServerPlayer player,
        com.teldavo.cultivation.cultivation.CultivationData data,
        com.teldavo.cultivation.cultivation.realm.Realm oldRealm,
        com.teldavo.cultivation.cultivation.realm.SubStage oldSubStage,
        boolean isTribulation) {
        // Ordinal 1 selects the second such call in completeBreakthrough, whose stage component
        // sits at index 1. The trailing player, data, realm, sub-stage and flag parameters are
        // captured from completeBreakthrough's own arguments.
        return net.minecraft.network.chat.Component.m_237110_(key, realmexp$replaceNewStageArg(args, data, oldRealm, 1));
    }

    // 功能：渡劫成功后替换文案内的新阶段Component。
    @Redirect(method = "completeBreakthrough", require = 0,
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)" +
                "Lnet/minecraft/network/chat/MutableComponent;",
            ordinal = 0))
    private static net.minecraft.network.chat.MutableComponent realmexp$redirectTribulationMessage(
        String key, Object[] args,
        net.minecraft.server.level.ServerPlayer player,
        com.teldavo.cultivation.cultivation.CultivationData data,
        com.teldavo.cultivation.cultivation.realm.Realm oldRealm,
        com.teldavo.cultivation.cultivation.realm.SubStage oldSubStage,
        boolean isTribulation) {
        // Ordinal 0 is the first such call, the tribulation message, whose stage component sits at
        // index 3 of its arguments.
        return net.minecraft.network.chat.Component.m_237110_(key, realmexp$replaceNewStageArg(args, data, oldRealm, 3));
    }

    /**
     * Returns either the untouched array or a changed copy; callers use the result as the message
     * arguments, so returning args keeps the stock text.
     */
    private static Object[] realmexp$replaceNewStageArg(Object[] args, com.teldavo.cultivation.cultivation.CultivationData data,
                                                         com.teldavo.cultivation.cultivation.realm.Realm oldRealm, int newStageIndex) {
        // Bails out when the slot is missing or holds something other than a Component, since only
        // a component can be extended below.
        if (args == null || args.length <= newStageIndex || !(args[newStageIndex] instanceof net.minecraft.network.chat.Component)) {
            return args;
        }
        // The realm read here is the one reached by the breakthrough, while oldRealm is the one
        // before it.
        com.teldavo.cultivation.cultivation.realm.Realm realm = data.getRealm();
        int layer;
        int totalLayers;
        String mortalPayout = null;
        // Realm-specific interfaces are tried first; a realm whose specific interface is absent on
        // data falls through to the generic lookup keyed by realm. Only the mortal branch takes
        // its payout text here.
        if (realm == com.teldavo.cultivation.cultivation.realm.Realm.MORTAL && data instanceof IMortalLayerInfo info) {
            layer = info.realmexp$peekMortalLayer();
            totalLayers = info.realmexp$peekMortalTotalLayers();
            mortalPayout = info.realmexp$takeMortalPayoutText();
        } else if (realm == com.teldavo.cultivation.cultivation.realm.Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo info) {
            layer = info.realmexp$peekQiRefiningLayer();
            totalLayers = info.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == com.teldavo.cultivation.cultivation.realm.Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo info) {
            layer = info.realmexp$peekFoundationLayer();
            totalLayers = info.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo genericInfo) {
            layer = genericInfo.realmexp$peekGenericLayer(realm);
            totalLayers = genericInfo.realmexp$peekGenericTotalLayers(realm);
        } else {
            return args;
        }
        // A zero or negative layer or total means there is no layer data, so the stock text is
        // kept.
        if (layer <= 0 || totalLayers <= 0) return args;
        // 克隆后再改，不动原参数数组。
        Object[] modified = args.clone();
        // Entering a new major realm gets a short suffix, while advancing within the same realm
        // replaces the stage text entirely. For example, with oldRealm QI_REFINING, realm
        // FOUNDATION_BUILDING and layer 1, the original stage text gets " Layer 1" added.
        boolean freshEntry = oldRealm != realm;
        if (freshEntry) {
            // 新入大境：原阶段文案后仅追加"Layer X"
            net.minecraft.network.chat.Component originalStageText = (net.minecraft.network.chat.Component) args[newStageIndex];
            modified[newStageIndex] = originalStageText.m_6881_().m_130946_(" Layer " + layer);
        } else {
            // 大境内逐层：小境界名 + 层段进度，如"... Stage, Layer 2 of 5"
            String stageName = data.getSubStage().displayName().getString();
            modified[newStageIndex] = net.minecraft.network.chat.Component.m_237113_(
                stageName + " Stage, Layer " + layer + " of " + totalLayers);
        }
        // 突破收益：凡人境用已取出的收益文案，其余境界从 LayerPayout 取出，追加在括号内。
        String payout = mortalPayout != null ? mortalPayout : LayerPayout.take(data);
        // An empty payout adds nothing; otherwise payout P turns "X Layer 1" into "X Layer 1 (P)".
        if (payout != null && !payout.isEmpty() && modified[newStageIndex] instanceof net.minecraft.network.chat.Component stageText) {
            modified[newStageIndex] = stageText.m_6881_().m_130946_(" (" + payout + ")");
        }
        return modified;
    }
}
