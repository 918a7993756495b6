package com.teldavo.realmexpansion.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import com.teldavo.realmexpansion.client.StartWorldClient;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.StartWorlds;
import com.teldavo.realmexpansion.content.Space;
import com.teldavo.realmexpansion.content.VoidJumps;
import com.teldavo.realmexpansion.content.WaterNumbers;
import com.teldavo.realmexpansion.content.WeaponAura;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mod's messages, each sent through its channel by the side that sends it in the game, and what the
 * other side does with it. (The HUD, screen and nameplate ends of the other messages are in the client tests.)
 */
class ChannelTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    /** A swing at the air, sent by the client, sweeps the awake aura through what stands in front. */
    @Test
    void auraSwingFromTheClientSweepsTheArcInFront() {
        ServerPlayer player = Game.player();
        BlockPos spot = Game.freshSpot();
        CultivationData data = Game.freshMortalAt(spot);
        data.setRealm(Realm.GOLDEN_CORE);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        Shulker front = EntityType.f_20521_.m_20615_(Game.overworld());
        front.m_6027_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 2.5);
        Game.overworld().m_7967_(front);
        try {
            RealmExpansionNetwork.sendToServer(new AuraSwingPacket());
            assertEquals(front.m_21233_(), front.m_21223_(), "a sleeping aura sweeps nothing");

            RealmExpansionNetwork.sendToServer(new AuraTogglePacket());
            assertTrue(WeaponAura.awake(player));
            RealmExpansionNetwork.sendToServer(new AuraSwingPacket());
            assertTrue(front.m_21223_() < front.m_21233_());
        } finally {
            if (WeaponAura.awake(player)) RealmExpansionNetwork.sendToServer(new AuraTogglePacket());
            front.m_146870_();
            Game.freshMortalAt(spot);
        }
    }

    /** The server offers the start worlds; the client's pick comes back and is kept for the move. */
    @Test
    void startWorldOfferReachesTheClientAndItsPickComesBack() {
        ServerPlayer player = Game.player();
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(StartWorlds.TAG);
        try {
            StartWorlds.originSet(player, false, false, false);
            StartWorldOfferPacket offer = StartWorldClient.offer();
            assertNotNull(offer);
            assertTrue(offer.open());
            assertFalse(offer.worlds().isEmpty());
            String world = offer.worlds().get(0);

            int before = player.receivedMessages().size();
            StartWorldClient.choose(world);
            assertTrue(Game.says(player.receivedMessages().get(before).getString(),
                    "message.teldavo_realm_expansion.start_world.going"));
            assertEquals(world, player.getPersistentData().m_128469_("PlayerPersisted")
                    .m_128469_(StartWorlds.TAG).m_128461_("choice"));

            StartWorldClient.choose("nowhere:at_all");
            assertTrue(Game.says(player.receivedMessages().get(player.receivedMessages().size() - 1).getString(),
                    "message.teldavo_realm_expansion.start_world.closed"));
        } finally {
            player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(StartWorlds.TAG);
        }
    }

    /** Setting a course in space tells the client the course; cancelling it clears it. */
    @Test
    void courseInfoFollowsTheCourseSet() {
        ServerPlayer player = Game.player();
        Space.awake(() -> {
            player.m_8999_(Space.level("teldavo_realm_expansion:xiao_system"), 0.5, 400, 0.5, 0.0F, 0.0F);
            try {
                Game.host().command("/realmexpansion go ember");
                CourseInfoPacket course = CourseInfoPacket.heard();
                assertNotNull(course);
                assertEquals("ember", course.name());
                assertEquals("teldavo_realm_expansion:ember", course.target());
                Game.host().command("/realmexpansion go none");
                assertNull(CourseInfoPacket.heard());
            } finally {
                Game.freshMortalAt(Game.freshSpot());
            }
        });
    }

    /** The planet picked on the star chart is sent to the server, which sets the flight. */
    @Test
    void starChartGoFromTheClientSetsTheFlight() {
        ServerPlayer player = Game.player();
        Space.awake(() -> {
            player.m_8999_(Space.level("teldavo_realm_expansion:xiao_system"), 0.5, 400, 0.5, 0.0F, 0.0F);
            try {
                RealmExpansionNetwork.sendToServer(new StarChartGoPacket("teldavo_realm_expansion:xiao_system", "frostvein"));
                assertNotNull(VoidJumps.going(player));
                assertEquals("frostvein", CourseInfoPacket.heard().name());
            } finally {
                VoidJumps.go(player, null, null);
                Game.freshMortalAt(Game.freshSpot());
            }
        });
    }

    /** Every second the server tells the player the air layers of their world; asleep, none. */
    @Test
    void skyLayersOfTheWorldReachTheClient() {
        Game.freshMortalAt(Game.freshSpot());
        Space.awake(() -> {
            Game.host().tick(20);
            SkyLayersPacket told = SkyLayersPacket.heard("minecraft:overworld");
            assertNotNull(told);
            assertTrue(told.troposphere() < told.stratosphere(), told.toString());
        });
        SpaceSwitch.joined(false); // and asleep, the layers are taken back
        try {
            Game.host().tick(20);
            assertNull(SkyLayersPacket.heard("minecraft:overworld"));
        } finally {
            SpaceSwitch.left();
        }
    }

    /** The cultivator's readout is read on the server every second and shown from what the client heard. */
    @Test
    void cultivatorReadoutFollowsTheCultivator() {
        CultivationData data = Game.freshMortalAt(Game.freshSpot());
        Game.host().tick(20);
        assertEquals(Realm.MORTAL.ordinal(), CultivatorReadoutClient.life().realm());
        data.setRealm(Realm.FOUNDATION_BUILDING);
        Game.host().tick(20);
        assertEquals(Realm.FOUNDATION_BUILDING.ordinal(), CultivatorReadoutClient.life().realm());
        Game.freshMortalAt(Game.freshSpot());
    }

    /** A sky line dropped into a data pack reaches the client with the next /reload. */
    @Test
    void skyLinesOfADataPackReachTheClient() throws Exception {
        Path root = Path.of(ChannelTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path line = root.resolve("data/tz_test/xiao_sky_lines/far.json");
        Files.createDirectories(line.getParent());
        Files.writeString(line, "{\"dimension\": \"tz_test:far\", \"space_at\": 900}");
        try {
            Game.host().reload();
            assertEquals(900, SkyLinesPacket.lineOf("tz_test:far"));
        } finally {
            Files.delete(line);
            Game.host().reload();
        }
        assertNull(SkyLinesPacket.lineOf("tz_test:far"));
        assertFalse(SkyLinesPacket.anyHeard());
    }

    /** The server's pond shape settings reach the client, which grows its ponds by them. */
    @Test
    void pondShapeOfTheServerReachesTheClient() {
        boolean round = WaterNumbers.pondsGrowRound;
        int step = WaterNumbers.pondBedStep;
        try {
            WaterNumbers.pondsGrowRound = !round;
            WaterNumbers.pondBedStep = 7;
            PondShapeSync.tell(Game.player());
            WaterNumbers.pondsGrowRound = round;
            WaterNumbers.pondBedStep = step;
            assertEquals(!round, PondShapeSync.round(true));
            assertEquals(7, PondShapeSync.bedStep(true));
            assertEquals(round, PondShapeSync.round(false));
        } finally {
            WaterNumbers.pondsGrowRound = round;
            WaterNumbers.pondBedStep = step;
            PondShapeSync.tell(Game.player());
        }
    }
}
