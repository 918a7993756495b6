/*
 * Drives a pond's appetite for catalysts through the real tick loop. Catalysts dropped into a
 * lined 3-by-3 pond are tallied at the catalyst pace until a lining cell cracks and, after the
 * crack time, turns into water. Hardened floor lining, or a break event refused by the nested
 * Claims listener, keeps the pond at nine cells. With the growth setting on, random ticks alone
 * can start a crack. Claims is shared static state: it is registered once and then switched by
 * setting or clearing its claimed place.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.Test;

/**
 * A catalyst (another mod's item in the {@code pond_catalysts} tag; the test data puts leather there) fed to a
 * pond is tallied until the pond has eaten enough to crack one lining cell, which crumbles into water a little
 * later; hardened lining and a claim hold the pond as it is; a small pond may also grow by itself.
 */
class PondCatalystTest {
    /**
     * Prefix of the catalyst message keys; the checks append tally or held.
     */
    private static final String TOLD = "message.teldavo_realm_expansion.pond_catalyst.";

    @Test
    void fedCatalystsCrackALiningCellThatCrumblesIntoWater() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(3, 0, 0));
        int before = player.receivedMessages().size();
        PlayerActs.drop(level, pond, new ItemStack(Items.f_42454_, 3));
        // Three catalyst paces plus two ticks of slack before the first look.
        Game.host().tick(3 * PondCatalyst.Rules.PACE_TICKS + 2);
        List<String> told = PlayerActs.toldSince(player, before);
        assertTrue(told.stream().anyMatch(line -> Game.says(line, TOLD + "tally")), told.toString());
        // The reach-2 count takes in water and rim alike. It is 9 while the eaten cell is still
        // cracking, and 10 once that rim cell has become water.
        assertEquals(9, PlayerActs.water(level, pond, WaterGrade.LOW, 2), "the eaten cell is still cracking");
        Game.host().tick(LiningCracks.Rules.CRACK_TICKS + 2);
        assertEquals(10, PlayerActs.water(level, pond, WaterGrade.LOW, 2), "the cracked cell crumbled into water");
    }

    @Test
    void hardenedLiningAndAClaimHoldThePond() {
        ServerLevel level = Game.overworld();
        BlockPos held = Game.freshSpot();
        PlayerActs.pool(level, held, WaterGrade.LOW, 1);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the 3-by-3 floor under the water is hardened; the rim and the outer floor
                // ring stay plain spirit obsidian.
                level.m_7731_(held.m_7918_(dx, -1, dz), HardenedSpiritObsidian.BLOCK.get().m_49966_(), 3);
            }
        }
        ServerPlayer player = PlayerActs.playerAt(held.m_7918_(3, 0, 0));
        int before = player.receivedMessages().size();
        PlayerActs.drop(level, held, new ItemStack(Items.f_42454_, 3));
        // Waits as long as the cracking path needs, so a count still at 9 shows nothing crumbled.
        Game.host().tick(3 * PondCatalyst.Rules.PACE_TICKS + LiningCracks.Rules.CRACK_TICKS + 2);
        assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, TOLD + "held")));
        assertEquals(9, PlayerActs.water(level, held, WaterGrade.LOW, 2));

        BlockPos claimed = Game.freshSpot();
        PlayerActs.pool(level, claimed, WaterGrade.LOW, 1);
        player = PlayerActs.playerAt(claimed.m_7918_(3, 0, 0));
        Claims.around(claimed);
        try {
            before = player.receivedMessages().size();
            PlayerActs.drop(level, claimed, new ItemStack(Items.f_42454_, 3));
            Game.host().tick(3 * PondCatalyst.Rules.PACE_TICKS + LiningCracks.Rules.CRACK_TICKS + 2);
        } finally {
            // Cleared in finally so that a failed check cannot leave later tests' breaks refused;
            // the listener stays registered but idle.
            Claims.around(null);
        }
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.pond_claims.claimed")));
        assertEquals(9, PlayerActs.water(level, claimed, WaterGrade.LOW, 2));
    }

    /** A claims mod: breaking any block within four blocks of the claimed place is refused. */
    static final class Claims {
        private static volatile BlockPos claimed;
        private static boolean listening;

        /**
         * Synchronized so the class is put on the bus only once; later calls only move or clear
         * the claim.
         */
        static synchronized void around(BlockPos place) {
            if (!listening) {
                MinecraftForge.EVENT_BUS.register(Claims.class);
                listening = true;
            }
            claimed = place;
        }

        @SubscribeEvent
        public static void refuse(BlockEvent.BreakEvent event) {
            BlockPos at = claimed;
            // Compares squared distance with 16, which is four blocks. A break 3 east and 3 north
            // is at 18 and is let through.
            if (at != null && at.m_123331_(event.getPos()) <= 16) event.setCanceled(true);
        }
    }

    @Test
    void aSmallPondGrowsByItselfWhenTheSettingAllows() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        // Offset 1 is the edge water cell; the cell one further out is the rim lining whose crack
        // the loop waits for.
        BlockPos rim = pond.m_7918_(1, 0, 0);
        try (AutoCloseable alone = PlayerActs.setting("pondGrowsOnItsOwn", true)) {
            for (int i = 0; i < 20_000 && !LiningCracks.cracking(level, rim.m_7918_(1, 0, 0))
                    && PlayerActs.water(level, pond, WaterGrade.LOW, 2) == 9; i++) {
                // Random-ticks the edge water directly, up to 20,000 times, and stops once the rim
                // is cracking or the water count leaves 9.
                level.m_8055_(rim).m_222972_(level, rim, level.f_46441_);
            }
            // Lets a started crack finish crumbling while the setting is still on.
            Game.host().tick(LiningCracks.Rules.CRACK_TICKS + 2);
        }
        assertTrue(PlayerActs.water(level, pond, WaterGrade.LOW, 2) > 9);
    }
}
