/*
 * Checks that a wandering cultivator picks up a low-grade spiritual water bucket lying beside him,
 * that the player hears of it, and that a second cultivator four blocks away turns against him.
 * Both cultivators come from one spawning helper. The loot is dropped half a block from the thief,
 * and forty server ticks are run before anything is checked.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A wandering cultivator scrambles for spiritual water lying on the ground, and the one beside him turns on him. */
class TreasureRunTest {

    /**
     * Builds a cultivator from the registered entity type, places it at the given coordinates and
     * adds it to the level, so each call returns an entity already in the world.
     */
    private static WanderingCultivatorEntity cultivatorAt(ServerLevel level, double x, double y, double z) {
        WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        npc.m_6027_(x, y, z);
        level.m_7967_(npc);
        return npc;
    }

    @Test
    void aCultivatorTakesTheWaterAndTheOnlookerBearsAGrudge() {
        ServerPlayer player = MortalActs.freshPlayer();
        ServerLevel level = player.m_284548_();
        double x = player.m_20185_() + 6;
        double y = player.m_20186_();
        double z = player.m_20189_();
        MortalActs.ground(level, player.m_20183_().m_7918_(6, 0, 0), 6);
        WanderingCultivatorEntity thief = cultivatorAt(level, x, y, z);
        WanderingCultivatorEntity onlooker = cultivatorAt(level, x + 4, y, z);
        ItemStack water = new ItemStack(SpiritualWater.set(WaterGrade.LOW).bucket().get());
        ItemEntity loot = new ItemEntity(level, x, y, z + 0.5, water);
        level.m_7967_(loot);
        // The message count is taken before ticking, so toldSince looks only at lines sent during
        // the forty ticks.
        int before = player.receivedMessages().size();
        try {
            Game.host().tick(40);
            assertTrue(MortalActs.count(thief.m_35311_(), water.m_41720_()) == 1, "the water is in his pack");
            assertTrue(TreasureRun.carrying(thief));
            assertTrue(MortalActs.toldSince(player, before).stream()
                    .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.cultivator.took_treasure")));
            // The onlooker's favour toward the thief must fall by at least the full grudge amount,
            // so a favour of zero or a smaller drop fails.
            assertTrue(onlooker.getFavorabilityToward(thief) <= -TreasureRun.Rules.GRUDGE, "the onlooker's favour falls");
        } finally {
            // Removal sits in finally, so the three entities are gone even when an assertion fails
            // and do not linger on the shared server.
            thief.m_146870_();
            onlooker.m_146870_();
            loot.m_146870_();
        }
    }
}
