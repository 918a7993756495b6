/*
 * The first test raises the bucket chance to 100 and checks that a newly added cultivator holds
 * exactly one empty bucket. The second paves a 61 by 61 floor and builds a 9-source mid-grade
 * pond. It ticks until a cultivator 10 blocks off scoops one source, while a player 20 blocks off
 * gets the theft message. Then it moves the player far away and ticks until the water bucket is
 * drunk, which empties it and raises the cultivator's progress.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Wandering cultivators may carry an empty bucket; one who has one walks to an unwatched pond, scoops its water
 * (the players near are told) and later, unwatched, drinks it for qi.
 */
class PondThievesTest {

    @Test
    void everyCultivatorCarriesABucketWhenTheChanceIsFull() throws Exception {
        ServerLevel level = Game.overworld();
        // The setting goes back to its old value when the try block closes, so later tests see the
        // old chance.
        try (AutoCloseable all = PlayerActs.setting("bucketChance", 100)) {
            WanderingCultivatorEntity npc = PlayerActs.cultivator(level, Game.freshSpot());
            level.m_7967_(npc);
            assertEquals(1, PlayerActs.count(npc.m_35311_(), Items.f_42446_));
            npc.m_146870_();
        }
    }

    @Test
    void aCultivatorStealsFromAnUnwatchedPondAndDrinksItLater() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        for (int dx = -30; dx <= 30; dx++) {
            // Paves one block below pond level at every offset from -30 to 30 on x and z, which
            // gives ground round both the pond and the cultivator.
            for (int dz = -30; dz <= 30; dz++) level.m_7731_(pond.m_7918_(dx, -1, dz), Blocks.f_50752_.m_49966_(), 2);
        }
        PlayerActs.pool(level, pond, WaterGrade.MID, 1);
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(0, 0, 20));
        WanderingCultivatorEntity thief = PlayerActs.cultivator(level, pond.m_7918_(10, 0, 0));
        level.m_7967_(thief);
        try (AutoCloseable shortRun = PlayerActs.setting("fleeSeconds", 5)) {
            // Tops up to exactly one empty bucket only when the spawn roll gave none, so the count
            // can never become two.
            if (PlayerActs.count(thief.m_35311_(), Items.f_42446_) == 0) thief.m_35311_().m_19173_(new ItemStack(Items.f_42446_));
            int before = player.receivedMessages().size();
            // Ticks at most 600 times and stops as soon as the mid-grade source count drops below
            // the 9 the pool started with.
            for (int i = 0; i < 600 && PlayerActs.water(level, pond, WaterGrade.MID, 1) == 9; i++) Game.host().tick(1);
            List<String> told = PlayerActs.toldSince(player, before);
            assertTrue(told.stream().anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.cultivator.stole_water")),
                    told.toString());
            assertEquals(8, PlayerActs.water(level, pond, WaterGrade.MID, 1), "one source scooped");
            assertEquals(1, PlayerActs.count(thief.m_35311_(), SpiritualWater.set(WaterGrade.MID).bucket().get()));

            PlayerActs.playerAt(Game.freshSpot()); // the player walks away: nobody watches
            long progress = thief.getCultivationProgress();
            // Allows DRINK_AFTER plus 200 spare ticks and stops early once an empty bucket is back
            // in the inventory.
            for (int i = 0; i < PondThieves.Rules.DRINK_AFTER + 200 && PlayerActs.count(thief.m_35311_(), Items.f_42446_) == 0; i++) {
                Game.host().tick(1);
            }
            assertEquals(1, PlayerActs.count(thief.m_35311_(), Items.f_42446_), "drunk, the bucket is empty again");
            assertTrue(thief.getCultivationProgress() > progress);
        } finally {
            thief.m_146870_();
        }
    }
}
