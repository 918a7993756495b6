/*
 * Tests the bucket-kind spiritual vessel: scooping and pouring spiritual water, refusing lava and
 * mixed grades, draining a waterlogged block, carried water ripening and the vessel climbing a
 * tier and doubling, and flight on a raised vessel. Ageing is tested by setting the vessel's time
 * tags back by the needed span and then ticking the host, so each change shows up within twenty
 * ticks. The flight test changes the player's game mode, crouch state, flight and inventory, and
 * resets them in its finally block.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

/** The spiritual vessel: a many-bucket water carrier that grows, ripens and steeps as it is carried, and a flying sword. */
class SpiritualVesselTest {

    /**
     * Each test gets a new vessel, so no contents or tags carry over from one test to the next.
     */
    static ItemStack vessel() {
        return new ItemStack(SpiritualVessel.of(VesselClock.Kind.BUCKET).get());
    }

    @Test
    void aVesselScoopsABucketFromASourceAndPoursItOutElsewhere() {
        ServerLevel level = level();
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.LOW);
        ServerPlayer player = stand(pond.m_7918_(0, 1, 0), 0.0F, 90.0F);
        ItemStack held = vessel();
        hold(player, held);
        // A new vessel holds four buckets.
        assertEquals(4 * SpiritualVessel.ONE_BUCKET, SpiritualVessel.capacity(held));
        // The player stands on the source looking straight down, so the use scoops that source.
        PondKit.use(player);
        assertFalse(level.m_6425_(pond).m_76170_(), "the source is taken up");
        assertEquals(SpiritualVessel.ONE_BUCKET, SpiritualVesselItem.contents(held).getAmount());
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(SpiritualVesselItem.contents(held).getFluid()));
        assertTrue(held.m_41720_().m_142522_(held), "the bar shows what it holds");
        // The tooltip reports one bucket held out of four.
        assertTrue(SpiritObsidianTest.tooltip(held).contains(Game.text("item.teldavo_realm_expansion.vessel.holds", 1, 4)));

        BlockPos dry = Game.freshSpot();
        PondKit.floor(level, dry, 1, Blocks.f_50652_);
        // Moved to a dry floor, the same use pours instead of scoops.
        stand(dry, 0.0F, 90.0F);
        PondKit.use(player);
        // The poured block carries the low grade the vessel held.
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(level.m_8055_(dry)));
        assertTrue(SpiritualVesselItem.contents(held).isEmpty());
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void aVesselTakesNoLavaAndNoWaterOfAnotherGradeThanItHolds() {
        ServerLevel level = level();
        BlockPos pit = Game.freshSpot();
        PondKit.floor(level, pit, 1, Blocks.f_50652_);
        // A lava source replaces the floor cell, to be targeted from above.
        level.m_7731_(pit, Blocks.f_49991_.m_49966_(), 2);
        ServerPlayer player = stand(pit.m_7494_(), 0.0F, 90.0F);
        ItemStack held = vessel();
        hold(player, held);
        PondKit.use(player);
        assertTrue(SpiritualVesselItem.contents(held).isEmpty());
        assertTrue(level.m_6425_(pit).m_76170_(), "the lava is left where it is");

        BlockPos low = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.LOW);
        stand(low.m_7494_(), 0.0F, 90.0F);
        // The first scoop fills the vessel with low water.
        PondKit.use(player);
        BlockPos mid = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.MID);
        stand(mid.m_7494_(), 0.0F, 90.0F);
        // Facing a mid source while holding low water, the use pours instead of scooping.
        PondKit.use(player);
        // low and mid water are never carried together: the vessel pours its own bucket over the mid source instead
        assertTrue(SpiritualVesselItem.contents(held).isEmpty());
        // The low water poured over the mid source leaves that spot low grade.
        assertEquals(WaterGrade.LOW, SpiritualWater.tierOf(level.m_8055_(mid)));
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void aVesselDrainsAWaterloggedBlockAndLeavesTheBlockStanding() {
        ServerLevel level = level();
        BlockPos at = Game.freshSpot();
        PondKit.floor(level, at, 1, Blocks.f_50652_);
        level.m_7731_(at, Blocks.f_50567_.m_49966_(), 2);
        ServerPlayer player = stand(at.m_7494_(), 0.0F, 90.0F);
        ItemStack held = vessel();
        hold(player, held);
        PondKit.use(player);
        assertEquals(SpiritualVessel.ONE_BUCKET, SpiritualVesselItem.contents(held).getAmount());
        // The pickle's state equals its default with the waterlogged property off.
        assertEquals(Blocks.f_50567_.m_49966_().m_61124_(SeaPickleBlock.f_56075_, false), level.m_8055_(at), "the pickle stays, dry");
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void carriedPlainWaterRipensTheVesselSteepsUpToItsWaterAndGrowsWithTime() {
        ServerLevel level = level();
        BlockPos pool = Game.freshSpot();
        PondKit.floor(level, pool, 1, Blocks.f_50652_);
        // A plain water source is placed in the floor.
        level.m_7731_(pool, Blocks.f_49990_.m_49966_(), 2);
        ServerPlayer player = stand(pool.m_7918_(0, 1, 0), 0.0F, 90.0F);
        ItemStack held = vessel();
        hold(player, held);
        PondKit.use(player);
        // What was scooped is the plain fluid, not a graded one.
        assertTrue(SpiritualVesselItem.contents(held).getFluid().m_6212_(Fluids.f_76193_));
        // as if carried two days: the plain water turns spiritual
        long now = level.m_46467_();
        // Setting the water time back by the ripening span makes the next check treat the water as
        // ripe.
        held.m_41783_().m_128356_(SpiritualVessel.TAG_WATER_SINCE, now - SpiritualVessel.WATER_RIPENS_AFTER);
        // Twenty ticks give the carried-item check time to run.
        Game.host().tick(20);
        assertEquals(WaterGrade.INFERIOR, SpiritualWater.tierOf(SpiritualVesselItem.contents(held).getFluid()));
        // a day steeping in its spiritual water raises the vessel to that tier, four times the room
        assertTrue(held.m_41783_().m_128441_(SpiritualVessel.TAG_TIER_SINCE));
        held.m_41783_().m_128356_(SpiritualVessel.TAG_TIER_SINCE, level.m_46467_() - SpiritualVessel.DAY);
        Game.host().tick(20);
        assertEquals(WaterGrade.INFERIOR, SpiritualVessel.grade(held));
        // The tier raise gives four times the base room: 4 × 4 = 16 buckets.
        assertEquals(16 * SpiritualVessel.ONE_BUCKET, SpiritualVessel.capacity(held));
        // carried long enough, it doubles
        held.m_41783_().m_128356_(SpiritualVessel.TAG_HELD_SINCE, level.m_46467_() - SpiritualVessel.GROWTH_INTERVAL);
        Game.host().tick(20);
        assertEquals(1, SpiritualVessel.doublings(held));
        // One doubling takes 16 to 32 buckets.
        assertEquals(32 * SpiritualVessel.ONE_BUCKET, SpiritualVessel.capacity(held));
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void aVesselRaisedToTheSkyFliesAtItsGradesPaceOutrunsTheMoveCheckAndLandsWhenCrouched() {
        BlockPos at = Game.freshSpot();
        PondKit.floor(PondKit.level(), at, 2, Blocks.f_50652_);
        ServerPlayer player = stand(at, 0.0F, -45.0F);
        CultivationData data = PondKit.cultivation();
        ItemStack held = vessel();
        // The vessel is raised straight to the immortal grade before it is held.
        SpiritualVessel.raiseTo(held, WaterGrade.IMMORTAL);
        hold(player, held);
        // Creative mode is set only for this test and switched back to survival in the finally
        // block.
        player.m_143403_(GameType.CREATIVE);
        try {
            int mark = PondKit.mark();
            // Using the raised vessel while looking up starts flight instead of scooping.
            PondKit.use(player);
            assertTrue(data.isSwordFlightActive());
            assertSame(held.m_41720_(), data.getSwordFlightStack().m_41720_());
            assertTrue(player.m_21205_().m_41619_(), "the vessel leaves the hand to be ridden");
            assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.vessel.takes_flight")));
            Game.host().tick(1);
            // Top speed comes from the grade's ordinal and the configured flight top speed, and is
            // converted into the expected flying speed.
            double top = SteepedFlight.Rules.topSpeed(WaterGrade.IMMORTAL.ordinal(), WaterNumbers.flightTopSpeed);
            assertEquals(SteepedFlight.Rules.flyingSpeedFor(top), player.m_150110_().m_35942_(), 1e-6);

            // a move of forty blocks in one step: too quick for a walker, not for this rider
            player.f_8906_.handleMovePlayer(new ServerboundMovePlayerPacket(player.m_20185_() + 40.0, player.m_20186_(),
                    player.m_20189_(), 0.0F, 0.0F, false));
            // The player starts centred at x + 0.5, so a move of 40 accepted in full ends at x +
            // 40.5.
            assertEquals(at.m_123341_() + 40.5, player.m_20185_(), 1e-6);
            // The player is put back at the start before the landing check.
            stand(at, 0.0F, 0.0F);

            mark = PondKit.mark();
            // Crouching for one tick more than STEP_OFF_TICKS ends the flight.
            player.m_20260_(true);
            Game.host().tick(SteepedFlight.Rules.STEP_OFF_TICKS + 1);
            assertFalse(data.isSwordFlightActive());
            assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.vessel.landed")));
            Game.host().tick(1);
            // After landing, the flying speed returns to the game default.
            assertEquals(SteepedFlight.Rules.GAME_FLYING_SPEED, player.m_150110_().m_35942_(), 1e-6);
        } finally {
            // Crouch, mode, flight and inventory are restored even when an assertion fails, so the
            // shared player starts the next test clean.
            player.m_20260_(false);
            player.m_143403_(GameType.SURVIVAL);
            if (data.isSwordFlightActive()) data.stopSwordFlight();
            player.m_150109_().m_6211_();
        }
    }
}
