/*
 * Spawns a Xuan Gui and a spirit beast with a set realm, raises their gathered qi to the start of
 * a chosen layer, and checks the layer they show after 20 ticks. A Xuan Gui's shown layer is read
 * through the NpcLayerHolder interface it is cast to. The spirit beast's layer is read both on the
 * server and from the client-side tags by entity id. The second test also checks the sound heard
 * at a new stage, and that a client that forgot the layer learns it again.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.SpiritBeastEntity;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.BeastLayerTags;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A Xuan Gui shows the layer its gathered qi stands at within its realm: thirteen, the last four the peak; the base
 * mod's other cultivating beasts keep theirs, and the players around are told it.
 */
class BeastLayersTest {

    @AfterEach
    void clear() {
        Cultivators.clear();
    }

    /** A beast of the type at the place, in the realm. */
    static <T extends Mob> T beast(EntityType<T> type, ServerLevel level, BlockPos at, Realm realm) {
        T beast = Cultivators.spawn(type, level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        BeastCapability.get(beast).orElseThrow().setRealm(realm);
        return beast;
    }

    static XuanGuiEntity xuanGui(ServerLevel level, BlockPos at, Realm realm) {
        return beast(ModEntities.XUAN_GUI.get(), level, at, realm);
    }

    /** Gathers qi up to the first of the layer. */
    static void raise(Mob beast, int layer) {
        BeastCultivationData record = BeastCapability.get(beast).orElseThrow();
        long[] costs = BeastLayers.costs(record.getRealm());
        // Adds the gap between the layer's starting qi and the qi already held, so the total lands
        // on that layer's start.
        record.addQi(BeastLayers.qiAt(costs[0], costs[1], layer) - record.getQiAccumulated());
    }

    static int shown(XuanGuiEntity beast) {
        return ((NpcLayerHolder) beast).realmexp$shownLayer();
    }

    @Test
    void theShownLayerFollowsTheQiUpToThePeakSteps() {
        ServerLevel level = Game.overworld();
        XuanGuiEntity beast = xuanGui(level, AirWorlds.ground(level), Realm.QI_REFINING);
        // The ticks let the shown layer catch up with the qi before each check.
        Game.host().tick(20);
        assertEquals(1, shown(beast), "no qi above the realm's own");

        raise(beast, 5);
        Game.host().tick(20);
        assertEquals(5, shown(beast));

        raise(beast, 13);
        Game.host().tick(20);
        assertEquals(13, shown(beast), "the last peak step");

        XuanGuiEntity mortal = xuanGui(level, AirWorlds.ground(level), Realm.MORTAL);
        Game.host().tick(20);
        assertEquals(0, shown(mortal), "a mortal beast has no layers");
    }

    @Test
    void aSpiritBeastKeepsItsLayerTellsThePlayersAroundAndCallsAtANewStage() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        ServerPlayer player = Game.player();
        AirWorlds.put(player, level, spot.m_7918_(3, 0, 0));
        try {
            SpiritBeastEntity beast = beast(ModEntities.SPIRIT_BEAST.get(), level, spot, Realm.QI_REFINING);
            raise(beast, 6);
            Game.host().tick(20);
            assertEquals(6, CultivationBeasts.layerOf(beast), "kept with the beast");
            assertEquals(6, BeastLayerTags.layerOf(beast.m_19879_()), "the client was told");

            // Marks the packets sent to the player so far, so only sounds sent after the raise to
            // layer seven are read.
            Map<Packet<?>, Boolean> mark = MortalActs.mark(player);
            raise(beast, 7);
            Game.host().tick(20);
            assertEquals(7, BeastLayerTags.layerOf(beast.m_19879_()));
            // Of the sounds since the mark, only those in the neutral source are kept, and they
            // must be exactly the one expected event.
            assertEquals(List.of(SoundEvents.f_12275_), MortalActs.soundsSince(player, mark).stream()
                    .filter(sound -> sound.source() == SoundSource.NEUTRAL).map(sound -> sound.sound().m_203334_()).toList(),
                    "layer seven opens the third stage");

            // a client that knew nothing is told the layer when its player starts tracking the beast
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.m_91087_().f_91074_));
            // Logging the client player out leaves the client with no layer for the beast.
            assertEquals(0, BeastLayerTags.layerOf(beast.m_19879_()));
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, beast));
            assertEquals(7, BeastLayerTags.layerOf(beast.m_19879_()));
        } finally {
            // Sends the player home even if a check fails, since the test moved him to the spot.
            AirWorlds.home(player);
        }
    }
}
