/*
 * Checks the flight share lines. A fresh mortal flying on a mid-steeped sword hears the draws line
 * with "1/1,000" on the first tick and nothing on the next. After rising to Nascent Soul he hears
 * the full line.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Flying on steeped gear draws the share of it the flyer's realm reaches; the flyer is told it on the action bar when it changes. */
class VesselShareTest {

    @Test
    void aMortalDrawsAThousandthOfMidGearAndRisingInRealmDrawsAllOfIt() {
        ServerPlayer player = MortalActs.freshPlayer();
        CultivationData data = MortalActs.freshData(player);
        ItemStack sword = new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.MID));
        data.startSwordFlight(sword, 0);
        int before = player.receivedMessages().size();
        Game.host().tick(1);
        List<String> told = MortalActs.toldSince(player, before);
        assertTrue(told.stream().anyMatch(line -> line.startsWith(Game.opening(VesselShare.DRAWS_LINE, "1/1,000"))), told.toString());

        // The count is reset here so the quiet tick is checked alone. It is not reset before the
        // realm change, so the last check covers both ticks.
        before = player.receivedMessages().size();
        Game.host().tick(1);
        assertTrue(MortalActs.toldSince(player, before).isEmpty(), "told once, not every tick");

        data.setRealm(Realm.NASCENT_SOUL);
        Game.host().tick(1);
        told = MortalActs.toldSince(player, before);
        assertTrue(told.stream().anyMatch(line -> Game.says(line, VesselShare.FULL_LINE)), told.toString());
        // Flight is stopped and the cultivation data reset, leaving the player a fresh mortal
        // again.
        data.stopSwordFlight();
        MortalActs.freshData(player);
    }
}
