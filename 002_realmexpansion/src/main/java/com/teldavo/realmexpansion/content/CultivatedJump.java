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

/**
 * The higher a player's realm, the higher they leap, and optionally the softer they land.
 *
 * The height is derived from the player's cultivation on every jump rather than stored. Everything
 * here is wrapped against throws, leaving vanilla behaviour in place on any failure.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivatedJump {

    private CultivatedJump() {}

    /** Raises a player's jump to the push their height calls for, never lowering it. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        try {
            if (!(event.getEntity() instanceof Player player)) {
                return; // this event sees every jump in the game
            }
            // Spectators get no push.
            if (!RealmExpansionConfig.jumpGrows() || player.m_5833_()) {
                return;
            }
            double height = heightOf(player);
            if (!(height > JumpHeights.VANILLA_HEIGHT)) {
                return;
            }
            double push = JumpHeights.pushFor(height);
            Vec3 motion = player.m_20184_();
            if (motion.f_82480_ >= push) {
                return; // never make a jump lower than the one already taken
            }
            player.m_20334_(motion.f_82479_, push, motion.f_82481_);
        } catch (Throwable t) {
            // Vanilla's jump stands.
        }
    }

    /** Forgives part of a fall in proportion to how high the player can jump. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFall(LivingFallEvent event) {
        try {
            if (!(event.getEntity() instanceof Player player)) {
                return;
            }
            if (!RealmExpansionConfig.jumpGrows() || !RealmExpansionConfig.jumpSoftLanding()) {
                return;
            }
            float forgiven = JumpHeights.fallForgiven(heightOf(player));
            if (forgiven <= 0) {
                return; // nothing forgiven: the fall is the game's own
            }
            // The distance never goes below zero.
            event.setDistance(Math.max(0f, event.getDistance() - forgiven));
        } catch (Throwable t) {
            // Vanilla's fall stands whole.
        }
    }

    /**
     * The jump height this player has earned from realm and layer, or vanilla's height when there
     * is nothing to read.
     */
    public static double heightOf(Player player) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) {
            return JumpHeights.VANILLA_HEIGHT;
        }
        Realm realm = data.getRealm();
        if (realm == null) {
            return JumpHeights.VANILLA_HEIGHT;
        }
        int aboveMortal = realm.ordinal() - Realm.MORTAL.ordinal();
        int[] layer = layerOf(data, realm);
        return JumpHeights.height(aboveMortal, layer[0], layer[1], RealmExpansionConfig.jumpMortalTop(),
                RealmExpansionConfig.jumpPerRealm(), RealmExpansionConfig.jumpHighest());
    }

    /**
     * The current layer and the realm's total layers, read from whichever layer interface the data
     * offers for this realm.
     *
     * @return {layer, layers}; {0, 0} when either is unknown
     */
    static int[] layerOf(CultivationData data, Realm realm) {
        int layer = -1;
        int layers = -1;
        if (realm == Realm.MORTAL && data instanceof IMortalLayerInfo mortal) {
            layer = mortal.realmexp$peekMortalLayer();
            layers = mortal.realmexp$peekMortalTotalLayers();
        } else if (realm == Realm.QI_REFINING && data instanceof IQiRefiningLayerInfo qiRefining) {
            layer = qiRefining.realmexp$peekQiRefiningLayer();
            layers = qiRefining.realmexp$peekQiRefiningTotalLayers();
        } else if (realm == Realm.FOUNDATION_BUILDING && data instanceof IFoundationLayerInfo foundation) {
            layer = foundation.realmexp$peekFoundationLayer();
            layers = foundation.realmexp$peekFoundationTotalLayers();
        } else if (data instanceof IGenericLayerInfo generic) {
            // Any other realm.
            layer = generic.realmexp$peekGenericLayer(realm);
            layers = generic.realmexp$peekGenericTotalLayers(realm);
        }
        return layer >= 1 && layers >= 1 ? new int[] {layer, layers} : new int[] {0, 0};
    }
}
