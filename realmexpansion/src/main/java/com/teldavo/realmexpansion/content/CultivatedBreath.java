package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Breath grows with cultivation.
 *
 * Only the most air a player can hold and how much a breath refills are changed, never the held
 * amount itself, so the refill is scaled by the same multiple the maximum grew by.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivatedBreath {

    private CultivatedBreath() {}

    /** The arithmetic of breath. */
    public static final class Rules {

        public static final int VANILLA_AIR = 300; // a vanilla player's air supply
        public static final int MOST_AIR = Short.MAX_VALUE;
        public static final int MOST_SECONDS = MOST_AIR / 20; // 1 638

        private Rules() {}

        /**
         * The multiplier on breath.
         *
         * Layers enter smoothly: layer k of n adds (k - 1) / n of a realm.
         *
         * @param aboveMortal ordinal distance above mortal
         * @param layer       cultivation layer, 1..layers; 0 when unknown
         * @param layers      layers in the realm; 0 when unknown
         * @param perRealm    how much each realm is worth
         */
        public static double times(int aboveMortal, int layer, int layers, double perRealm) {
            double adv = Math.max(0, aboveMortal);
            if (layer >= 1 && layers >= 1) {
                adv += (Math.min(layer, layers) - 1) / (double) layers;
            }
            return Math.pow(Math.max(1.0, perRealm), adv);
        }

        /**
         * The most air held: vanilla times the multiplier, capped at mostSeconds of air and at
         * MOST_AIR, and never below vanilla.
         */
        public static int air(int vanillaAir, double times, int mostSeconds) {
            double want = vanillaAir * Math.max(1.0, times);
            double most = Math.max(vanillaAir, Math.min((double) MOST_AIR, 20.0 * mostSeconds));
            return (int) Math.round(Math.min(want, most));
        }

        /**
         * The amount a breath refills, scaled by how far the most air exceeds vanilla.
         */
        public static int refill(int vanillaRefill, int most) {
            if (vanillaRefill <= 0 || most <= VANILLA_AIR) {
                return vanillaRefill;
            }
            return (int) Math.min((double) MOST_AIR, Math.ceil(vanillaRefill * (most / (double) VANILLA_AIR)));
        }

        /**
         * The HUD's bubbles: {fullBubbles, popping} for a held amount, over ten bubbles the way
         * the vanilla bar draws them.
         */
        public static int[] bubbles(int air, int most) {
            if (most <= 0) {
                return new int[] {0, 0};
            }
            int held = Math.min(air, most);
            int full = (int) Math.ceil((held - 2) * 10.0 / most);
            int popping = (int) Math.ceil(held * 10.0 / most) - full;
            return new int[] {full, popping};
        }
    }

    /** Most air this player can hold. Never below vanilla, and never throws. */
    public static int maxAir(Player player, int vanillaAir) {
        try {
            if (!RealmExpansionConfig.breathGrows()) {
                return vanillaAir;
            }
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null) {
                return vanillaAir;
            }
            Realm realm = data.getRealm();
            if (realm == null) {
                return vanillaAir;
            }
            int[] layer = CultivatedJump.layerOf(data, realm);
            double times = Rules.times(realm.ordinal() - Realm.MORTAL.ordinal(), layer[0], layer[1],
                    RealmExpansionConfig.breathPerRealm());
            return Rules.air(vanillaAir, times, RealmExpansionConfig.breathMostSeconds());
        } catch (Throwable t) {
            // Anything going wrong falls back to vanilla breath.
            return vanillaAir;
        }
    }

    /** A player breathed: scale the refill to the grown maximum. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBreathe(LivingBreatheEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return; // a mob's air is left alone
        }
        if (!event.canBreathe() || !event.canRefillAir()) {
            return; // only a breath that refills is scaled
        }
        int most = player.m_6062_();
        if (most <= Rules.VANILLA_AIR) {
            return;
        }
        event.setRefillAirAmount(Rules.refill(event.getRefillAirAmount(), most));
    }
}
