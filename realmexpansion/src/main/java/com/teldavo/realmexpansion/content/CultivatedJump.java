/*
 * Raises a player's jump and softens fall damage according to their cultivation realm and layer,
 * when config allows it. Both Forge listeners run at LOW priority and get a height from heightOf.
 * heightOf reads the cultivation capability, counts realms past MORTAL, takes the layer pair from
 * layerOf and hands these with config values to JumpHeights. Any Throwable is swallowed, so a
 * failure leaves the vanilla jump or fall untouched.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import com.teldavo.realmexpansion.IMortalLayerInfo;
import com.teldavo.realmexpansion.IQiRefiningLayerInfo;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivatedJump {

    private CultivatedJump() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        try {
            if (!(event.getEntity() instanceof Player player)) return;
            if (!RealmExpansionConfig.jumpGrows()) return;
            if (player.isSpectator()) return;
            // No extra jump while room pressure paces the player.
            if (RoomPressure.paced(player)) return;
            double height = heightOf(player);
            // Only heights above vanilla change anything. The negated test also bails out on NaN.
            if (!(height > JumpHeights.VANILLA_HEIGHT)) return;
            double push = JumpHeights.pushFor(height);
            Vec3 motion = player.getDeltaMovement();
            // Never weaken an upward push that is already strong enough.
            if (motion.y >= push) return;
            player.setDeltaMovement(motion.x, push, motion.z);
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFall(LivingFallEvent event) {
        try {
            if (!(event.getEntity() instanceof Player player)) return;
            if (!RealmExpansionConfig.jumpGrows() || !RealmExpansionConfig.jumpSoftLanding()) return;
            float forgiven = JumpHeights.fallForgiven(heightOf(player));
            if (forgiven <= 0.0F) return;
            // The forgiven distance is subtracted and the result clamped at zero. A fall of 10
            // with 4 forgiven counts as 6; with 12 forgiven it counts as 0.
            event.setDistance(Math.max(0.0F, event.getDistance() - forgiven));
        } catch (Throwable ignored) {
        }
    }

    /** The jump height for the player's realm and layer; vanilla when no cultivation data or realm is known. */
    public static double heightOf(Player player) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return JumpHeights.VANILLA_HEIGHT;
        Realm realm = data.getRealm();
        if (realm == null) return JumpHeights.VANILLA_HEIGHT;
        // The count is 0 for MORTAL and grows with the enum's declaration order.
        int above = realm.ordinal() - Realm.MORTAL.ordinal();
        int[] layer = layerOf(data, realm);
        return JumpHeights.height(above, layer[0], layer[1],
                RealmExpansionConfig.jumpMortalTop(),
                RealmExpansionConfig.jumpPerRealm(),
                RealmExpansionConfig.jumpHighest());
    }

    /** {current, total} of the layer within the player's realm; {0,0} when unknown. */
    static int[] layerOf(CultivationData data, Realm realm) {
        int layer = -1;
        int layers = -1;
        // The three specific realms check their own interfaces first. A realm with no matching
        // interface, including one of those three, falls through to the generic branch.
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            layer = mortal.realmexp$peekMortalLayer();
            layers = mortal.realmexp$peekMortalTotalLayers();
        } else if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qi) {
            layer = qi.realmexp$peekQiRefiningLayer();
            layers = qi.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo foundation) {
            layer = foundation.realmexp$peekFoundationLayer();
            layers = foundation.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo generic) {
            layer = generic.realmexp$peekGenericLayer(realm);
            layers = generic.realmexp$peekGenericTotalLayers(realm);
        }
        // The -1 starting values remain when no interface matches. Any layer or total below 1
        // yields {0,0}.
        if (layer < 1 || layers < 1) return new int[] {0, 0};
        return new int[] {layer, layers};
    }
}
