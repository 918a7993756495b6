/*
 * Checks cold pools. pond builds a pool of spiritual water walled and floored with spirit
 * obsidian, set on a chosen block. Over the cold block the player is expected to be bitten and
 * told so. A minute in the pool is expected to raise max health by one point, with a message. Over
 * the warm block nothing is expected to happen. A tempering record stored with ColdPools.keep is
 * expected to come back as the same one modifier on both login and respawn. reset removes the
 * stored record and reapplies, so each test starts from the base maximum.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A pond floored with spirit obsidian over ice is cold: it bites, and a minute in it tempers a point of health. */
class ColdPoolsTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        // The record is removed from the player's PlayerPersisted compound before ColdPools.apply
        // runs, so the health bonus is rebuilt from an empty record.
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(ColdPools.TAG);
        ColdPools.apply(player);
        player.m_146917_(0);
        player.m_21153_(player.m_21233_());
        AirWorlds.home(player);
    }

    /** A three by three pond of the given depth, spirit obsidian round and under it, the given block under that; the centre's floor. */
    static BlockPos pond(ServerLevel level, BlockPos corner, int depth, BlockState under) {
        // Spirit obsidian forms the floor and the rim; the inner water is the source fluid of
        // inferior-grade spiritual water.
        BlockState wall = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        BlockState water = SpiritualWater.set(WaterGrade.INFERIOR).source().get().m_76145_().m_76188_();
        // x and z run from -1 to 3, a 5 by 5 area. Offsets 0 to 2 are the 3 by 3 water, and the
        // outer ring is wall.
        for (int x = -1; x <= 3; x++) {
            for (int z = -1; z <= 3; z++) {
                boolean rim = x < 0 || x > 2 || z < 0 || z > 2;
                // Each column is built the same way: the chosen block at y -2, obsidian at y -1,
                // and then depth layers of water or rim. With depth 2, water fills y 0 and 1.
                level.m_7731_(corner.m_7918_(x, -2, z), under, 2);
                level.m_7731_(corner.m_7918_(x, -1, z), wall, 2);
                for (int y = 0; y < depth; y++) level.m_7731_(corner.m_7918_(x, y, z), rim ? wall : water, 2);
            }
        }
        // The centre column's lowest water block, where the player's feet go.
        return corner.m_7918_(1, 0, 1);
    }

    /**
     * Searches only messages received from index from onward for a line matching the key.
     */
    private boolean told(int from, String key) {
        return player.receivedMessages().subList(from, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), key));
    }

    @Test
    void theColdPoolBitesAndAMinuteTempersAPointOfHealth() {
        ServerLevel level = Game.overworld();
        // The first test sets the pool over one block and the second over another; only the first
        // pool is expected to be cold.
        BlockPos feet = pond(level, Game.freshSpot(), 2, Blocks.f_50354_.m_49966_());
        double most = player.m_21233_();
        int heard = player.receivedMessages().size();
        AirWorlds.put(player, level, feet);
        Game.host().tick(21);
        assertTrue(told(heard, ColdPools.KEY + "soak"));
        assertTrue(player.m_146888_() > 0, "frost (the bite's point of health the pond's regeneration gives back)");

        heard = player.receivedMessages().size();
        // Sixty one-second steps make the minute. Healing before each step keeps the bite from
        // wearing the player down, so only the tempering changes the maximum.
        for (int second = 0; second < 60; second++) {
            player.m_21153_(player.m_21233_());
            Game.host().tick(20);
        }
        // Exactly one point above the starting maximum, within 1e-9.
        assertEquals(most + 1.0, player.m_21233_(), 1e-9);
        assertTrue(told(heard, ColdPools.KEY + "tempered"));
    }

    @Test
    void aWarmFloorIsNoColdPool() {
        ServerLevel level = Game.overworld();
        BlockPos feet = pond(level, Game.freshSpot(), 2, Blocks.f_50652_.m_49966_());
        float health = player.m_21223_();
        AirWorlds.put(player, level, feet);
        // 41 ticks is twice the wait used in the cold test, yet still no frost or lost health is
        // expected.
        Game.host().tick(41);
        assertEquals(0, player.m_146888_());
        assertEquals(health, player.m_21223_());
    }

    @Test
    void theTemperedHealthComesBackAtLogin() {
        double most = player.m_21233_();
        net.minecraft.nbt.CompoundTag tempering = new net.minecraft.nbt.CompoundTag();
        // A stored TEMPERED value of 30 is expected to give 3.0 more max health.
        tempering.m_128405_(ColdPools.TEMPERED, 30);
        ColdPools.keep(player, tempering);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(most + 3.0, player.m_21233_(), 1e-9);
        // A second event on the same player must leave the maximum at plus 3.0, so the modifier is
        // replaced and not added twice.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        assertEquals(most + 3.0, player.m_21233_(), 1e-9, "the same modifier, not a second one");
        // The bonus is found under ColdPools.MODIFIER on the max-health attribute.
        assertTrue(player.m_21051_(Attributes.f_22276_).m_22111_(ColdPools.MODIFIER) != null);
    }
}
