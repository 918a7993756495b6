/*
 * Tosses one low spirit stone through the player's own drop into a single block of water laid on a
 * floor. After ten ticks it checks three things: the water's plain charge at that spot is above
 * zero, the plain-water message was sent, and exactly one tagged label entity stands nearby.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Spirit stones dissolved in plain water are charged to it, and a label over the water shows how far it has come. */
class PondChargesTest {

    @Test
    void aStoneInPlainWaterIsChargedAndLabelled() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        level.m_7731_(spot.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        level.m_7731_(spot, Blocks.f_49990_.m_49966_(), 3);
        ServerPlayer player = PlayerActs.playerAt(spot.m_7918_(3, 0, 0));
        int before = player.receivedMessages().size();
        PlayerActs.toss(player, spot, new ItemStack(ModItems.LOW_SPIRIT_STONE.get()));
        Game.host().tick(10);
        assertTrue(PondCharges.of(level).plain(spot.m_121878_()) > 0, "the stone's worth is kept for the water");
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.spiritual_water.plain")));
        // The box round the spot, grown by two each way, must hold exactly one entity with the
        // label tag, so a doubled label fails as surely as a missing one.
        assertEquals(1, level.m_6249_(null, new AABB(spot).m_82400_(2.0),
                e -> e.m_19880_().contains(PondLabels.TAG)).size(), "one label over the water");
    }
}
