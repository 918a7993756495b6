/*
 * Checks that a great-realm breakthrough plays its chord in two steps. The player stands on ground
 * at the top of nascent soul while TribulationHandler.completeBreakthrough is called directly. The
 * test counts PLAYERS-source sound packets at three points: before the call, right after it, and
 * after 200 more ticks. It expects at least one note during the call and more by the end.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Entering a great realm sounds its chord round the player, note by note over the next ticks. */
class BreakthroughChordsTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        AirWorlds.home(player);
    }

    /**
     * The count covers the whole recorded packet list, including earlier tests' packets, which is
     * why the test works only with differences from the count taken before the call.
     */
    private long notesHeard() {
        return player.f_8906_.sentPackets().stream()
                .filter(p -> p instanceof ClientboundSoundPacket sound && sound.source() == net.minecraft.sounds.SoundSource.PLAYERS)
                .count();
    }

    @Test
    void theChordStartsAtOnceAndTheLaterVoicesFollow() {
        AirWorlds.put(player, Game.overworld(), AirWorlds.ground(Game.overworld()));
        CultivationData data = Cultivators.atTop(player, Realm.NASCENT_SOUL);
        long before = notesHeard();
        TribulationHandler.completeBreakthrough(player, data, Realm.NASCENT_SOUL, SubStage.PEAK, false, false);
        long atOnce = notesHeard() - before;
        assertTrue(atOnce >= 1, "the first voices at once");
        // After 200 ticks the test checks only that more notes arrived, not how many or which.
        Game.host().tick(200);
        assertTrue(notesHeard() - before > atOnce, "the held voices later");
    }
}
