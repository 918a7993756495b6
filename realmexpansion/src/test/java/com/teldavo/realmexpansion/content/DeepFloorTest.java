package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** On a pond's floor with water over his head, the cultivator draws more qi, paid for in air. */
class DeepFloorTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        player.m_20301_(player.m_6062_());
        AirWorlds.home(player);
    }

    /** Qi drawn in three seconds on the floor of a pond this deep; whether he was told of a draw, and whether a beat cost air. */
    private long drawnIn(int depth, boolean[] told) {
        ServerLevel level = Game.overworld();
        BlockPos feet = ColdPoolsTest.pond(level, Game.freshSpot(), depth, Blocks.f_50652_.m_49966_());
        Cultivators.fresh(player);
        int heard = player.receivedMessages().size();
        AirWorlds.put(player, level, feet);
        player.m_20301_(player.m_6062_());
        told[1] = false;
        for (int tick = 0; tick < 60; tick++) {
            Game.host().tick(1);
            // the water breathing of the pond gives it back within a few ticks
            told[1] |= player.m_20146_() <= player.m_6062_() - DeepFloor.Rules.AIR_PER_BEAT;
        }
        told[0] = player.receivedMessages().subList(heard, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), DeepFloor.KEY + "draws"));
        return Cultivators.data(player).getCultivationProgress();
    }

    @Test
    void deepWaterOverTheHeadDrawsMoreQiAndCostsAir() {
        boolean[] told = new boolean[2];
        long shallow = drawnIn(2, told);
        assertTrue(!told[0] && !told[1], "head above water: no draw");

        long deep = drawnIn(6, told);
        assertTrue(told[0], "told of the draw");
        assertTrue(told[1], "a beat's air spent");
        assertTrue(deep > shallow, shallow + " vs " + deep);
    }
}
