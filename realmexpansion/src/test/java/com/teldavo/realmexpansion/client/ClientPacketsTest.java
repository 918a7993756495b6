/*
 * Sends the server's packets, or taps the aura key, and checks what the client's handlers change:
 * aura state, camera angles, nameplates and beast realm lines. The aura tests put the player at
 * Golden Core with a mid-grade steeped item, then restore his realm and an empty hand in their
 * finally blocks. The shake tests post camera-angle events straight on the Forge bus after each
 * packet, and send a shake whose first value is 0 to stop it. The packets go through
 * ClientTests.send, and the local player comes from ClientTests.me.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WeaponAura;
import com.teldavo.realmexpansion.network.AscensionShakePacket;
import com.teldavo.realmexpansion.network.BeastLayerPacket;
import com.teldavo.realmexpansion.network.HeavenRealmPacket;

import net.minecraft.client.Camera;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** The client ends of the server's packets: what each changes on this client. */
class ClientPacketsTest {

    @Test
    void theAuraKeyWakesTheAuraAndTheServersAnswerReachesTheClient() {
        ServerPlayer player = Game.player();
        // The player's realm is saved so the finally block can restore it.
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        Realm realm = data.getRealm();
        try {
            data.setRealm(Realm.GOLDEN_CORE);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.MID)));
            // A press followed by a release is one tap. The tick after it lets the server act and
            // its answer reach the client.
            AuraClient.AURA.m_7249_(true);
            AuraClient.AURA.m_7249_(false);
            Game.host().tick(1);
            assertTrue(WeaponAura.awake(player));
            assertTrue(AuraClient.awake());
            assertTrue(AuraClient.reach() > 0);
            // The expected colour is the grade's tint with full alpha. For example, a tint of
            // 0x3366FF reads 0xFF3366FF.
            assertEquals(0xFF000000 | WaterGrade.MID.tint(), AuraClient.colour());
            // A second tap puts the aura back to sleep.
            AuraClient.AURA.m_7249_(true);
            AuraClient.AURA.m_7249_(false);
            Game.host().tick(1);
            assertFalse(AuraClient.awake());
            // bare-handed the aura does not wake, and the client is not told it did
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            AuraClient.AURA.m_7249_(true);
            AuraClient.AURA.m_7249_(false);
            Game.host().tick(1);
            assertFalse(WeaponAura.awake(player));
            assertFalse(AuraClient.awake());
        } finally {
            data.setRealm(realm);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void aLeftClickOnTheAirSwingsTheAuraOnlyWhileItIsAwake() {
        ServerPlayer player = Game.player();
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        Realm realm = data.getRealm();
        // in whatever world the player is in: a fresh place there, something standing in front of him
        var level = player.m_284548_();
        var was = player.m_20182_();
        var spot = Game.freshSpot();
        player.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
        // The shulker is placed two blocks further along z, the direction a yaw of 0 faces, so it
        // stands in front of the player.
        Shulker front = EntityType.f_20521_.m_20615_(level);
        front.m_6027_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 2.5);
        level.m_7967_(front);
        try {
            data.setRealm(Realm.GOLDEN_CORE);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.MID)));
            // Posted straight on the bus with the client player, as a left click on air would be.
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(me()));
            // Unchanged health shows that the sleeping aura did nothing on the click.
            assertEquals(front.m_21233_(), front.m_21223_(), "asleep: the click is the game's own");
            AuraClient.AURA.m_7249_(true);
            AuraClient.AURA.m_7249_(false);
            // Five ticks give the wake time to reach the client.
            Game.host().tick(5);
            assertTrue(AuraClient.awake());
            // back where he stood (with no ground there he fell while the server ticked), facing it
            player.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
            // The shulker is put back in place too, so the swing meets it where the player faces.
            front.m_6027_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 2.5);
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(me()));
            assertTrue(front.m_21223_() < front.m_21233_(), "the swing reached what stands in front");
        } finally {
            // Taps the key only if the aura is still awake, so cleanup leaves it asleep and never
            // wakes one that already slept.
            if (WeaponAura.awake(player)) {
                AuraClient.AURA.m_7249_(true);
                AuraClient.AURA.m_7249_(false);
                Game.host().tick(1);
            }
            front.m_146870_();
            data.setRealm(realm);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // back where he stood, so he does not fall from the fresh spot while later tests tick
            player.m_7678_(was.f_82479_, was.f_82480_, was.f_82481_, 0f, 0f);
            // Motion and the float field are zeroed so nothing from the fresh spot carries into
            // later tests.
            player.m_20334_(0, 0, 0);
            player.f_19789_ = 0f;
        }
    }

    @Test
    void anAscensionShakeSwaysTheCameraUntilItEnds() {
        // The stopping packets below pass 0 as the first value, so the non-zero 40 here starts the
        // shake.
        send(new AscensionShakePacket(40, 100));
        boolean swayed = false;
        // Up to five samples are taken, since a single sample may land where both angles happen to
        // be zero.
        for (int i = 0; i < 5 && !swayed; i++) {
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.0, 0f, 0f, 0f);
            MinecraftForge.EVENT_BUS.post(angles);
            swayed = angles.getRoll() != 0f || angles.getPitch() != 0f;
        }
        assertTrue(swayed);
        send(new AscensionShakePacket(0, 100));
        // Once the shake has ended, a starting pitch of 10 must pass through unchanged and the
        // roll must stay 0.
        ViewportEvent.ComputeCameraAngles still = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.0, 0f, 10f, 0f);
        MinecraftForge.EVENT_BUS.post(still);
        assertEquals(10f, still.getPitch());
        assertEquals(0f, still.getRoll());
    }

    @Test
    void aFullStrengthShakeRollsTheCameraFarMoreThanTwoDegrees() throws InterruptedException {
        send(new AscensionShakePacket(40, 100));
        float most = 0f;
        // a fifth of a second spans half a turn of the roll's wave, so its crest is met
        for (int i = 0; i < 10; i++) {
            // Ten samples 20 ms apart span the fifth of a second named above. The largest absolute
            // roll seen is kept.
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.0, 0f, 0f, 0f);
            MinecraftForge.EVENT_BUS.post(angles);
            most = Math.max(most, Math.abs(angles.getRoll()));
            Thread.sleep(20);
        }
        send(new AscensionShakePacket(0, 100));
        // The bound is over 10 degrees, well beyond the two in the test's name.
        assertTrue(most > 10f, "rolled at most " + most);
    }

    @Test
    void aHeavenRealmPacketPutsTheClimbOnThatPlayersNameplate() {
        // The client's own entity id, so the nameplate event concerns the same entity the packet
        // names.
        int id = me().m_19879_();
        Component name = Component.m_237113_("Dev");
        send(new HeavenRealmPacket(id, 2, 3));
        RenderNameTagEvent tag = new RenderNameTagEvent(me(), name);
        MinecraftForge.EVENT_BUS.post(tag);
        // The expected text wraps the plain name with a layer line built from heaven realm 2's
        // name and layer 3.
        assertEquals(Game.text("realm.teldavo_realm_expansion.heaven.nameplate", "Dev", Game.text("realm.teldavo_realm_expansion.heaven.layer",
                com.teldavo.realmexpansion.HeavenLadder.realmName(2).getString(), 3)), tag.getContent().getString());
        // off the ladder: the plain name again
        send(new HeavenRealmPacket(id, 0, 0));
        // After realm 0 and layer 0, the tag must show the plain name.
        RenderNameTagEvent plain = new RenderNameTagEvent(me(), name);
        MinecraftForge.EVENT_BUS.post(plain);
        assertEquals("Dev", plain.getContent().getString());
    }

    @Test
    void aBeastLayerPacketAddsTheLayerToTheBeastsRealmLine() {
        Component realm = Component.m_237113_("Qi");
        Component stage = Component.m_237113_("Early");
        Component theirs = Component.m_237113_("theirs");
        // Entity id 4242 is used only as a key. layerOf reads the stored layer back by that id
        // alone.
        send(new BeastLayerPacket(4242, 5, Realm.FOUNDATION_BUILDING.ordinal()));
        assertEquals(5, BeastLayerTags.layerOf(4242));
        // With a layer stored, the returned line differs from the third argument.
        assertNotEquals("theirs", BeastLayerTags.withLayer(realm, stage, theirs, 4242).getString());
        // A layer of 0 clears it, and withLayer then returns the third argument's text unchanged.
        send(new BeastLayerPacket(4242, 0, 0));
        assertEquals("theirs", BeastLayerTags.withLayer(realm, stage, theirs, 4242).getString());
    }
}
