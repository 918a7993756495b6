/*
 * Checks a myriad gate built by hand in the overworld. The gate is driven by player clicks and
 * then server ticks, and the admin command's round trip is checked separately. `frame` lays out
 * the gate; `use` swaps the held item, clicks the top of the gate and returns only the replies to
 * that click; `aCrossingsWorth` finds a stone priced for a crossing. The first test needs this
 * order: an empty hand reports what the gate holds, then the keystone is set, then the stones are
 * fed. Both tests end by moving the player to a fresh spot, so the next test does not begin on
 * this gate.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/**
 * A myriad gate: a formed five-by-five frame with a keystone set and spirit stones fed lights up, and who stands on
 * it is carried up to its twin in the sky realm; the admin command sends a player up and down.
 */
class MyriadGatesTest {

    /** The frame: the gate, spirit obsidian around it, low stone blocks on the rim and high ones at the corners. */
    private static void frame(ServerLevel level, BlockPos gate) {
        BlockState obsidian = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        BlockState stone = SpiritStoneBlocks.BLOCK.get(WaterGrade.Stone.LOW).get().m_49966_();
        BlockState high = SpiritStoneBlocks.BLOCK.get(WaterGrade.Stone.HIGH).get().m_49966_();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int ax = Math.abs(dx), az = Math.abs(dz);
                // Cells are sorted by their distance from the centre on each axis. For example,
                // (1,-1) gives ax=1 and az=1, so spirit obsidian; (2,2) gives high stone; (2,0)
                // gives low stone. The result is a 3x3 obsidian core, high stones at the four
                // corners, and low stones on the other twelve rim cells.
                BlockState cell = ax <= 1 && az <= 1 ? obsidian : ax == 2 && az == 2 ? high : stone;
                level.m_7731_(gate.m_7918_(dx, 0, dz), cell, 3);
            }
        }
        // The gate goes in after the loop because the loop has just written obsidian at the
        // centre; placing it first would let the loop overwrite it.
        level.m_7731_(gate, MyriadGates.GATE_BLOCK.get().m_49966_(), 3);
    }

    private static List<String> use(ServerPlayer player, BlockPos gate, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // The count is taken before the click so that `toldSince` returns only this click's
        // replies, and `get(0)` is the gate's answer rather than an older message.
        int before = player.receivedMessages().size();
        PlayerActs.useOn(player, gate, Direction.UP);
        return PlayerActs.toldSince(player, before);
    }

    /** A leveled spirit stone worth at least one crossing and at most a tenth of what a gate holds. */
    private static Item aCrossingsWorth() {
        for (int grade = 0; grade <= 4; grade++) {
            for (int level = 1; level <= 9; level++) {
                Item stone = SpiritStoneLevels.item(grade, level);
                // `item` may give null for a grade and level with no stone; such a pair counts as
                // worth 0 and is skipped.
                long worth = stone == null ? 0 : SpiritStoneLevels.worthOf(new ItemStack(stone));
                // The search runs grade by grade, lowest level first, and returns the first stone
                // that pays for a crossing without passing a tenth of `MOST_QI`. Two of them can
                // therefore add at most a fifth of what the gate holds.
                if (worth >= UniverseNumbers.myriadGateCost && worth <= MyriadGates.MOST_QI / 10) return stone;
            }
        }
        throw new AssertionError("no stone worth a crossing");
    }

    @Test
    void aLitGateCarriesWhoStandsOnItToTheSkyRealm() {
        ServerLevel level = Game.overworld();
        BlockPos gate = Game.freshSpot();
        frame(level, gate);
        // The player starts three blocks east of the gate and one up, just past the rim cell at
        // dx=2.
        ServerPlayer player = PlayerActs.playerAt(gate.m_7918_(3, 1, 0));
        try {
            assertTrue(Game.says(use(player, gate, ItemStack.f_41583_).get(0), MyriadGates.HOLDS_KEY));
            assertTrue(Game.says(use(player, gate, new ItemStack(RealmStones.KEYSTONE_ITEM.get())).get(0),
                    MyriadGates.KEYSTONE_SET_KEY));
            List<String> fed = use(player, gate, new ItemStack(aCrossingsWorth(), 2));
            assertTrue(Game.says(fed.get(0), MyriadGates.FED_KEY), fed.toString());
            assertTrue(level.m_8055_(gate).m_61143_(MyriadGates.LIT));

            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // The player is set at the centre of the gate block's column, one block up, so he
            // stands on the gate itself.
            player.m_8999_(level, gate.m_123341_() + 0.5, gate.m_123342_() + 1, gate.m_123343_() + 0.5, 0.0F, 0.0F);
            int before = player.receivedMessages().size();
            // One tick beyond `CHECK_TICKS`, so that at least one gate check falls inside the
            // wait.
            Game.host().tick(MyriadGates.CHECK_TICKS + 1);
            assertEquals(PlayerActs.world("sky_realm"), player.m_9236_());
            assertTrue(PlayerActs.toldSince(player, before).contains(Game.text(MyriadGates.UP_KEY)));
        } finally {
            PlayerActs.playerAt(Game.freshSpot());
        }
    }

    @Test
    void theAdminCommandSendsAPlayerUpAndBackDown() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        try {
            // The command names the player "Dev", so the test passes only if that name resolves to
            // the player placed above.
            Game.host().command("/realmexpansion myriad up Dev");
            assertEquals(PlayerActs.world("sky_realm"), player.m_9236_());
            Game.host().command("/realmexpansion myriad down Dev");
            assertEquals(Game.overworld(), player.m_9236_());
        } finally {
            PlayerActs.playerAt(Game.freshSpot());
        }
    }
}
