/*
 * Checks that a wandering cultivator with morality -1000 targets a creative-mode player within 25
 * ticks, while one with morality 1000 does not. Both are spawned through Cultivators.spawn, which
 * records them in its shared list, and are given their morality right after spawning. After each
 * test the player is set back to survival and sent home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.event.MoralityEventHandler;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** An evil wandering cultivator hunts the nearest player in sight, even one in creative mode; a righteous one does not. */
class DemonicPathTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.m_143403_(GameType.SURVIVAL);
        AirWorlds.home(player);
    }

    private WanderingCultivatorEntity npc(ServerLevel level, BlockPos at, int morality) {
        WanderingCultivatorEntity npc = Cultivators.spawn(ModEntities.WANDERING_CULTIVATOR.get(), level,
                at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // Morality is added right after spawning, before any tick lets the NPC choose a target.
        MoralityEventHandler.addEntityMorality(npc, morality);
        return npc;
    }

    @Test
    void theEvilOneHuntsEvenACreativePlayer() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        // Creative mode is set after the player is placed, and the evil one must still target him.
        player.m_143403_(GameType.CREATIVE);
        WanderingCultivatorEntity evil = npc(level, spot.m_7918_(4, 0, 0), -1000);
        // The righteous one stands about 2.2 blocks away, against the evil one's 4, so it is the
        // nearer of the two.
        WanderingCultivatorEntity good = npc(level, spot.m_7918_(-2, 0, 1), 1000);
        Game.host().tick(25);
        assertEquals(player, evil.m_5448_());
        assertNull(good.m_5448_());
    }
}
