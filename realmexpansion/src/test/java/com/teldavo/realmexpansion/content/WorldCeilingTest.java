/*
 * Sets up a Nascent Soul at the Early stage with a full cultivation bar and checks that the world
 * holds it back only while space is switched on. While space is asleep, no hold line is sent and
 * mayAdvance to Middle is true. Once joined, the hold line is sent exactly once over two look
 * periods and mayAdvance is false. A breakthrough request is then answered with only that line.
 * The finally block leaves space and resets the data so later tests start asleep.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The mortal world holds a Nascent Soul back while a space above is awake, and says so; asleep, the way up is open. */
class WorldCeilingTest {

    @Test
    void theCeilingHoldsOnlyWhileSpaceIsAwakeAndTheHeldAreTold() {
        ServerPlayer player = MortalActs.freshPlayer();
        CultivationData data = MortalActs.freshData(player);
        data.setRealm(Realm.NASCENT_SOUL);
        data.setSubStage(SubStage.EARLY);
        data.setCultivationProgress(data.getMaxCultivation());
        try {
            int before = player.receivedMessages().size();
            // One LOOK_TICKS period gives the ceiling a chance to look while space is still
            // asleep.
            Game.host().tick(WorldCeiling.LOOK_TICKS);
            assertFalse(MortalActs.toldSince(player, before).contains(Game.text(WorldCeiling.HOLDS_LINE)));
            assertTrue(data.worldCultivation().mayAdvance(Realm.NASCENT_SOUL, SubStage.MIDDLE), "asleep, the way up is open");

            SpaceSwitch.joined(true);
            // Two periods are counted against the earlier 'before', so a notice repeated on the
            // second look would make the count 2.
            Game.host().tick(2 * WorldCeiling.LOOK_TICKS);
            List<String> told = MortalActs.toldSince(player, before);
            assertEquals(1, told.stream().filter(Game.text(WorldCeiling.HOLDS_LINE)::equals).count(), "told once in this world: " + told);
            assertFalse(data.worldCultivation().mayAdvance(Realm.NASCENT_SOUL, SubStage.MIDDLE));

            before = player.receivedMessages().size();
            // The request is handled on the server directly. Its only reply must be the hold line.
            RequestBreakthroughPacket.processServerRequest(player, new RequestBreakthroughPacket(false));
            assertEquals(List.of(Game.text(WorldCeiling.HOLDS_LINE)), MortalActs.toldSince(player, before), "the full bar is told the world holds it");
        } finally {
            SpaceSwitch.left();
            MortalActs.freshData(player);
        }
    }
}
