/*
 * Tests the immortal ladder laid over the cultivation mod's realms. It reads the player's data
 * through IHeavenState (realm name, layer, fills, wait time), uses the ascended flag in
 * Ascension's kept tag, and uses HeavenLadder's fills and requirement. immortal makes an ascended
 * true immortal who is off the ladder, and comeDown clears the flag and refreshes the data of
 * Game.player() after each test. key sends the breakthrough packet, ticks once and returns the
 * lines it caused, and told matches them against a heaven message key. The tests cover placement,
 * climbing, the storm and death in it, nameplates and the admin commands.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.network.ModNetwork;
import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IHeavenState;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The immortal ladder: placed on it, climbed by the breakthrough key, crossed through a storm, shown and set. */
class HeavenRealmsTest {
    /**
     * A prefix that told completes with a key: "begin" gives
     * message.teldavo_realm_expansion.heaven.begin.
     */
    private static final String TOLD = "message.teldavo_realm_expansion.heaven.";

    /** A true immortal who has ascended, not yet on the ladder. */
    private static CultivationData immortal(ServerPlayer player) {
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.TRUE_IMMORTAL);
        ((IHeavenState) data).realmexp$setHeaven("", 0, 0);
        // The ascended flag lives in Ascension's kept tag, so it is read, changed and written back
        // with keep rather than set on the data.
        CompoundTag ours = Ascension.kept(player);
        ours.m_128379_("ascended", true);
        Ascension.keep(player, ours);
        return data;
    }

    /** The player comes down from the immortal ladder again: not ascended, a fresh mortal. */
    @AfterEach
    void comeDown() {
        ServerPlayer player = Game.player();
        CompoundTag ours = Ascension.kept(player);
        ours.m_128379_("ascended", false);
        Ascension.keep(player, ours);
        PlayerActs.freshData(player);
    }

    private static List<String> key(ServerPlayer player) {
        int before = player.receivedMessages().size();
        // The packet reaches the server as the breakthrough key would send it, and the single tick
        // lets the server handle it before the lines are read.
        ModNetwork.CHANNEL.sendToServer(new RequestBreakthroughPacket(false));
        Game.host().tick(1);
        return PlayerActs.toldSince(player, before);
    }

    private static boolean told(List<String> lines, String key) {
        return lines.stream().anyMatch(line -> Game.says(line, TOLD + key));
    }

    @Test
    void anAscendedImmortalIsPlacedOnTheFirstLayer() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = immortal(player);
        int before = player.receivedMessages().size();
        // Placement happens during ticks, not when the flag changes, so the layer is read only
        // after twenty of them.
        Game.host().tick(20);
        assertEquals(1, ((IHeavenState) data).realmexp$heavenLayer());
        assertTrue(told(PlayerActs.toldSince(player, before), "begin"));
        assertTrue(HeavenLadder.climbing(data));

        // Clearing the flag and the layer, then ticking again, shows the flag decides placement:
        // the layer stays 0 and awaitsAscent reports the player.
        CompoundTag ours = Ascension.kept(player);
        ours.m_128379_("ascended", false);
        Ascension.keep(player, ours);
        ((IHeavenState) data).realmexp$setHeaven("", 0, 0);
        Game.host().tick(20);
        assertEquals(0, ((IHeavenState) data).realmexp$heavenLayer(), "not ascended, not placed");
        assertTrue(HeavenRealms.awaitsAscent(player));
    }

    @Test
    void theKeyBanksFillsThenClimbsALayer() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = immortal(player);
        IHeavenState heaven = (IHeavenState) data;
        heaven.realmexp$setHeaven("TRUE_IMMORTAL", 1, 0);
        // With no progress set, the key only reports not_full.
        assertTrue(told(key(player), "not_full"));

        int attributes = data.getAttrConstitution();
        long fills = HeavenLadder.fills(data);
        // Each press with progress at the requirement banks one fill, reported as filled, and the
        // last press climbs. With fills of 3, presses one and two say filled and the third raises
        // the layer.
        for (long i = 1; i < fills; i++) {
            data.setCultivationProgress(HeavenLadder.requirement(data));
            assertTrue(told(key(player), "filled"));
        }
        data.setCultivationProgress(HeavenLadder.requirement(data));
        List<String> told = key(player);
        assertTrue(told(told, "layer"), told.toString());
        assertEquals(2, heaven.realmexp$heavenLayer());
        assertEquals(0L, data.getCultivationProgress());
        assertTrue(data.getAttrConstitution() > attributes, "each layer pays attributes");
    }

    @Test
    void aStormSurvivedCrossesTheRealmAndDeathInItFallsALayer() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        try {
            CultivationData data = immortal(player);
            IHeavenState heaven = (IHeavenState) data;
            // At layer 13 with every fill banked and progress full, the key starts a tribulation;
            // surviving it moves the player to EARTH_IMMORTAL at layer 1.
            heaven.realmexp$setHeaven("TRUE_IMMORTAL", 13, 0);
            heaven.realmexp$setHeavenFills(HeavenLadder.fills(data));
            data.setCultivationProgress(HeavenLadder.requirement(data));
            assertTrue(told(key(player), "tribulation"));
            assertTrue(HeavenRealms.inTribulation(player));
            int before = player.receivedMessages().size();
            // Ticks until the storm ends, capped at 5000 ticks so that a storm which never ends
            // fails the assertions below instead of hanging the test.
            for (int i = 0; i < 5000 && HeavenRealms.inTribulation(player); i++) {
                player.m_7911_(1.0E9F); // an immortal's body takes the bolts; a test body of 20 health would not
                Game.host().tick(1);
            }
            assertEquals(Realm.EARTH_IMMORTAL, data.getRealm());
            assertEquals(1, heaven.realmexp$heavenLayer());
            assertTrue(told(PlayerActs.toldSince(player, before), "crossed"));

            heaven.realmexp$setHeaven("EARTH_IMMORTAL", 13, 0);
            heaven.realmexp$setHeavenFills(HeavenLadder.fills(data));
            data.setCultivationProgress(HeavenLadder.requirement(data));
            assertTrue(told(key(player), "tribulation"));
            before = player.receivedMessages().size();
            // Posting the death event during the storm is enough: the storm ends, the climber
            // drops from layer 13 to 12 and gets a wait time later than the current game time.
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, player.m_269291_().m_269548_()));
            assertFalse(HeavenRealms.inTribulation(player));
            assertEquals(12, heaven.realmexp$heavenLayer());
            assertTrue(heaven.realmexp$heavenWaitUntil() > player.m_9236_().m_46467_());
            assertTrue(told(PlayerActs.toldSince(player, before), "failed"));
            // Layer and progress are put back, and the key then reports waiting, since the wait
            // from the fall still lies ahead.
            heaven.realmexp$setHeaven("EARTH_IMMORTAL", 13, 0);
            data.setCultivationProgress(HeavenLadder.requirement(data));
            assertTrue(told(key(player), "waiting"), "a fallen climber waits before the next storm");
        } finally {
            // The finally resets the value raised in the storm loop even when an assertion fails.
            player.m_7911_(0.0F);
        }
    }

    @Test
    void aWatcherSeesAClimbersPlaceOnHisNameplate() {
        ServerPlayer watcher = PlayerActs.playerAt(Game.freshSpot());
        // A second player is constructed here rather than through PlayerActs to act as the
        // climber, and its cultivation data comes straight from the capability.
        ServerPlayer climber = new ServerPlayer(Game.host().server, Game.overworld(),
                new GameProfile(UUID.randomUUID(), "Climber"));
        CultivationData data = CultivationCapability.get(climber).orElseThrow();
        data.setRealm(Realm.EARTH_IMMORTAL);
        ((IHeavenState) data).realmexp$setHeaven("EARTH_IMMORTAL", 4, 0);

        // The tracking event and one tick come before the nameplate event, which then shows the
        // climber's place.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(watcher, climber));
        Game.host().tick(1);

        RenderNameTagEvent tag = new RenderNameTagEvent(climber, Component.m_237113_("Climber"));
        MinecraftForge.EVENT_BUS.post(tag);
        // The expected nameplate joins the name with HeavenLadder.name(2, 4), where 4 is the layer
        // set above.
        assertEquals(Game.text("realm.teldavo_realm_expansion.heaven.nameplate", "Climber", HeavenLadder.name(2, 4)),
                tag.getContent().getString());
    }

    @Test
    void theAdminCommandsSetAndRaiseTheClimb() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = immortal(player);
        IHeavenState heaven = (IHeavenState) data;
        // "full" sets progress to the new layer's requirement, as the third assertion checks.
        Game.host().command("/realmexpansion heaven set celestial_immortal 5 full");
        assertEquals(Realm.CELESTIAL_IMMORTAL, data.getRealm());
        assertEquals(5, heaven.realmexp$heavenLayer());
        assertEquals(HeavenLadder.requirement(data), data.getCultivationProgress());

        int attributes = data.getAttrConstitution();
        // Raising from layer 5 to 8 pays attributes for each layer passed, and raise(player, 2, 3)
        // comes back LOWER because the player already stands above that place.
        Game.host().command("/realmexpansion raise Dev celestial_immortal 8");
        assertEquals(8, heaven.realmexp$heavenLayer());
        assertTrue(data.getAttrConstitution() > attributes, "a raise pays every layer passed");
        assertEquals(HeavenRealms.Raised.LOWER, HeavenRealms.raise(player, 2, 3), "raising never lowers");
    }
}
