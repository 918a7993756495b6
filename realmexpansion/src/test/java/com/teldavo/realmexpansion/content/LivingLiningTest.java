/*
 * Lays a low-grade pool and tests the lining with liningHoldsFast switched on through
 * PlayerActs.setting. A lining block touching the water must get a break speed of 0, a break
 * result of -1 and a holds message. A corner block two out in x and z touches no water and breaks
 * normally. Once the setting is closed, even the wet lining can be broken.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** With liningHoldsFast on, a lining that touches spiritual water can be neither mined nor broken; dry lining can. */
class LivingLiningTest {

    @Test
    void aWetLiningHoldsAgainstHandsAndADryOneDoesNot() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        // Two blocks out in x sits beside the water, while two out in both x and z is a lining
        // corner clear of it.
        BlockPos wet = pond.m_7918_(2, 0, 0);
        BlockPos dry = pond.m_7918_(2, 0, 2);
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(4, 0, 0));
        // try-with-resources closes the setting before the last assertion.
        try (AutoCloseable holds = PlayerActs.setting("liningHoldsFast", true)) {
            PlayerEvent.BreakSpeed speed = new PlayerEvent.BreakSpeed(player, level.m_8055_(wet), 1.0F, wet);
            MinecraftForge.EVENT_BUS.post(speed);
            // A speed of 0 means the block can never be mined by hand.
            assertEquals(0.0F, speed.getNewSpeed());
            int before = player.receivedMessages().size();
            // -1 from onBlockBreakEvent means the break event was cancelled.
            assertEquals(-1, ForgeHooks.onBlockBreakEvent(level, GameType.SURVIVAL, player, wet));
            assertTrue(PlayerActs.toldSince(player, before).contains(Game.text(LivingLining.HOLDS_KEY)));

            PlayerEvent.BreakSpeed drySpeed = new PlayerEvent.BreakSpeed(player, level.m_8055_(dry), 1.0F, dry);
            MinecraftForge.EVENT_BUS.post(drySpeed);
            // The dry block keeps the 1.0 speed it was given.
            assertEquals(1.0F, drySpeed.getNewSpeed(), "the corner touches no water");
            assertTrue(ForgeHooks.onBlockBreakEvent(level, GameType.SURVIVAL, player, dry) >= 0);
        }
        // With the setting closed, the same wet block gives a non-negative result.
        assertTrue(ForgeHooks.onBlockBreakEvent(level, GameType.SURVIVAL, player, wet) >= 0, "off, a wet lining mines like stone");
    }
}
