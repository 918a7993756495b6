/*
 * Builds lined pools of low-grade spiritual water in the overworld and checks their effects
 * through real server ticks. A pool counts as hot when lava sits below its centre. One test
 * compares swords steeping in a hot pool and a cold one, then counts the water the hot spring used
 * up. The other test bathes a hurt player carrying two effects and checks that he heals, loses the
 * effects and receives a soak message.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Spiritual water over a lining with lava beneath is a hot spring: it steeps faster, and a bath in it heals. */
class HotSpringsTest {

    /** A lined pool; hot when lava lies under the lining beneath its centre. */
    private static BlockPos pool(ServerLevel level, boolean hot) {
        BlockPos centre = Game.freshSpot();
        PlayerActs.pool(level, centre, WaterGrade.LOW, 1);
        // The lava goes two blocks below the centre, which is under the lining beneath the
        // one-deep water. Flag 3 both updates neighbours and sends the change to clients.
        if (hot) level.m_7731_(centre.m_7918_(0, -2, 0), Blocks.f_49991_.m_49966_(), 3);
        return centre;
    }

    @Test
    void gearSteepsTwiceAsFastInAHotSpringAndDrinksTheWaterBesideToo() {
        ServerLevel level = Game.overworld();
        BlockPos hot = pool(level, true);
        BlockPos cold = pool(level, false);
        ItemEntity hotSword = new ItemEntity(level, hot.m_123341_() + 0.5, hot.m_123342_(), hot.m_123343_() + 0.5,
                new ItemStack(WorldMaterials.STAR_IRON_SWORD.get()));
        ItemEntity coldSword = new ItemEntity(level, cold.m_123341_() + 0.5, cold.m_123342_(), cold.m_123343_() + 0.5,
                new ItemStack(WorldMaterials.STAR_IRON_SWORD.get()));
        level.m_7967_(hotSword);
        level.m_7967_(coldSword);
        // This tick count is half the cold steep time plus a margin of 5, assuming 20 ticks a
        // second. For example, with STEEP_SECONDS of 30 the test runs 305 ticks, while the cold
        // sword would need 600.
        Game.host().tick(SteepedMarks.Rules.STEEP_SECONDS * 10 + 5);

        assertTrue(hotSword.m_32055_().m_41784_().m_128441_(SteepedMarks.KEY), "steeped in half the time");
        assertFalse(coldSword.m_32055_().m_41784_().m_128441_(SteepedMarks.KEY));
        int drunk = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Counts air blocks in the 3 by 3 square at water level around the hot centre;
                // each one is water the spring took.
                if (level.m_8055_(hot.m_7918_(dx, 0, dz)).m_60795_()) drunk++;
            }
        }
        // Exactly two, the centre source and one neighbour. More or fewer would mean the spring
        // drank the wrong amount.
        assertEquals(2, drunk, "the spring drinks its own source and one beside");
    }

    @Test
    void aBathInAHotSpringHealsAndWashesOffSlownessAndWeakness() {
        ServerLevel level = Game.overworld();
        BlockPos hot = pool(level, true);
        ServerPlayer player = PlayerActs.playerAt(hot);
        // Health starts at 10, and the two effects last 600 ticks. They cannot wear off on their
        // own during the 20-tick bath.
        player.m_21153_(10.0F);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 600));
        int before = player.receivedMessages().size();
        Game.host().tick(20);
        // At least one point healed within a second of standing in the spring.
        assertTrue(player.m_21223_() >= 11.0F);
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        assertFalse(player.m_21023_(MobEffects.f_19599_));
        // Only messages after the recorded count are searched, so earlier chat cannot satisfy the
        // check.
        assertTrue(PlayerActs.toldSince(player, before).contains(Game.text("message.teldavo_realm_expansion.hot_spring.soak")));
    }
}
