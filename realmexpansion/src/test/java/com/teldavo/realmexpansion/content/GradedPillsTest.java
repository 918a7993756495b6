/*
 * Checks that this mod's inferior and top qi-recovery pills restore amounts set against the
 * cultivation mod's own low, high and supreme pills. qiFrom resets the player's cultivation data,
 * empties his qi, has him use a stack of two pills and returns the qi afterwards. figure reads the
 * base mod's pill straight from the registry and returns its qiAmount, and the test compares the
 * two.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.item.PillItem;
import com.teldavo.realmexpansion.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The inferior and top pills sit between the cultivation mod's grades: an inferior pill gives half a low one. */
class GradedPillsTest {

    private static long qiFrom(ServerPlayer player, String id) {
        // Fresh data on each call keeps the first pill's qi out of the second reading, and both
        // pills are taken at NASCENT_SOUL from zero qi.
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.NASCENT_SOUL);
        data.setCurrentQi(0L);
        Item pill = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(pill, 2));
        PondKit.use(player);
        Game.host().tick(40);
        // The stack going from two to one shows that a single pill was eaten, so the qi read
        // afterwards comes from one pill only.
        assertEquals(1, player.m_21205_().m_41613_(), id + " is eaten on a right click");
        return data.getCurrentQi();
    }

    /** What the cultivation mod's own qi pill of the grade restores. */
    private static long figure(String grade) {
        return ((PillItem) ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("teldavo_cultivation:pill_qi_recovery_" + grade))).qiAmount();
    }

    @Test
    void anInferiorPillGivesHalfALowOneAndATopOneSitsAboveHigh() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        long inferior = qiFrom(player, "teldavo_realm_expansion:pill_qi_recovery_inferior");
        long top = qiFrom(player, "teldavo_realm_expansion:pill_qi_recovery_top");
        long low = figure("low"), high = figure("high"), supreme = figure("supreme");
        // Integer division: a low pill of 51 qi would call for 25 from the inferior one.
        assertEquals(low / 2, inferior);
        assertTrue(high < top && top < supreme, high + " < " + top + " < " + supreme);
    }
}
