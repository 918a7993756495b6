/*
 * Runs inside the space setup. A foundation-building player in the comet world must spend breaths
 * over two breath periods, be told of them, see the HUD and keep full health. Reset to fresh,
 * mortal data, he must take airless damage. Moved to a fresh spot with his shield emptied, he must
 * refill. The second test checks that entry to the comet world turns on a cultivator's realm,
 * while the overworld stays open to a mortal.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.ShieldOverlay;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * In an airless world a cultivator breathes from his qi shield, one breath a second, shown on his HUD; a mortal has
 * none and is hurt; back in the air the shield fills again. Shieldless cultivators may not travel to airless worlds.
 */
class QiShieldTest {

    @Test
    void airlessWorldsSpendTheShieldAndHurtTheShieldless() {
        PlayerActs.inSpace(() -> {
            ServerLevel comet = PlayerActs.world("comet");
            ServerPlayer player = PlayerActs.playerIn(comet, new BlockPos(0, 120, 0));
            try {
                CultivationData data = PlayerActs.freshData(player);
                data.setRealm(Realm.FOUNDATION_BUILDING);
                data.setSubStage(SubStage.EARLY);
                long capacity = QiShield.capacityOf(player);
                assertTrue(capacity > 0);
                int before = player.receivedMessages().size();
                // Two breath periods plus one tick, so the count must have dropped below capacity;
                // the next check also lets it reach 0 but never go negative.
                Game.host().tick(2 * QiShield.BREATH_TICKS + 1);
                long left = QiShield.breathsOf(player);
                assertTrue(left >= 0 && left < capacity, "breaths spent: " + left);
                assertTrue(PlayerActs.toldSince(player, before).stream()
                        .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.shield.breaths")));
                // The overlay is asked at the current wall-clock milliseconds, not at a game tick.
                assertTrue(ShieldOverlay.showing(System.currentTimeMillis()), "the HUD shows the shield");
                assertEquals(player.m_21233_(), player.m_21223_());

                // Fresh data takes the realm away, so for the next ticks the player counts as a
                // mortal with no shield.
                PlayerActs.freshData(player);
                // Waiting airlessDamageEvery plus one ticks gives the damage interval room to fire
                // at least once.
                Game.host().tick(UniverseNumbers.airlessDamageEvery + 1);
                assertTrue(player.m_21223_() < player.m_21233_(), "a mortal has no shield and is hurt");

                data.setRealm(Realm.FOUNDATION_BUILDING);
                PlayerActs.playerAt(Game.freshSpot());
                // The shield is set to 0 first, so any positive count after three breath periods
                // proves that it refilled.
                QiShield.setBreaths(player, 0);
                Game.host().tick(3 * QiShield.BREATH_TICKS + 1);
                assertTrue(QiShield.breathsOf(player) > 0, "back in the air an empty shield fills again");
            } finally {
                // Moves the player out of the comet world even when an assertion fails, so later
                // tests do not start there.
                PlayerActs.playerAt(Game.freshSpot());
            }
        });
    }

    @Test
    void aShieldlessCultivatorMayNotTravelToAnAirlessWorld() {
        PlayerActs.inSpace(() -> {
            WanderingCultivatorEntity mortal = PlayerActs.cultivator(Game.overworld(), Game.freshSpot());
            WanderingCultivatorEntity core = PlayerActs.cultivator(Game.overworld(), Game.freshSpot());
            core.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
            assertFalse(QiShield.mayEnter(mortal, "teldavo_realm_expansion:comet"));
            assertTrue(QiShield.mayEnter(core, "teldavo_realm_expansion:comet"));
            assertTrue(QiShield.mayEnter(mortal, "minecraft:overworld"));
        });
    }
}
