/*
 * Checks diluted water in two ways. A glass bottle used while the player looks down at a mid-grade
 * pool becomes a diluted bottle tagged with that grade's ordinal, and drinking it adds the sip's
 * share of the grade's drink qi as cultivation progress. A fishing hook left in a low-grade pool
 * lands a catch, and every item near the pool must be an expansion item or a low spirit stone.
 * pool() builds a five by five square on stone: the rim is stone and the inner three by three is
 * diluted water, and it returns the centre. After each test the hand is emptied, the cultivator
 * reset and the player sent home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Diluted water is bottled by grade and drunk for qi, and fished: the catch comes from its grade's table. */
class DilutedCatchTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    /** A three by three pool of diluted water of the grade, one deep, on stone; its centre. */
    private static BlockPos pool(ServerLevel level, WaterGrade grade) {
        BlockPos centre = Game.freshSpot();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Rim cells are those where |x| or |z| equals 2, such as (2,0) or (-1,-2); the
                // remaining nine cells hold the water.
                boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
                // Flag 2, unlike the 3 used in other tests, sets blocks without neighbour updates
                // while the pool is laid.
                level.m_7731_(centre.m_7918_(x, -1, z), Blocks.f_50652_.m_49966_(), 2);
                level.m_7731_(centre.m_7918_(x, 0, z), rim ? Blocks.f_50652_.m_49966_()
                        : DilutedWater.set(grade).block().get().m_49966_(), 2);
            }
        }
        return centre;
    }

    @Test
    void aBottleDippedInMidDilutedWaterGivesATenthOfItsDrinkEachSip() {
        ServerLevel level = Game.overworld();
        BlockPos centre = pool(level, WaterGrade.MID);
        // A pitch of 90 faces straight down, so the bottle's use aims at the water cell under the
        // player.
        player.m_8999_(level, centre.m_123341_() + 0.5, centre.m_123342_() + 1.5, centre.m_123343_() + 0.5, 0, 90);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42590_));
        // Posts the right-click event directly; the main hand is read afterwards for the filled
        // bottle.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        ItemStack bottle = player.m_21205_();
        assertTrue(bottle.m_150930_(DilutedCatch.BOTTLE.get()));
        assertEquals(WaterGrade.MID.ordinal(), bottle.m_41783_().m_128451_(DilutedCatch.GRADE));

        // Reset just before drinking, so the progress read afterwards comes from the sip alone.
        Cultivators.fresh(player);
        bottle.m_41720_().m_5922_(bottle, level, player);
        // The expected progress is the sip share of the MID grade's drink qi, a tenth according to
        // the test's name.
        assertEquals(DilutedCatch.Rules.sipQi(PondThieves.Rules.drinkQi(WaterGrade.MID)), Cultivators.data(player).getCultivationProgress());
    }

    @Test
    void aHookInLowDilutedWaterLandsACatchOfItsTable() {
        ServerLevel level = Game.overworld();
        BlockPos centre = pool(level, WaterGrade.LOW);
        AirWorlds.put(player, level, centre.m_7918_(3, 1, 0));
        // The hook is placed in the pool's centre cell, 0.2 above its base, so it sits in the
        // water.
        FishingHook hook = new FishingHook(player, level, 0, 5);
        hook.m_6034_(centre.m_123341_() + 0.5, centre.m_123342_() + 0.2, centre.m_123343_() + 0.5);
        level.m_7967_(hook);
        // 120 ticks give a fish time to bite before the line is pulled in.
        Game.host().tick(120);
        // Pulling in returns 1 here, which the message reads as a fish having bitten in diluted
        // water.
        assertEquals(1, hook.m_37156_(new ItemStack(Items.f_42590_)), "a fish bit in diluted water");

        // Items within three blocks of the centre cell are taken as the catch.
        List<ItemEntity> landed = level.m_45976_(ItemEntity.class, new AABB(centre).m_82400_(3));
        assertFalse(landed.isEmpty());
        List<String> caught = landed.stream().map(e -> BuiltInRegistries.ITEM.m_7981_(e.m_32055_().m_41720_()).toString()).toList();
        // Every landed item must be an expansion item or the low spirit stone, both taken to come
        // from the low grade's table.
        assertTrue(caught.stream().allMatch(id -> id.startsWith("teldavo_realm_expansion:") || id.equals("teldavo_cultivation:low_spirit_stone")),
                "from diluted_low: " + caught);
    }
}
