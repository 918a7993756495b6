/*
 * Runs the cultivation mod's failed-breakthrough path with guarding jades in the player's
 * inventory, and jade turns a grade suffix into the item's registry id. A peak qi-refining player
 * at full progress holding two low jades keeps the full progress, is left with one jade and gets
 * the shatter message. A peak nascent-soul player holding a mid jade loses half his progress and
 * keeps the jade, since a mid jade guards only up to golden core.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A guarding jade carried through a failed breakthrough shatters and keeps the cultivation the failure took. */
class GuardingJadesTest {

    private static Item jade(String grade) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_realm_expansion", "guarding_jade_" + grade));
    }

    @Test
    void aFailedBreakthroughShattersOneJadeAndKeepsTheBar() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.QI_REFINING);
        data.setSubStage(SubStage.PEAK);
        long full = data.getMaxCultivation();
        data.setCultivationProgress(full);
        // Two jades, so that a count of one afterwards shows a failure uses up a single jade, not
        // all of them.
        player.m_150109_().m_36054_(new ItemStack(jade("low")));
        player.m_150109_().m_36054_(new ItemStack(jade("low")));
        int before = player.receivedMessages().size();

        BreakthroughAdmission.completeFailedRoll(player, data, false);

        // Progress still equal to the full value read before the roll means none of the failure's
        // loss stuck.
        assertEquals(full, data.getCultivationProgress());
        assertEquals(1, PlayerActs.count(player, jade("low")));
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.guarding_jade.shatters")));
    }

    @Test
    void aJadeBelowTheRealmDoesNotGuard() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.NASCENT_SOUL);
        data.setSubStage(SubStage.PEAK);
        // 1000 makes the unguarded loss easy to check: the failure takes half, leaving 500.
        data.setCultivationProgress(1000L);
        player.m_150109_().m_36054_(new ItemStack(jade("mid")));

        BreakthroughAdmission.completeFailedRoll(player, data, false);

        assertEquals(500L, data.getCultivationProgress(), "a mid jade guards only up to golden core");
        assertEquals(1, PlayerActs.count(player, jade("mid")));
    }
}
