/*
 * Checks how location and combat change the breakthrough chance. The player is placed on ground in
 * the Nether at soul formation early and left for 610 ticks. The readout's place share is then
 * expected at -10, and BreakthroughChance.total gives a baseline chance. A shulker is spawned two
 * blocks away and the player takes 1.0 damage from it. After that the share is expected at -30,
 * and BreakthroughPlaces.placedTotal is expected to sit 30 below the baseline.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Where the cultivator stands moves the chance: ten points off in the Nether, ten for a battle, ten more in the fight itself. */
class BreakthroughPlacesTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        AirWorlds.home(player);
        Game.host().tick(21);
    }

    @Test
    void theNetherAndAFightEachTakeTenPoints() {
        // The Nether level is fetched from the server by its level key.
        ServerLevel nether = Game.host().server.m_129880_(Level.f_46429_);
        AirWorlds.put(player, nether, AirWorlds.ground(nether));
        CultivationData data = Cultivators.atTop(player, Realm.SOUL_FORMATION);
        data.setSubStage(SubStage.EARLY);
        Game.host().tick(610);
        // The total here leaves out place effects; it is the baseline the last assertion subtracts
        // from.
        double plain = BreakthroughChance.total(data, false);
        assertEquals(-10, CultivatorReadoutClient.placeShare());

        net.minecraft.world.entity.monster.Shulker foe = Cultivators.spawn(net.minecraft.world.entity.EntityType.f_20521_, nether,
                player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        // Taking damage from a nearby mob is what the test relies on to count both the battle and
        // the fight.
        player.m_6469_(nether.m_269111_().m_269333_(foe), 1.0F);
        Game.host().tick(21);
        assertEquals(-30, CultivatorReadoutClient.placeShare(), "battle and fight count both");
        // Example: with a baseline of 40.0 the placed total must be 10.0, within 1e-9.
        assertEquals(plain, BreakthroughPlaces.placedTotal(player, data, false) + 30, 1e-9, "the roll itself is lowered alike");
    }
}
