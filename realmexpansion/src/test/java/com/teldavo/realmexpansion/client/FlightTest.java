/*
 * Drives the client through free flight in a space world and through sword and vessel flight. The
 * tests post by hand the Forge events the game would fire (camera angles, movement input, client
 * ticks, player rendering), then check the player's yaw, motion and camera roll, the particles
 * made and the vertices drawn. The space tests switch space on, move the client into the
 * xiao_system world with inWorld, send a SpaceSpheresPacket and set the flying flag, then undo
 * each of these in finally blocks. The sword and vessel tests pair flyingOn with landed instead.
 * All tests share one game and one local player, so they put the player back at a known place and
 * look afterwards.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.inWorld;
import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.teldavo.realmexpansion.client.ClientTests.mc;
import static com.teldavo.realmexpansion.client.ClientTests.particles;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualVessel;
import com.teldavo.realmexpansion.content.WaterGrade;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Flight in space: the craft's attitude takes the mouse and the camera, and hands travel to the pilot. */
class FlightTest {

    /**
     * Game.withSpace runs once, before any test in this class.
     */
    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    /**
     * Builds the angle event the game fires while setting up the camera, seeded with the player's
     * current yaw and pitch. Listeners may rewrite yaw, pitch and roll, so the returned event
     * shows what the camera would use.
     */
    static ViewportEvent.ComputeCameraAngles angles() {
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(new Camera(), 0.0,
                me().m_146908_(), me().m_146909_(), 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        return angles;
    }

    @Test
    void inSpaceFlyingTheMouseSteersTheCraftAndTheCameraFollowsIt() {
        // Space is switched on before anything else. The finally block undoes it with left() and
        // clears the packet's state with forget().
        SpaceSwitch.joined(true);
        var abilities = me().m_150110_();
        try {
            inWorld("teldavo_realm_expansion:xiao_system", () -> {
                // The packet goes through the mod channel as the server would send it, naming the
                // same world the client was just moved into.
                send(new SpaceSpheresPacket("teldavo_realm_expansion:xiao_system", true, List.of(), 4.0,
                        SpaceSpheresPacket.NO_SKY, ""));
                // The flying flag is set and one tick lets the flight code see it. The assertion
                // confirms free flight has started before the mouse is tested.
                abilities.f_35935_ = true;
                ClientTests.place(me().m_20185_(), 100, me().m_20189_(), 0f, 0f);
                Game.host().tick(1);
                assertTrue(FreeFlight.flying());

                // the game hands the mouse's movement to Entity.turn: the craft takes it
                me().m_19884_(100.0, 0.0);
                // The game's turn scales mouse deltas by 0.15, so a 100-unit move from yaw 0 gives
                // 15 degrees.
                assertEquals(15.0f, me().m_146908_(), 0.01f);
                ViewportEvent.ComputeCameraAngles view = angles();
                // The camera's yaw and pitch must equal the craft's, which shows the camera
                // follows it.
                assertEquals(me().m_146908_(), view.getYaw(), 0.01f);
                assertEquals(me().m_146909_(), view.getPitch(), 0.01f);

                // Clearing the flag and ticking once must end free flight.
                abilities.f_35935_ = false;
                Game.host().tick(1);
                assertFalse(FreeFlight.flying());
            });
        } finally {
            abilities.f_35935_ = false;
            // The look is reset to yaw 0 here, which is why the check after the block again
            // expects exactly 15 degrees.
            ClientTests.place(me().m_20185_(), me().m_20186_(), me().m_20189_(), 0f, 0f);
            SpaceSwitch.left();
            SpaceSpheresPacket.forget();
        }
        // out of free flight the mouse turns the player as usual and the camera is left alone
        me().m_19884_(100.0, 0.0);
        // Outside free flight the same mouse move still gives 15 degrees, and the camera yaw
        // simply equals the player's.
        assertEquals(15.0f, me().m_146908_(), 0.01f);
        assertEquals(me().m_146908_(), angles().getYaw(), 0.01f);
        ClientTests.place(me().m_20185_(), me().m_20186_(), me().m_20189_(), 0f, 0f);
    }

    @Test
    void inFreeFlightForwardFliesAlongTheNoseAStrafeKeyRollsAndTheLevelKeyLevelsBack() {
        SpaceSwitch.joined(true);
        var abilities = me().m_150110_();
        // This is the right-strafe key, held below to roll the craft.
        var right = mc().f_91066_.f_92088_;
        try {
            inWorld("teldavo_realm_expansion:xiao_system", () -> {
                send(new SpaceSpheresPacket("teldavo_realm_expansion:xiao_system", true, List.of(), 4.0,
                        SpaceSpheresPacket.NO_SKY, ""));
                abilities.f_35935_ = true;
                // Placing the player at 0.5, 100, 0.5 facing yaw 0 means forward motion shows as z
                // growing past 0.5 while x stays put.
                ClientTests.place(0.5, 100, 0.5, 0f, 0f);
                Game.host().tick(1);
                assertTrue(FreeFlight.flying());
                // the game's travel is the pilot's: forward goes along the nose (south, at yaw 0)
                me().m_20334_(0, 0, 0);
                // The forward impulse is set only for this one travel call and cleared right
                // after, so later ticks do not keep pushing the craft forward.
                me().f_108618_.f_108567_ = 1f;
                me().travel(Vec3.f_82478_);
                me().f_108618_.f_108567_ = 0f;
                // x within 1e-6 of 0.5 means the forward move had no sideways drift.
                assertTrue(me().m_20189_() > 0.5 && Math.abs(me().m_20185_() - 0.5) < 1e-6, "moved " + me().m_20182_());
                // a strafe key held while the mouse moves rolls the craft; the level key held rolls it back
                right.m_7249_(true);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                me().m_19884_(0.0, 0.0);
                right.m_7249_(false);
                // The camera roll must exceed half a degree.
                float rolled = angles().getRoll();
                assertTrue(Math.abs(rolled) > 0.5f, "rolled " + rolled);
                // Holding LEVEL for one tick must take back a fifth of the roll: a roll of 10
                // becomes 8, within 5 percent of the first roll (0.5 here).
                FreeFlight.LEVEL.m_7249_(true);
                Game.host().tick(1);
                FreeFlight.LEVEL.m_7249_(false);
                assertEquals(rolled * 0.8f, angles().getRoll(), Math.abs(rolled) * 0.05f);
            });
        } finally {
            // The key is released, flying is cleared and one tick ends free flight before the
            // player is placed back at y 64.
            right.m_7249_(false);
            abilities.f_35935_ = false;
            Game.host().tick(1);
            ClientTests.place(0.5, 64, 0.5, 0f, 0f);
            SpaceSwitch.left();
            SpaceSpheresPacket.forget();
        }
    }

    /**
     * Starts sword flight on the given stack (with 0 as the second argument) and sets the flying
     * flag, returning the data so the test can later hand it to landed.
     */
    static CultivationData flyingOn(ItemStack ridden) {
        CultivationData data = CultivationCapability.get(me()).orElseThrow();
        data.startSwordFlight(ridden, 0);
        me().m_150110_().f_35935_ = true;
        return data;
    }

    /**
     * Undoes both parts of flyingOn and zeroes motion, so no leftover velocity carries into the
     * next test.
     */
    static void landed(CultivationData data) {
        data.stopSwordFlight();
        me().m_150110_().f_35935_ = false;
        me().m_20334_(0, 0, 0);
    }

    /**
     * Posts only the END phase of a client tick, without running a whole game tick, so only
     * listeners on that event act on the player.
     */
    static void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    @Test
    void onASteepedSwordTheCrosshairSteersAndALowGradeHoversOverTheGround() {
        BlockPos spot = Game.freshSpot();
        var level = mc().f_91073_;
        CultivationData data = flyingOn(new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.MID)));
        try {
            // the keys' push is taken from the input and turned into a pull toward the crosshair
            ClientTests.place(spot.m_123341_() + 0.5, 100, spot.m_123343_() + 0.5, 0f, 0f);
            me().m_20334_(0, 0, 0);
            Input input = new Input();
            input.f_108567_ = 1f;
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(me(), input));
            // The listener takes the forward push out of the input. After a tick, motion points
            // south (+z) with no x part, toward where the player looks.
            assertEquals(0f, input.f_108567_);
            clientTick();
            Vec3 pull = me().m_20184_();
            assertTrue(pull.f_82481_ > 0 && Math.abs(pull.f_82479_) < 1e-6, "toward the look (south): " + pull);

            // an inferior sword hovers: the input is left alone and it lifts off the floor below
            data.startSwordFlight(new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.INFERIOR)), 0);
            // A block is set at the spot so there is a floor two blocks below the player placed
            // next.
            level.m_46597_(spot, Blocks.f_50652_.m_49966_());
            ClientTests.place(spot.m_123341_() + 0.5, spot.m_123342_() + 2, spot.m_123343_() + 0.5, 0f, 0f);
            me().m_20334_(0, 0, 0);
            Input held = new Input();
            held.f_108567_ = 1f;
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(me(), held));
            // At this lower grade the input stays at 1, and after a tick the vertical motion must
            // be positive.
            assertEquals(1f, held.f_108567_);
            clientTick();
            assertTrue(me().m_20184_().f_82480_ > 0, "lifted: " + me().m_20184_());
        } finally {
            level.m_46597_(spot, Blocks.f_50016_.m_49966_());
            // Landing runs even if an assertion failed, so the next test does not start in flight.
            landed(data);
        }
    }

    @Test
    void aVesselRiderBanksShedsMotesAndIsSeatedOnIt() {
        // The first vessel in SpiritualVessel.all() is used; which one that is follows the map's
        // iteration order.
        ItemStack vessel = new ItemStack(SpiritualVessel.all().values().iterator().next().get());
        CultivationData data = flyingOn(vessel);
        // The field is saved because seating the rider for rendering touches it. The test asserts
        // it is back after Post, and the finally block restores it anyway.
        float body = me().f_20883_;
        try {
            // The first call registers the counting maker for DUST and returns 0. The call after
            // the loop returns only what was made since.
            particles(ParticleTypes.DUST);
            ClientTests.place(0.5, 120, 0.5, 0f, 0f);
            // Twenty client ticks, each moving the player 0.3 blocks along a heading that turns
            // 0.3 radians per step. The previous position is set to the current one first, so each
            // tick sees one step of motion.
            for (int i = 0; i < 20; i++) {
                me().f_19790_ = me().m_20185_();
                me().f_19791_ = me().m_20186_();
                me().f_19792_ = me().m_20189_();
                me().m_6034_(me().m_20185_() + 0.3 * Math.cos(i * 0.3), me().m_20186_(), me().m_20189_() + 0.3 * Math.sin(i * 0.3));
                clientTick();
            }
            assertTrue(particles(ParticleTypes.DUST) > 0, "motes shed under the vessel");

            PoseStack pose = new PoseStack();
            var buffers = mc().m_91269_().m_110104_();
            // Pre must seat the rider and push a translation of -0.7 on the pose's y. Post must
            // undo both and leave the body yaw as it was.
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(me(), 0f, pose, buffers, 0xF000F0));
            assertTrue(VesselLook.seated(me()));
            assertEquals(-0.7f, pose.m_85850_().m_252922_().m31(), 1e-4f);
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(me(), 0f, pose, buffers, 0xF000F0));
            assertFalse(VesselLook.seated(me()));
            assertEquals(0f, pose.m_85850_().m_252922_().m31(), 1e-4f);
            assertEquals(body, me().f_20883_);

            // drawn by its own look: the vessel's glow goes out instead of the game's sword
            long before = BufferUploader.drawnVertices;
            assertTrue(VesselLook.drawsInstead(mc(), new PoseStack(), buffers, me().m_20182_(), 0f, me(), vessel, true));
            buffers.m_109911_();
            assertTrue(BufferUploader.drawnVertices > before, "vessel glow drawn");
        } finally {
            landed(data);
            me().f_20883_ = body;
        }
    }

    @Test
    void aSwordFlightLeavesAGlowingTrailBehindTheRider() {
        ItemStack sword = new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.HIGH));
        var buffers = mc().m_91269_().m_110104_();
        ClientTests.place(0.5, 120, 0.5, 0f, 0f);
        long before = BufferUploader.drawnVertices;
        // Five frames, each moving the player one block south, with the previous position set to
        // the current one first.
        for (int frame = 0; frame < 5; frame++) {
            me().f_19790_ = me().m_20185_();
            me().f_19791_ = me().m_20186_();
            me().f_19792_ = me().m_20189_();
            me().m_6034_(me().m_20185_(), me().m_20186_(), me().m_20189_() + 1.0);
            // a sword is the game's to draw; the trail waits for its turn in the frame
            assertFalse(VesselLook.drawsInstead(mc(), new PoseStack(), buffers, me().m_20182_().m_82520_(0, 0, -6), 0f, me(), sword, true));
            assertTrue(FlightTrail.drawsInstead());
            buffers.m_109911_();
        }
        assertTrue(BufferUploader.drawnVertices > before, "ribbon drawn");
        // With no new frame since the last flush, FlightTrail.drawsInstead reports false.
        assertFalse(FlightTrail.drawsInstead(), "nothing captured: nothing to draw");
        ClientTests.place(0.5, 64, 0.5, 0f, 0f);
    }
}
