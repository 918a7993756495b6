/*
 * Breaches two lined 3-by-3 ponds by turning one rim cell to air, with the breach window cut to
 * two seconds. The first hole stays open, so the pond is reported gone and its water is drained.
 * The second hole is refilled with spirit obsidian at once, so that pond is reported alive with
 * all its water.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A pond that loses a lining block is breached: unless the hole is sealed in time, its water evaporates. */
class PondBreachTest {
    /**
     * Prefix of the breach message keys; the checks append breached, gone or lives.
     */
    private static final String TOLD = "message.teldavo_realm_expansion.pond_breach.";

    @Test
    void anOpenHoleDrainsThePondAndASealedOneKeepsIt() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos open = Game.freshSpot();
        BlockPos sealed = Game.freshSpot();
        PlayerActs.pool(level, open, WaterGrade.LOW, 1);
        PlayerActs.pool(level, sealed, WaterGrade.LOW, 1);
        // Three seconds of ticks (60 at 20 a second) outlast the two-second window; closing the
        // resource writes the old value back.
        try (AutoCloseable quick = PlayerActs.setting("pondBreachSeconds", 2)) {
            ServerPlayer player = PlayerActs.playerAt(open.m_7918_(4, 0, 0));
            int before = player.receivedMessages().size();
            // With reach 1 the rim is the ring at distance 2, so this cell is lining. The breached
            // message is read before any tick, so it must come as the block is set.
            level.m_7731_(open.m_7918_(2, 0, 0), Blocks.f_50016_.m_49966_(), 3);
            assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, TOLD + "breached")));
            Game.host().tick(3 * 20);
            List<String> told = PlayerActs.toldSince(player, before);
            assertTrue(told.stream().anyMatch(line -> Game.says(line, TOLD + "gone")), told.toString());
            Game.host().tick(5);
            // The reach-2 square covers both the water and the rim, so 0 means all nine water
            // cells went.
            assertEquals(0, PlayerActs.water(level, open, WaterGrade.LOW, 2));

            player = PlayerActs.playerAt(sealed.m_7918_(4, 0, 0));
            before = player.receivedMessages().size();
            level.m_7731_(sealed.m_7918_(2, 0, 0), Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(sealed.m_7918_(2, 0, 0), SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), 3);
            Game.host().tick(3 * 20);
            assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(line -> Game.says(line, TOLD + "lives")));
            assertEquals(9, PlayerActs.water(level, sealed, WaterGrade.LOW, 2));
        }
    }
}
