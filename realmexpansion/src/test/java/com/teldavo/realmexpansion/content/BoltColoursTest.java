/*
 * Checks the colours and damage of a player's tribulation bolts. A golden-core peak player stands
 * on the ground while a tribulation is begun with arguments 3, 1, 1. The server is then stepped
 * one tick at a time for as long as the data reports a tribulation, up to 600 ticks. After each
 * tick the level's entities are scanned for new bolts tagged as tribulation lightning. For each
 * one, the test records its palette number and the health the player lost during that tick. It
 * then heals the player to full, so each recorded loss is measured from the same health.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A player's tribulation bolts fall violet, and gold (and harder) in the last third of the waves. */
class BoltColoursTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    @Test
    void theLastThirdOfTheWavesFallsGold() {
        ServerLevel level = Game.overworld();
        AirWorlds.put(player, level, AirWorlds.ground(level));
        CultivationData data = Cultivators.at(player, Realm.GOLDEN_CORE, SubStage.PEAK);
        TribulationHandler.beginTribulation(player, data, 3, 1, 1);
        // LinkedHashMap keeps bolts in the order they were first seen, and keying by entity id
        // records a bolt once even if it stays in the level for several ticks.
        Map<Integer, Integer> palettes = new LinkedHashMap<>();
        List<Float> health = new ArrayList<>();
        // 600 ticks bounds the loop if the tribulation never ends.
        for (int tick = 0; tick < 600 && data.isInTribulation(); tick++) {
            // Health is read before the tick, so the drop over that tick is charged to the bolt
            // found after it.
            float before = player.m_21223_();
            Game.host().tick(1);
            for (Entity e : level.m_8583_()) {
                if (e instanceof LightningBolt bolt && bolt.getPersistentData().m_128471_(TribulationHandler.TRIBULATION_LIGHTNING)
                        && !palettes.containsKey(e.m_19879_())) {
                    palettes.put(e.m_19879_(), bolt.getPersistentData().m_128451_("teldavo_cultivation.palette"));
                    health.add(before - player.m_21223_());
                    player.m_21153_(player.m_21233_());
                }
            }
        }
        // Three bolts are expected, one per wave: with three waves the last third is the third
        // wave alone, so the order is violet, violet, gold.
        assertEquals(List.of(BoltColours.Rules.VIOLET, BoltColours.Rules.VIOLET, BoltColours.Rules.GOLD),
                new ArrayList<>(palettes.values()), "one bolt a wave");
        // Compares the loss from the third, gold bolt with the loss from the first, violet one.
        assertTrue(health.get(2) > health.get(0), "gold strikes harder: " + health);
    }
}
