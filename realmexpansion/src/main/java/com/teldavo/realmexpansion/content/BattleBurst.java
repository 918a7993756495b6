/*
 * Decides, after each breakthrough attempt, whether to knock nearby foes away from the player, and
 * then shows a particle ring and a message. attempted checks the player, then reads
 * BreakthroughPlaces.lastMark and asks Rules.bursts. Only then does burst scan the living entities
 * in a box around the player. Rules holds the pure decisions (the mark bit, the distance limit and
 * who counts as a foe), so they can be reasoned about without a level.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;

/**
 * The mark's last gift: when the player's last breakthrough mark carries bit
 * {@code 0x10}, a breakthrough attempt knocks nearby foes away from the player.
 */
public final class BattleBurst
{
    private BattleBurst() {}

    static final String MESSAGE = "message.teldavo_realm_expansion.battle_burst";

    /** Rules of the burst. */
    public static final class Rules
    {
        private Rules() {}

        /** Radius of the burst in blocks. */
        public static final int REACH = 10;

        /** Knockback strength. */
        public static final double STRENGTH = 1.0;

        /** Particles in the ring. */
        public static final int MOTES = 40;

        /** Whether the mark has bit 0x10 set and the chance is positive. */
        public static boolean bursts(int checkMark, double chancePerMille)
        {
            // Only bit 0x10 is tested, and chance counts only by its sign: mark 0x13 with chance
            // 0.5 bursts, while mark 0x0F or a chance of 0 does not.
            return (checkMark & 0x10) != 0 && chancePerMille > 0.0;
        }

        /** Whether a squared distance lies within reach. */
        public static boolean within(double distanceSqr)
        {
            // Compared against 100 (10 × 10), so the boundary is included: 100.0 is within and
            // 100.1 is not.
            return distanceSqr <= REACH * REACH;
        }

        /**
         * The breaker and their own pets are never foes; anything else is one if
         * it is hostile, targets the breaker, or was in the last exchange of blows.
         */
        public static boolean foe(boolean breaker, boolean tamedByBreaker,
                                  boolean hostile, boolean turnedOnBreaker,
                                  boolean lastActed)
        {
            // Exclusion comes first, so a tamed hostile that targets the breaker is still spared.
            if (breaker || tamedByBreaker) return false;
            return hostile || turnedOnBreaker || lastActed;
        }
    }

    /**
     * Called after a breakthrough attempt; bursts if the last mark allows it.
     */
    public static void attempted(ServerPlayer player, double chancePerMille)
    {
        // A null or dead player ends the call before the mark is read.
        if (player == null || !player.m_6084_()) return;
        if (!Rules.bursts(BreakthroughPlaces.lastMark(player), chancePerMille)) return;
        burst(player);
    }

    /** Knocks foes back, shows the ring and tells the player. */
    static void burst(ServerPlayer player)
    {
        ServerLevel level = player.m_284548_();
        double reach = Rules.REACH;

        // The search box is a cube reaching 10 blocks on each side, so its corners reach about
        // 17.3 blocks. The within test below trims the hits to a sphere.
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(reach)))
        {
            if (!e.m_6084_() || !Rules.within(e.m_20280_(player))) continue;

            // Pets count as the player's own only when the owner UUID matches. An owner of null
            // never equals the player's UUID, so pets without an owner stay eligible as foes.
            boolean ownPet = e instanceof OwnableEntity pet
                    && player.m_20148_().equals(pet.m_21805_());
            boolean huntingUs = e instanceof Mob mob && mob.m_5448_() == player;
            // Covers entities on either side of the player's recent exchange of blows, even
            // passive ones, as Rules.foe allows.
            boolean lastHit = e == player.m_21188_() || e == player.m_21214_();
            if (!Rules.foe(e == player, ownPet, e instanceof Enemy, huntingUs, lastHit))
            {
                continue;
            }

            // The direction is the player's position minus the foe's, on the horizontal plane
            // only, which pushes the foe away from the player with strength 1.0.
            e.m_147240_(Rules.STRENGTH, player.m_20185_() - e.m_20185_(), player.m_20189_() - e.m_20189_());
            e.f_19864_ = true;
        }

        // Ring of particles around the player at mid-height.
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        for (int i = 0; i < Rules.MOTES; i++)
        {
            // Forty steps of 2π/40, which is 9 degrees each, around a circle of radius 2: at i =
            // 10 the angle is π/2, giving an offset of (0, +2) on x and z.
            double angle = Math.PI * 2 * i / Rules.MOTES;
            level.m_8767_(ParticleTypes.f_123766_,
                    player.m_20185_() + Math.cos(angle) * 2,
                    y,
                    player.m_20189_() + Math.sin(angle) * 2,
                    1, 0, 0, 0, 0);
        }
        // A single extra particle at the ring's centre. The sound that follows plays at the
        // player's feet, not at mid-height.
        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), y, player.m_20189_(), 1, 0, 0, 0, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.6F);

        // The message is sent even when no entity was pushed, because the ring and the message do
        // not depend on the loop.
        player.m_5661_(Component.m_237115_(MESSAGE)
                .m_130940_(ChatFormatting.GOLD), true);
    }
}
