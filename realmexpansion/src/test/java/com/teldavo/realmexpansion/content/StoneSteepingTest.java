/*
 * Checks when spirit stones in spiritual water climb a level. With steeping cut to ten seconds
 * inside the try block, a crouching player tosses five Low level-2 stones into Low water. One Low
 * stone also lies on dry ground, and a Mid stone lies in Low water. After 205 ticks only the
 * tossed stack has become level 3, keeping its count of five, and the set-down and climbed
 * messages were sent. The second test shows that a stone tossed while standing, or a level-9
 * stone, is not set down to rest.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Spirit stones left in spiritual water climb a level once they have steeped long enough. */
class StoneSteepingTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    private static Item stone(int grade, int level) {
        return SpiritStoneLevels.item(grade, level);
    }

    @Test
    void aStoneSetDownInItsWaterClimbsALevelWhileOthersWait() throws Exception {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        BlockPos dry = SteepingKit.ground(level, Blocks.f_50652_);
        BlockPos weak = SteepingKit.ground(level, Blocks.f_50652_);
        // Low water goes at the target and the weak spot while dry stays bare; flag 3 is the usual
        // update-and-notify value.
        level.m_7731_(at, SteepingKit.water(WaterGrade.LOW), 3);
        level.m_7731_(weak, SteepingKit.water(WaterGrade.LOW), 3);
        ServerPlayer player = SteepingKit.stand(level, at.m_7918_(-3, 0, -3), ItemStack.f_41583_);
        // The setting is restored when the try block closes, so other tests keep the normal steep
        // time.
        try (AutoCloseable quick = SteepingKit.setting("stones.stoneSteepSeconds", 10)) {
            int mark = SteepingKit.mark();
            // Crouching only for this toss, since the second test shows that a standing toss is
            // not set down.
            player.m_20260_(true);
            ItemEntity low = PlayerActs.toss(player, at, new ItemStack(stone(SpiritStoneLevels.Rules.LOW, 2), 5));
            player.m_20260_(false);
            assertTrue(StoneSteeping.resting(low));
            ItemEntity outOfWater = SteepingKit.drop(level, dry, new ItemStack(stone(SpiritStoneLevels.Rules.LOW, 2)));
            ItemEntity tooStrong = SteepingKit.drop(level, weak, new ItemStack(stone(SpiritStoneLevels.Rules.MID, 2)));

            // 205 ticks is ten seconds of steeping, 200 ticks, plus a few ticks of slack.
            Game.host().tick(205);

            assertSame(stone(SpiritStoneLevels.Rules.LOW, 3), low.m_32055_().m_41720_());
            assertEquals(5, low.m_32055_().m_41613_());
            assertSame(stone(SpiritStoneLevels.Rules.LOW, 2), outOfWater.m_32055_().m_41720_());
            // The Mid stone sits in Low water, so its grade does not match and it stays at level
            // 2.
            assertSame(stone(SpiritStoneLevels.Rules.MID, 2), tooStrong.m_32055_().m_41720_(), "a mid stone asks for mid water");
            List<String> told = SteepingKit.toldSince(mark);
            assertTrue(told.containsAll(List.of(StoneSteeping.SET_DOWN_KEY, StoneSteeping.CLIMBED_KEY)), told.toString());
        }
    }

    @Test
    void onlyAClimbableStoneTossedWhileCrouchingIsSetDown() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        ServerPlayer player = SteepingKit.stand(level, at, ItemStack.f_41583_);
        ItemEntity standing = PlayerActs.toss(player, at, new ItemStack(stone(SpiritStoneLevels.Rules.LOW, 2)));
        player.m_20260_(true);
        // Level 9 leaves nothing to climb, so even a crouched toss does not rest it.
        ItemEntity full = PlayerActs.toss(player, at, new ItemStack(stone(SpiritStoneLevels.Rules.LOW, 9)));
        player.m_20260_(false);
        assertFalse(StoneSteeping.resting(standing));
        assertFalse(StoneSteeping.resting(full), "a ninth-level stone has nothing left to climb");
        // The tossed items are removed so they do not linger into later tests.
        standing.m_146870_();
        full.m_146870_();
    }
}
