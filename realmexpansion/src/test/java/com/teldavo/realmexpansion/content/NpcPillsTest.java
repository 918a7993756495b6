/*
 * Checks that a thrown pill works on a cultivator. A golden-core cultivator stands on bedrock with
 * his qi drained, and a player four blocks away tosses two inferior qi recovery pills at his spot.
 * After one pill interval, his qi must be above zero and one pill must remain on the ground.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A pill a player throws at a cultivator's feet is taken: one of the expansion's graded pills works on him at once. */
class NpcPillsTest {

    @Test
    void aThrownQiPillRestoresTheCultivatorsQi() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        level.m_7731_(spot.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, spot);
        npc.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
        // Drains all his qi, so that any qi above zero afterwards can only come from the pill.
        npc.deductQi(npc.getMaxQi());
        level.m_7967_(npc);
        ServerPlayer player = PlayerActs.playerAt(spot.m_7918_(4, 0, 0));
        try {
            ItemEntity pill = PlayerActs.toss(player, spot, new ItemStack(ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("teldavo_realm_expansion:pill_qi_recovery_inferior")), 2));
            // One tick past `NpcPills.EVERY`, so that a pill check runs during the wait.
            Game.host().tick(NpcPills.EVERY + 1);
            assertTrue(npc.getCurrentQi() > 0, "the pill restored his qi");
            // Two pills were tossed, so a count of 1 means exactly one was taken.
            assertTrue(pill.m_32055_().m_41613_() == 1, "one pill taken of two");
        } finally {
            npc.m_146870_();
        }
    }
}
