/*
 * Tests trades between cultivators. In the first test, a qi-refining buyer holding three mid
 * spirit stones and a golden-core seller holding a foundation pill are left to trade. The test
 * ticks until both sides hold their goods, then checks that every stone moved. In the second test,
 * the seller's offers are replaced by one offer priced at two stacks of two stones. The buyer's
 * stones are cut from four to two once the deal starts, and the test checks that no stone is
 * created. Both tests set cheating to zero and discard both cultivators.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

/** A cultivator who needs a material for his next step buys it, with spirit stones, from a cultivator near who sells it. */
class NpcTradesTest {

    @Test
    void aBuyerGetsHisFoundationPillAndTheSellerHisStones() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        // Lays ground around the spot, out to 20 blocks, for both cultivators.
        MortalActs.ground(level, spot, 20);
        WanderingCultivatorEntity buyer = PlayerActs.cultivator(level, spot);
        buyer.applySectCultivationSnapshot(Realm.QI_REFINING, SubStage.EARLY, 0);
        buyer.m_35311_().m_19173_(new ItemStack(ModItems.MID_SPIRIT_STONE.get(), 3));
        WanderingCultivatorEntity seller = PlayerActs.cultivator(level, spot.m_7918_(3, 0, 0));
        seller.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
        seller.m_35311_().m_19173_(new ItemStack(ModItems.ZHUJI_DAN.get()));
        level.m_7967_(buyer);
        level.m_7967_(seller);
        PlayerActs.playerAt(Game.freshSpot());
        // With a cheat chance of 0, the outcome does not depend on the seller cheating; the
        // setting is restored when the block closes.
        try (AutoCloseable honest = PlayerActs.setting("cheatChance", 0)) {
            // The loop stops as soon as the buyer has a pill and the seller has stones, or after
            // 1200 ticks.
            for (int i = 0; i < 1200 && (PlayerActs.count(buyer.m_35311_(), ModItems.ZHUJI_DAN.get()) == 0
                    || PlayerActs.count(seller.m_35311_(), ModItems.MID_SPIRIT_STONE.get()) == 0); i++) {
                Game.host().tick(1);
            }
            assertEquals(1, PlayerActs.count(buyer.m_35311_(), ModItems.ZHUJI_DAN.get()));
            assertEquals(3, PlayerActs.count(seller.m_35311_(), ModItems.MID_SPIRIT_STONE.get()));
            // All three stones went across; a partial payment would fail this check.
            assertEquals(0, PlayerActs.count(buyer.m_35311_(), ModItems.MID_SPIRIT_STONE.get()));
        } finally {
            buyer.m_146870_();
            seller.m_146870_();
        }
    }

    /** The price asks two like stacks of stones; the buyer has lost half before he throws: no stone is made. */
    @Test
    void aBuyerShortOfATwoStackPriceMakesNoStones() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        MortalActs.ground(level, spot, 20);
        WanderingCultivatorEntity buyer = PlayerActs.cultivator(level, spot);
        buyer.applySectCultivationSnapshot(Realm.QI_REFINING, SubStage.EARLY, 0);
        buyer.m_35311_().m_19173_(new ItemStack(ModItems.MID_SPIRIT_STONE.get(), 4));
        WanderingCultivatorEntity seller = PlayerActs.cultivator(level, spot.m_7918_(8, 0, 0));
        seller.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
        seller.m_35311_().m_19173_(new ItemStack(ModItems.ZHUJI_DAN.get()));
        // The seller's offers are replaced by one: two stones plus two stones for one pill, usable
        // once, giving 5 experience, with a price multiplier of 0.05.
        seller.m_6616_().clear();
        seller.m_6616_().add(new MerchantOffer(new ItemStack(ModItems.MID_SPIRIT_STONE.get(), 2),
                new ItemStack(ModItems.MID_SPIRIT_STONE.get(), 2), new ItemStack(ModItems.ZHUJI_DAN.get()), 1, 5, 0.05F));
        level.m_7967_(buyer);
        level.m_7967_(seller);
        PlayerActs.playerAt(Game.freshSpot());
        try (AutoCloseable honest = PlayerActs.setting("cheatChance", 0)) {
            // Waits until the deal has begun, so that the loss below falls in the middle of it.
            for (int i = 0; i < 1200 && !NpcTrades.dealing(buyer); i++) Game.host().tick(1);
            // Cuts slot 0, where the four stones sit as the only thing he was given, down to 2,
            // which is half the price.
            buyer.m_35311_().m_8020_(0).m_41764_(2);
            // Waits until the deal has ended, whether it completed or not.
            for (int i = 0; i < 1200 && NpcTrades.dealing(buyer); i++) Game.host().tick(1);
            // Stones held by either side must still total 2: none created and none lost, wherever
            // they ended up.
            assertEquals(2, PlayerActs.count(buyer.m_35311_(), ModItems.MID_SPIRIT_STONE.get())
                    + PlayerActs.count(seller.m_35311_(), ModItems.MID_SPIRIT_STONE.get()));
        } finally {
            buyer.m_146870_();
            seller.m_146870_();
        }
    }
}
