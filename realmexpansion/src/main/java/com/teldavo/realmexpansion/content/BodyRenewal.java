/*
 * Restores a living server player in one call: health raised to its maximum, food and saturation
 * filled, the listed harmful effects removed, a particle mist sized by rank spawned at the body
 * and a message sent. The numbers and the effect list sit in Rules so they can be checked without
 * a level.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renews a player's body: full health, full food and saturation, harmful
 * effects washed out, a mist of particles and a message.
 */
public final class BodyRenewal {
    private BodyRenewal() {}

    static final String MESSAGE = "message.teldavo_realm_expansion.body_renewal";

    /** The numbers of a renewal, free of any level. */
    public static final class Rules {
        private Rules() {}

        public static final int FULL_FOOD = 20;
        public static final float FULL_SATURATION = 20.0F;

        /** Effects a renewal removes. */
        public static final String[] WASHED_OUT = {
                "minecraft:poison", "minecraft:wither", "minecraft:hunger",
                "minecraft:slowness", "minecraft:weakness", "minecraft:mining_fatigue",
                "minecraft:nausea", "minecraft:blindness"
        };

        /** Base particle count, plus this much per rank. */
        public static final int MIST_BASE = 20;
        public static final int MIST_PER_RANK = 10;

        /** Most particles in one mist. */
        public static final int MIST_MOST = 200;

        public static final double MIST_WIDE = 1.0;
        public static final double MIST_HIGH = 2.0;
        public static final double MIST_DRIFT = 0.1;

        /** {@code 20 + 10r} particles, capped at {@link #MIST_MOST}. */
        public static int mist(int rank) {
            // Summed in long and clamped before the cast, so a large rank cannot overflow;
            // negative ranks count as 0. Example: rank 3 gives 50, and rank 18 or more gives 200.
            long motes = (long) MIST_BASE + (long) MIST_PER_RANK * Math.max(0, rank);
            return (int) Math.min((long) MIST_MOST, motes);
        }

        /** Whether the effect with this id is washed out. */
        public static boolean washes(String id) {
            if (id == null) return false;
            for (String out : WASHED_OUT) {
                if (out.equals(id)) return true;
            }
            return false;
        }

        /** Raises health to the maximum and never lowers it. */
        public static float health(float now, float most) {
            // Health already above the maximum is kept, not cut down.
            return Math.max(now, most);
        }
    }

    /** Renews a living player. */
    public static void renew(ServerPlayer player, int rank) {
        // Null or dead players are skipped, so nothing is healed, fed or cleared.
        if (player == null || !player.m_6084_()) return;

        player.m_21153_(Rules.health(player.m_21223_(), player.m_21233_()));

        FoodData food = player.m_36324_();
        food.m_38705_(Rules.FULL_FOOD);
        food.m_38717_(Rules.FULL_SATURATION);
        food.m_150378_(0.0F);

        for (String id : Rules.WASHED_OUT) {
            // An id the registry does not know yields null and is skipped instead of failing the
            // renewal.
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id));
            if (effect != null) player.m_21195_(effect);
        }

        ServerLevel level = player.m_284548_();
        // The mist is centred at half the player's height, and its count comes from mist(rank).
        level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(),
                player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                Rules.mist(rank), 0.5, 1.0, 0.5, Rules.MIST_DRIFT);
        player.m_213846_(Component.m_237115_(MESSAGE));
    }
}
