package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A cultivator who needs a material for his next step buys it, with spirit stones, from a cultivator near who sells it. */
class NpcTradesTest {

    private static int count(SimpleContainer pack, Item item) {
        int n = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            if (pack.m_8020_(i).m_41720_() == item) n += pack.m_8020_(i).m_41613_();
        }
        return n;
    }

    @Test
    void aBuyerGetsHisFoundationPillAndTheSellerHisStones() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        for (int dx = -20; dx <= 20; dx++) {
            for (int dz = -20; dz <= 20; dz++) level.m_7731_(spot.m_7918_(dx, -1, dz), Blocks.f_50752_.m_49966_(), 2);
        }
        WanderingCultivatorEntity buyer = GrActs.cultivator(level, spot);
        buyer.applySectCultivationSnapshot(Realm.QI_REFINING, SubStage.EARLY, 0);
        buyer.m_35311_().m_19173_(new ItemStack(ModItems.MID_SPIRIT_STONE.get(), 3));
        WanderingCultivatorEntity seller = GrActs.cultivator(level, spot.m_7918_(3, 0, 0));
        seller.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
        seller.m_35311_().m_19173_(new ItemStack(ModItems.ZHUJI_DAN.get()));
        level.m_7967_(buyer);
        level.m_7967_(seller);
        GrActs.playerAt(Game.freshSpot());
        try (AutoCloseable honest = GrActs.setting("cheatChance", 0)) {
            for (int i = 0; i < 1200 && (count(buyer.m_35311_(), ModItems.ZHUJI_DAN.get()) == 0
                    || count(seller.m_35311_(), ModItems.MID_SPIRIT_STONE.get()) == 0); i++) {
                Game.host().tick(1);
            }
            assertEquals(1, count(buyer.m_35311_(), ModItems.ZHUJI_DAN.get()));
            assertEquals(3, count(seller.m_35311_(), ModItems.MID_SPIRIT_STONE.get()));
            assertEquals(0, count(buyer.m_35311_(), ModItems.MID_SPIRIT_STONE.get()));
        } finally {
            buyer.m_146870_();
            seller.m_146870_();
        }
    }
}
