/*
 * Places the gas vent, relief valve and gas filter and works them by hand, through their fluid
 * tanks, and inside a sealed room. Plain clicks set the vent to 3, the valve to 4 and the filter
 * gas to 1, with one line each naming 150, 200 and carbon monoxide. Sneaking clicks step down and
 * wrap, and a full hand leaves the valve alone. The tank test checks what the vent accepts, holds
 * and reports, and that the filter refuses fills but gives out what it keeps. In an airless world,
 * a filled vent in a box must lose gas within 200 ticks.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gas vent, relief valve and gas filter: set by hand, reporting in the action bar; the vent's tank
 * takes gas only (the test data tags lava as {@code forge:oxygen}, standing in for a gas mod's fluid),
 * the filter's tank can only be drained; in a sealed room of an airless world the vent gives its gas to the room.
 */
class GasValvesTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void clicksStepTheSetPointsAndTheFilterGas() {
        ServerLevel level = Game.overworld();
        BlockPos vent = Game.freshSpot();
        BlockPos valve = vent.m_7918_(2, 0, 0);
        BlockPos filter = vent.m_7918_(4, 0, 0);
        level.m_7731_(vent, GasValves.VENT_BLOCK.get().m_49966_(), 3);
        level.m_7731_(valve, GasValves.VALVE_BLOCK.get().m_49966_(), 3);
        level.m_7731_(filter, GasValves.FILTER_BLOCK.get().m_49966_(), 3);
        // The player stands two blocks along z from the vent, within reach of all three blocks.
        ServerPlayer player = PlayerActs.playerAt(vent.m_7918_(0, 0, 2));

        // The count taken here makes toldSince return only the three lines from these clicks, in
        // order.
        int before = player.receivedMessages().size();
        PlayerActs.useOn(player, vent, Direction.UP);
        // After one plain click each, the vent reads 3, the valve 4 and the filter gas 1. The
        // expected list pairs these with 150, 200 and the carbon monoxide name.
        assertEquals(3, level.m_8055_(vent).m_61143_(GasValves.SETTING));
        PlayerActs.useOn(player, valve, Direction.UP);
        assertEquals(4, level.m_8055_(valve).m_61143_(GasValves.SETTING));
        PlayerActs.useOn(player, filter, Direction.UP);
        assertEquals(1, level.m_8055_(filter).m_61143_(GasValves.GAS));
        List<String> told = PlayerActs.toldSince(player, before);
        assertEquals(List.of(Game.text("message.teldavo_realm_expansion.gas_vent.set", 150),
                Game.text("message.teldavo_realm_expansion.relief_valve.set", 200),
                Game.text("message.teldavo_realm_expansion.gas_filter.set", Game.text("message.teldavo_realm_expansion.gas.carbon_monoxide"))), told);

        // Sneaking clicks step backward. From 3 the vent goes to 2, then 1, then 0, and the fourth
        // step wraps to 7; the message shows that 0 is 20 kPa and 7 is 1000.
        player.m_20260_(true);
        for (int i = 0; i < 4; i++) PlayerActs.useOn(player, vent, Direction.UP);
        assertEquals(7, level.m_8055_(vent).m_61143_(GasValves.SETTING), "stepping down from 20 kPa wraps to 1000");
        // From gas 1, two sneaking clicks give 0 and then wrap to 20, so 0 is the first gas and 20
        // the last.
        PlayerActs.useOn(player, filter, Direction.UP);
        PlayerActs.useOn(player, filter, Direction.UP);
        assertEquals(20, level.m_8055_(filter).m_61143_(GasValves.GAS), "stepping back from the first gas wraps to the last");

        player.m_20260_(false);
        // With an item in the main hand and no sneaking, set must return PASS and the valve must
        // keep setting 4.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42416_));
        assertEquals(InteractionResult.PASS, GasValves.set(level.m_8055_(valve), level, valve, player,
                InteractionHand.MAIN_HAND, GasValves.VALVE), "a full hand does not turn the valve");
        assertEquals(4, level.m_8055_(valve).m_61143_(GasValves.SETTING));
    }

    @Test
    void theVentTankTakesOnlyGasAndTheFilterTankOnlyGivesOut() {
        ServerLevel level = Game.overworld();
        BlockPos vent = Game.freshSpot();
        BlockPos filter = vent.m_7918_(2, 0, 0);
        level.m_7731_(vent, GasValves.VENT_BLOCK.get().m_49966_(), 3);
        level.m_7731_(filter, GasValves.FILTER_BLOCK.get().m_49966_(), 3);
        GasValves.VentEntity ventTank = (GasValves.VentEntity) level.m_7702_(vent);
        // The vent's tank is reached through the north side of its fluid capability.
        // resolve().orElseThrow() fails the test if no handler is offered.
        IFluidHandler pipe = ventTank.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.NORTH).resolve().orElseThrow();

        // Water fills nothing. The lava tagged as oxygen fills only 10,000 of the 12,000 offered,
        // so 10,000 is all this tank takes.
        assertEquals(0, pipe.fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE), "water is no gas");
        assertEquals(10_000, pipe.fill(new FluidStack(Fluids.f_76195_, 12_000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals("oxygen", ventTank.gas());
        // Taking 1.5 returns 1.5 and lowers the held amount from 10,000 to 8,500, so one unit
        // taken is 1,000 held.
        assertEquals(1.5, ventTank.take(1.5));
        assertEquals(8_500, ventTank.held());

        ServerPlayer player = PlayerActs.playerAt(vent.m_7918_(0, 0, 2));
        int before = player.receivedMessages().size();
        // With gas in the tank, the click's line is the holding message, carrying 150 as in the
        // first test, the 8,500 held, and the oxygen name.
        PlayerActs.useOn(player, vent, Direction.UP);
        assertEquals(List.of(Game.text("message.teldavo_realm_expansion.gas_vent.holding", 150, 8500, Game.text("message.teldavo_realm_expansion.gas.oxygen"))),
                PlayerActs.toldSince(player, before));

        GasValves.FilterEntity kept = (GasValves.FilterEntity) level.m_7702_(filter);
        IFluidHandler out = kept.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.UP).resolve().orElseThrow();
        // The filter's tank refuses a fill of the same tagged lava, even though oxygen is a gas it
        // can keep.
        assertEquals(0, out.fill(new FluidStack(Fluids.f_76195_, 1000), IFluidHandler.FluidAction.EXECUTE));
        // Keeping 2.5 oxygen stores 2,500. Draining 1,000 leaves 1,500, matching the
        // 1,000-per-unit scale seen at the vent.
        assertEquals(2.5, kept.keep(GasValves.fluidOf("oxygen"), 2.5));
        assertEquals(1000, out.drain(1000, IFluidHandler.FluidAction.EXECUTE).getAmount());
        assertEquals(1500, kept.held());
        // fluidOf returns null for phosgene, and keeping with a null fluid keeps nothing.
        assertTrue(GasValves.fluidOf("phosgene") == null && kept.keep(null, 1) == 0, "a gas no fluid stands for is not kept");
    }

    @Test
    void aVentFeedsTheRoomItsGasUpToItsSetPoint() {
        ServerLevel level = PlayerActs.airless("sporemoor");
        BlockPos centre = Game.freshSpot().m_6630_(40);
        PlayerActs.box(level, centre, 3);
        // The vent sits three blocks along x from the centre, the same distance passed to box.
        BlockPos vent = centre.m_7918_(3, 0, 0);
        level.m_7731_(vent, GasValves.VENT_BLOCK.get().m_49966_(), 3);
        GasValves.VentEntity tank = (GasValves.VentEntity) level.m_7702_(vent);
        // The tank is filled from its west side, the side facing the centre, with 5,000 of the
        // tagged lava.
        tank.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.WEST).resolve().orElseThrow()
                .fill(new FluidStack(Fluids.f_76195_, 5000), IFluidHandler.FluidAction.EXECUTE);
        ServerPlayer player = Game.player();
        player.m_20256_(Vec3.f_82478_);
        // The player is stopped and moved inside the box, one block below its centre, while the
        // 200 ticks run.
        player.m_8999_(level, centre.m_123341_() + 0.5, centre.m_123342_() - 1, centre.m_123343_() + 0.5, 0.0F, 0.0F);
        try {
            Game.host().tick(200);
            // Any drop below the 5,000 put in counts as gas given to the room; the message shows
            // the amount left.
            assertTrue(tank.held() < 5000, "the vent gave gas into the airless room: " + tank.held());
        } finally {
            // The player is moved to a fresh spot in finally so later tests do not start him
            // inside the airless box.
            PlayerActs.playerAt(Game.freshSpot());
        }
    }
}
