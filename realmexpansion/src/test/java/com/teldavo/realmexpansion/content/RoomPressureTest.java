package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

/**
 * In a room of an airless world filled with oxygen past the pressurized share, a player walks at a steadier pace
 * (space switched on; a vent fills the room with a gas mod's oxygen, which the test data stands in with lava).
 */
class RoomPressureTest {

    @Test
    void aPressurizedRoomPacesThePlayer() {
        PlayerActs.inSpace(() -> {
            ServerLevel level = PlayerActs.airless("sporemoor");
            BlockPos centre = Game.freshSpot().m_6630_(40);
            PlayerActs.box(level, centre, 2);
            BlockPos vent = centre.m_7918_(2, 0, 0);
            level.m_7731_(vent, GasValves.VENT_BLOCK.get().m_49966_().m_61124_(GasValves.SETTING, 7), 3);
            GasValves.VentEntity tank = (GasValves.VentEntity) level.m_7702_(vent);
            tank.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.WEST).resolve().orElseThrow()
                    .fill(new FluidStack(Fluids.f_76195_, 10_000), IFluidHandler.FluidAction.EXECUTE);
            ServerPlayer player = Game.player();
            player.m_20256_(Vec3.f_82478_);
            player.m_8999_(level, centre.m_123341_() + 0.5, centre.m_123342_() - 1, centre.m_123343_() + 0.5, 0.0F, 0.0F);
            try {
                for (int i = 0; i < 600 && !RoomPressure.paced(player); i++) Game.host().tick(1);
                assertTrue(RoomPressure.paced(player), "paced in the pressurized room; the vent holds " + tank.held());
            } finally {
                PlayerActs.playerAt(Game.freshSpot());
            }
            Game.host().tick(21);
            assertTrue(!RoomPressure.paced(player), "out of the room the pace is his own again");
        });
    }
}
