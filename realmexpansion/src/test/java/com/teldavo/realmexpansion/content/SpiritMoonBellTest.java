package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The moon-rise bell: when the spirit moon clears the horizon, players under the open sky hear it. */
class SpiritMoonBellTest {

    /** A day time at which the moon has been down for a while and then stands up for a while. */
    static long rise(ServerLevel level) {
        for (long t = 40; t < 5 * SpiritMoonBell.Rules.DAY; t += 5) {
            if (up(level, t) && up(level, t + 40) && !up(level, t - 5) && !up(level, t - 40)) return t;
        }
        throw new IllegalStateException("the moon never rises");
    }

    static boolean up(ServerLevel level, long dayTime) {
        long was = level.m_46468_();
        level.m_8615_(dayTime);
        boolean up = SpiritMoonBell.Rules.up(SpiritMoonBell.Rules.height(dayTime, level.m_46942_(1.0F)));
        level.m_8615_(was);
        return up;
    }

    /** Lets the moon rise over the overworld while space is awake; true if the player heard the bell. */
    static boolean hearsTheRise(ServerPlayer player) {
        ServerLevel level = level();
        int sent = player.f_8906_.sentPackets().size();
        SpaceSwitch.joined(true);
        try {
            long rise = rise(level);
            // the next look at the sky falls twenty ticks before the rise, the one after on it
            long untilLook = 20 - level.m_46467_() % 20;
            level.m_8615_(rise - 20 - untilLook);
            Game.host().tick((int) untilLook + 21);
        } finally {
            SpaceSwitch.left();
        }
        return player.f_8906_.sentPackets().subList(sent, player.f_8906_.sentPackets().size()).stream()
                .anyMatch(p -> p instanceof ClientboundSoundPacket s && s.sound().m_203334_() == WorldSounds.MOON_RISE.get());
    }

    @Test
    void aPlayerUnderTheOpenSkyHearsTheMoonRiseAndOneUnderARoofDoesNot() {
        ServerPlayer player = stand(Game.freshSpot(), 0.0F, 0.0F);
        long day = level().m_46468_();
        try {
            assertTrue(hearsTheRise(player));
            BlockPos roofed = Game.freshSpot();
            PondKit.fill(level(), roofed.m_7918_(-1, 3, -1), roofed.m_7918_(1, 3, 1), Blocks.f_50652_.m_49966_());
            stand(roofed, 0.0F, 0.0F);
            assertFalse(hearsTheRise(player));
        } finally {
            level().m_8615_(day);
        }
    }
}
