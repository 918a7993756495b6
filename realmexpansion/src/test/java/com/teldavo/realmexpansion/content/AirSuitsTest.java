/*
 * Checks helmets that carry a count of stored air seconds in their tag under AirSuits.AIR_SECONDS.
 * Under water the count falls by about one a second while the wearer's air supply stays full and
 * the overlay shows a single suit line; in open air the count is untouched, and a helmet with none
 * left is not worn as a suit. The after-each hook empties the head slot and sends the player home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A helmet of the air_suits tag (the test data pack adds the iron helmet, as a pack would) keeps its wearer breathing
 * under water, spending a stored second each second.
 */
class AirSuitsTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void home() {
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        AirWorlds.home(player);
    }

    /**
     * Writes the wanted count into a new helmet's tag before it is put on the head.
     */
    private void suit(int seconds) {
        ItemStack helm = new ItemStack(Items.f_42468_);
        helm.m_41784_().m_128405_(AirSuits.AIR_SECONDS, seconds);
        player.m_8061_(EquipmentSlot.HEAD, helm);
    }

    private int left() {
        return player.m_6844_(EquipmentSlot.HEAD).m_41783_().m_128451_(AirSuits.AIR_SECONDS);
    }

    @Test
    void underWaterTheSuitKeepsTheAirFullAndSpendsASecondASecond() {
        ServerLevel level = Game.overworld();
        BlockPos feet = Game.freshSpot();
        level.m_46597_(feet.m_7495_(), Blocks.f_50652_.m_49966_());
        // A column of water four high, over a solid block, keeps the player's head under water.
        for (int up = 0; up < 4; up++) level.m_46597_(feet.m_6630_(up), Blocks.f_49990_.m_49966_());
        AirWorlds.put(player, level, feet);
        suit(100);
        Game.host().tick(80);

        // Eighty ticks are four seconds, so 100 should drop to about 96; the range 95 to 97 allows
        // one second either way for when counting starts and stops.
        assertTrue(left() >= 95 && left() <= 97, "left " + left());
        // Within one of the maximum, so the suit tops the air up rather than letting it drain.
        assertTrue(player.m_20146_() >= player.m_6062_() - 1, "the air supply is kept full: " + player.m_20146_());
        List<String> air = AirWorlds.airLines();
        assertEquals(1, air.size(), air.toString());
        assertTrue(air.get(0).equals("overlay.teldavo_realm_expansion.air.suit"), air.toString());
    }

    @Test
    void inOpenAirTheSuitKeepsItsStoreAndAnEmptySuitIsNone() {
        AirWorlds.put(player, Game.overworld(), AirWorlds.ground(Game.overworld()));
        suit(100);
        Game.host().tick(40);
        assertEquals(100, left());
        // After forty ticks in open air the player's AIR_KEY value is expected to be 1, which the
        // message reads as air found here, checked once a second.
        assertEquals(1, player.getPersistentData().m_128445_(AirSuits.AIR_KEY), "air here, once a second");

        suit(0);
        // A helmet with zero seconds stored must not count as a worn suit.
        assertTrue(!AirSuits.worn(player), "a suit with no air left does not count");
    }
}
