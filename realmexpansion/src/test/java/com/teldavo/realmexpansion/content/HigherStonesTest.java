/*
 * Tests the spirit stones above the supreme grade, built with HigherStones.item and its Rules
 * constants. One test has a golden-core player with no qi eat one stone from a stack of two and
 * checks his qi, the stack and the taken message. It then strikes a pile of ten SUPREME stones at
 * level 9 with lightning and expects nine of them to become one DIVINE stone while the tenth
 * stays. The other test floats a stone in an IMMORTAL-grade pool with the steep time cut to ten
 * seconds and expects it to go from level 1 to 2.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The spirit stones above the supreme grade: eaten for qi, struck by lightning into the next tier, steeped to climb. */
class HigherStonesTest {
    private static final int IMMORTAL = HigherStones.Rules.IMMORTAL;

    @Test
    void eatingAStoneRestoresQiAndLightningTurnsNineTopStonesIntoTheNextTier() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = PlayerActs.playerAt(spot);
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.GOLDEN_CORE);
        data.setCurrentQi(0L);
        ItemStack stone = new ItemStack(HigherStones.item(IMMORTAL, 1, 1), 2);
        int before = player.receivedMessages().size();
        // The use call goes straight to the stone with the player, with no click, and the stack
        // dropping from 2 to 1 shows one stone was eaten.
        stone.m_41671_(level, player);
        assertTrue(data.getCurrentQi() > 0L);
        assertEquals(1, stone.m_41613_());
        // get(0) means the taken message has to be the first line sent after eating.
        assertTrue(Game.says(PlayerActs.toldSince(player, before).get(0), "message.teldavo_realm_expansion.spirit_stone_level.taken"));

        BlockPos at = spot.m_7918_(3, 0, 0);
        level.m_7731_(at.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        // Ten stones, one more than the nine a strike turns, so the leftover can be found
        // afterwards.
        ItemEntity pile = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                new ItemStack(HigherStones.item(IMMORTAL, HigherStones.Rules.SUPREME, 9), 10));
        level.m_7967_(pile);
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        bolt.m_6027_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        before = player.receivedMessages().size();
        level.m_7967_(bolt);
        // Two ticks give the bolt time to strike the pile before the pile is read.
        Game.host().tick(2);
        assertEquals(HigherStones.item(HigherStones.Rules.DIVINE, 0, 1), pile.m_32055_().m_41720_());
        assertEquals(1, pile.m_32055_().m_41613_());
        // Searches one block around the strike point for item entities that still hold the old
        // stone.
        List<ItemEntity> left = level.m_6443_(ItemEntity.class, new AABB(at).m_82400_(1.0),
                item -> item.m_32055_().m_41720_() == HigherStones.item(IMMORTAL, HigherStones.Rules.SUPREME, 9));
        assertEquals(1, left.size(), "the tenth stone stays as it was");
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.higher_stone.struck")));
    }

    @Test
    void aStoneSteepedInImmortalWaterClimbsALevel() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        PlayerActs.pool(level, spot, WaterGrade.IMMORTAL, 1);
        ServerPlayer player = PlayerActs.playerAt(spot.m_7918_(4, 0, 0));
        // The try-with-resources puts stoneSteepSeconds back when the block ends. Ten seconds is
        // 200 ticks, and the 5 extra ticks in the wait leave room for the steep to fall due.
        try (AutoCloseable quick = PlayerActs.setting("stoneSteepSeconds", 10)) {
            ItemEntity stone = new ItemEntity(level, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    new ItemStack(HigherStones.item(IMMORTAL, 1, 1)));
            level.m_7967_(stone);
            int before = player.receivedMessages().size();
            Game.host().tick(10 * 20 + 5);
            assertEquals(HigherStones.item(IMMORTAL, 1, 2), stone.m_32055_().m_41720_());
            assertTrue(PlayerActs.toldSince(player, before).stream()
                    .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.spirit_stone_level.climbed")));
        }
    }
}
