/*
 * Checks which sounds reach the player when a nearby beast rises a layer. A qi-refining XuanGui
 * beast is spawned three blocks from the player. BeastLayersTest.raise lifts it to layer 5, then
 * 6, then 7, with 20 ticks after each rise. Before each rise the test takes the length of the
 * player's recorded packet list as a mark. heardSince then lists only the NEUTRAL-source sounds
 * sent after that mark.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A beast rising a layer bursts; the player beside it hears a chime for a layer, a louder call for a new stage. */
class BreakthroughBurstsTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void home() {
        AirWorlds.home(player);
    }

    /**
     * Math.min keeps a mark past the list's end from making subList throw; in that case the result
     * is empty.
     */
    private List<SoundEvent> heardSince(int from) {
        // NEUTRAL is the only source kept, so other sounds the player receives do not count.
        List<net.minecraft.network.protocol.Packet<?>> sent = player.f_8906_.sentPackets();
        return sent.subList(Math.min(from, sent.size()), sent.size()).stream()
                .filter(p -> p instanceof ClientboundSoundPacket s && s.source() == SoundSource.NEUTRAL)
                .map(p -> ((ClientboundSoundPacket) p).sound().m_203334_()).toList();
    }

    @Test
    void aLayerChimesAndAStageCalls() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot.m_7918_(3, 0, 0));
        XuanGuiEntity beast = BeastLayersTest.xuanGui(level, spot, Realm.QI_REFINING);
        BeastLayersTest.raise(beast, 5);
        // Rising to layer 5 and ticking before any mark is taken keeps that rise's sounds out of
        // both checks below.
        Game.host().tick(20);

        int from = player.f_8906_.sentPackets().size();
        BeastLayersTest.raise(beast, 6);
        Game.host().tick(20);
        // Layer 6 stays within its stage, so exactly one sound is expected: the chime, with no
        // call.
        assertEquals(List.of(SoundEvents.f_144243_), heardSince(from));

        from = player.f_8906_.sentPackets().size();
        BeastLayersTest.raise(beast, 7);
        Game.host().tick(20);
        // The mark is taken again, so only layer 7's sounds are compared.
        assertEquals(List.of(SoundEvents.f_12275_), heardSince(from), "layer seven opens the third stage");
    }
}
