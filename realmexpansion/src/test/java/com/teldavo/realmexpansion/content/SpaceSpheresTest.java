/*
 * Checks which sphere packet a player receives with space awake. Standing in the xiao_system
 * world, the player is told its spheres, flagged as space, and these match the universe's list in
 * count and first name. Sent back to the home world, the player is told the same count of spheres
 * with the space flag off. In both checks the test reads back the last packet heard for a given
 * world id.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Players are told the spheres of the space they stand in, or of the space their sky leads into. */
class SpaceSpheresTest {
    private static final String SPACE = "teldavo_realm_expansion:xiao_system";

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void aPlayerEnteringSpaceIsToldItsSpheresAndBelowItTheSpaceAbove() throws Exception {
        ServerLevel home = SteepingKit.level();
        BlockPos at = SteepingKit.ground(home, Blocks.f_50652_);
        // The player starts in the home world, at a spot the test returns them to afterwards.
        SteepingKit.stand(home, at, ItemStack.f_41583_);
        SteepingKit.spaceAwake(() -> {
            ServerLevel space = SteepingKit.level(SPACE);
            try {
                // The player passes through the sky realm before entering space. The packet is
                // then read after the move into space itself.
                SteepingKit.stand(SteepingKit.level("teldavo_realm_expansion:sky_realm"), new BlockPos(0, 200, 0), ItemStack.f_41583_);
                SteepingKit.stand(space, new BlockPos(0, 100, 0), ItemStack.f_41583_);
                // Null here would mean no sphere packet was sent for the space world.
                SpaceSpheresPacket told = SpaceSpheresPacket.heard(SPACE);
                assertNotNull(told);
                assertTrue(told.space());
                assertEquals(Universe.spheresIn(SPACE).size(), told.spheres().size());
                // Comparing the first name checks the order of the list as well as its length.
                assertEquals(Universe.spheresIn(SPACE).get(0).name(), told.spheres().get(0).name());
            } finally {
                // Returning home inside a finally block keeps the player out of space for the
                // later assertions and for other tests, even when one above fails.
                SteepingKit.stand(home, at, ItemStack.f_41583_);
            }
            SpaceSpheresPacket below = SpaceSpheresPacket.heard("minecraft:overworld");
            assertNotNull(below, "back on the ground the player is told the space above");
            assertFalse(below.space());
            assertEquals(Universe.spheresIn(SPACE).size(), below.spheres().size());
        });
    }
}
