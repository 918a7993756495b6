/*
 * Registers an operator command that builds a demonstration room next to the caller. The floor
 * pass, the shell pass and the gas-valve pass run in that order, each later pass overwriting
 * blocks set by an earlier one. The total count of placements is reported back to the command
 * source.
 */
package com.teldavo.realmexpansion.content;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Show an admin the gas-valve blocks in a room, in one glance.
 *
 * <p>{@code /realmspotlight} (permission level 2) lays a small test chamber
 * ten blocks off the player on x and z: a floor with a lamp every third
 * block, a hollow shell, and the vent, valve and filter blocks set in its
 * near wall.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion")
public final class RealmSpotlight {

    private RealmSpotlight() {}

    /** Offset of the chamber from the player, on x and z. */
    static final int GAP = 10;
    /** Interior size of the chamber. */
    static final int WIDE = 7;
    static final int HIGH = 4;
    static final int DEEP = 7;

    @SubscribeEvent
    public static void onRealmSpotlightCommand(RegisterCommandsEvent event) {
        // Only sources with permission level 2 see or run the command; it always returns 1 on
        // completion.
        event.getDispatcher().register(Commands.m_82127_("realmspotlight")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> lay(ctx.getSource())));
    }

    private static int lay(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ServerLevel level = player.m_284548_();
        BlockPos origin = player.m_20183_();

        // The floor sits one block below the player's position, and the room's corner starts GAP
        // blocks away in positive x and z.
        int x0 = origin.m_123341_() + GAP, y0 = origin.m_123342_() - 1, z0 = origin.m_123343_() + GAP;
        // The far corners lie one past the interior on each side: x0 to x0 + 8 holds 7 interior
        // columns between two walls, and y0 + 5 is the ceiling above 4 interior rows.
        int x1 = x0 + WIDE + 1, y1 = y0 + HIGH + 1, z1 = z0 + DEEP + 1;

        int painted = 0;
        // Floor, with a lamp every third block.
        for (int x = x0 - 2; x <= x1 + 2; x++) {
            for (int z = z0 - 4; z <= z1 + 2; z++) {
                // Lamps fall where both offsets from the corner leave remainder 1 mod 3, for
                // example x0 + 1, x0 + 4 and x0 + 7. floorMod keeps the pattern even on the apron
                // cells before x0 and z0, so x0 - 2 is also a lamp column.
                boolean lamp = Math.floorMod(x - x0, 3) == 1 && Math.floorMod(z - z0, 3) == 1;
                level.m_7731_(new BlockPos(x, y0, z),
                        lamp ? Blocks.f_50386_.m_49966_() : Blocks.f_152555_.m_49966_(), 3);
                // painted counts every placement attempt, not only those that succeed: the floor
                // alone is 13 by 15 = 195 cells.
                painted++;
            }
        }
        // Shell: walls and ceiling, air inside.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0 + 1; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    // The floor row is not tested here because the first pass already laid it;
                    // this pass covers 9 × 5 × 9 = 405 cells and clears the interior to air.
                    boolean shell = x == x0 || x == x1 || y == y1 || z == z0 || z == z1;
                    level.m_7731_(new BlockPos(x, y, z),
                            shell ? Blocks.f_50058_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
                    painted++;
                }
            }
        }
        // The three gas-valve blocks, set in the near wall around its middle.
        int gx = x0 + 4;
        BlockState[] group = {
                GasValves.VENT_BLOCK.get().m_49966_(),
                GasValves.VALVE_BLOCK.get().m_49966_(),
                GasValves.FILTER_BLOCK.get().m_49966_()
        };
        for (int i = 0; i < group.length; i++) {
            // Vent, valve and filter go at x0 + 2, x0 + 4 and x0 + 6, two above the floor in the
            // z0 wall, replacing shell blocks; the reported total is then 195 + 405 + 3 = 603.
            level.m_7731_(new BlockPos(gx + (i - 1) * 2, y0 + 2, z0), group[i], 3);
            painted++;
        }

        int done = painted;
        source.m_288197_(() -> Component.m_237110_(
                "message.teldavo_realm_expansion.spotlight.done", done), true);
        return 1;
    }
}
