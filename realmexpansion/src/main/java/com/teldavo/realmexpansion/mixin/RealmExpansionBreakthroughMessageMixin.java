/*
 * Rewrites the new-stage argument of the two completeBreakthrough messages so the player also sees
 * their layer. Each redirect receives the target's own arguments after the message ones. It passes
 * them, with the index of its stage entry, to realmexp$replaceNewStageArg, then rebuilds the
 * message with the original key and the returned array. The helper picks a layer source by realm,
 * chooses a wording by whether the realm just changed, and may append a payout note. When it finds
 * no usable layer it returns the original array, so the message stays as the base built it.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import com.teldavo.realmexpansion.IMortalLayerInfo;
import com.teldavo.realmexpansion.IQiRefiningLayerInfo;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.LayerWords;
import com.teldavo.realmexpansion.QiLayers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Adds the layer to the new-stage argument of the breakthrough messages.
 *
 * <p>Both messages are {@code Component.translatable} calls in
 * {@code completeBreakthrough}, so each is targeted by ordinal and its
 * arguments are swapped in the {@code @Redirect}.
 */
@Mixin(TribulationHandler.class)
public abstract class RealmExpansionBreakthroughMessageMixin {

    /** The breakthrough message is ordinal 1; its new stage is at index 1. */
    @Redirect(method = "completeBreakthrough",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;",
                    ordinal = 1),
            require = 0)
    private static MutableComponent realmexp$redirectBreakthroughMessage(String key, Object[] args,
                                                                         ServerPlayer player, CultivationData data,
                                                                         Realm oldRealm, SubStage oldSubStage,
                                                                         boolean isTribulation) {
        return Component.m_237110_(key, realmexp$replaceNewStageArg(args, data, oldRealm, 1));
    }

    /** The tribulation message is ordinal 0; its new stage is at index 3. */
    @Redirect(method = "completeBreakthrough",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/chat/Component;translatable(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/network/chat/MutableComponent;",
                    ordinal = 0),
            require = 0)
    private static MutableComponent realmexp$redirectTribulationMessage(String key, Object[] args,
                                                                        ServerPlayer player, CultivationData data,
                                                                        Realm oldRealm, SubStage oldSubStage,
                                                                        boolean isTribulation) {
        // Both redirects keep the base's key, so only the argument array differs from the base
        // message.
        return Component.m_237110_(key, realmexp$replaceNewStageArg(args, data, oldRealm, 3));
    }

    /**
     * Returns a copy of {@code args} whose new-stage entry names the layer, or
     * {@code args} unchanged when no layer is known.
     */
    private static Object[] realmexp$replaceNewStageArg(Object[] args, CultivationData data,
                                                        Realm oldRealm, int newStageIndex) {
        // Checks the index before the cast below: a shorter array or a non-Component entry at that
        // index leaves the message untouched.
        if (args == null || args.length <= newStageIndex || !(args[newStageIndex] instanceof Component)) {
            return args;
        }
        Realm realm = data.getRealm();
        String mortalPayout = null;
        // -1 stands for no stepped Qi layers. It is computed only in Qi Refining, so the stepped
        // branch and the layer_of wording never apply to other realms.
        int qiSteps = realm == Realm.QI_REFINING ? QiLayers.steps(data) : -1;
        int layer;
        int totalLayers;
        // Branch order matters: Mortal first, then stepped Qi layers, then the Qi Refining
        // counters only when there are no steps, then Foundation, then any realm through
        // IGenericLayerInfo.
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            layer = mortal.realmexp$peekMortalLayer();
            totalLayers = mortal.realmexp$peekMortalTotalLayers();
            mortalPayout = mortal.realmexp$takeMortalPayoutText();
        } else if (qiSteps >= 1) {
            // An eternal Qi layer gets no layer text at all, and this return also skips the payout
            // note.
            if (QiLayers.eternal(data)) return args;
            layer = QiLayers.step(data);
            totalLayers = qiSteps;
        } else if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qi) {
            layer = qi.realmexp$peekQiRefiningLayer();
            totalLayers = qi.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo foundation) {
            layer = foundation.realmexp$peekFoundationLayer();
            totalLayers = foundation.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo generic) {
            layer = generic.realmexp$peekGenericLayer(realm);
            totalLayers = generic.realmexp$peekGenericTotalLayers(realm);
        } else {
            layer = -1;
            totalLayers = -1;
        }

        // Zero or a negative count from any source, including the -1 fallback, means no usable
        // layer.
        if (layer <= 0 || totalLayers <= 0) return args;

        // Shallow clone, so the base's array is left as it was and only the stage entry is
        // replaced.
        Object[] modified = args.clone();
        // True when the realm before the breakthrough differs from the realm now in data.
        boolean freshEntry = oldRealm != realm;
        // A fresh entry with steps wraps the original stage text and the total in the layer_of
        // key. A fresh entry without steps appends to a copy of the original text, so layer 1
        // gives that text followed by " Layer 1".
        if (freshEntry && qiSteps >= 1) {
            Component originalStageText = (Component) args[newStageIndex];
            modified[newStageIndex] = Component.m_237110_("hud.teldavo_realm_expansion.layer_of",
                    originalStageText, totalLayers);
        } else if (freshEntry) {
            Component originalStageText = (Component) args[newStageIndex];
            modified[newStageIndex] = originalStageText.m_6881_().m_130946_(" Layer " + layer);
        } else if (LayerWords.perfection(data)) {
            modified[newStageIndex] = Component.m_237110_("hud.teldavo_realm_expansion.stage_perfection",
                    data.getSubStage().displayName());
        } else {
            String stageName = data.getSubStage().displayName().getString();
            // Example: a sub-stage whose display name is Middle, at layer 4 of 9, reads "Middle
            // Stage, Layer 4 of 9".
            modified[newStageIndex] = Component.m_237113_(stageName + " Stage, Layer " + layer + " of " + totalLayers);
        }
        // The Mortal payout text wins; otherwise whatever payout the layer recorded is appended.
        String payout = mortalPayout != null ? mortalPayout : LayerPayout.take(data);
        // A null or empty payout adds nothing. A non-empty one is appended in parentheses to
        // whichever wording was chosen above.
        if (payout != null && !payout.isEmpty() && modified[newStageIndex] instanceof Component stage) {
            modified[newStageIndex] = stage.m_6881_().m_130946_(" (" + payout + ")");
        }
        return modified;
    }
}
