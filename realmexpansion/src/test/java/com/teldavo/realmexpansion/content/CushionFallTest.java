/*
 * Checks that a meditation cushion falls when the block under it is broken, unless the
 * cushionsFall setting is off. It also checks that a wandering cultivator whose note holds the
 * cushion's position has that note moved to where the cushion lands. The column has a solid block
 * under the floor, two empty cells, a support block and the cushion three above the floor.
 * breakUnder replaces the support with air, posts Forge's neighbour event by hand and ticks once.
 * The test breaks the support first with falling off, then puts it back and breaks it with falling
 * on.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.cultivation.block.CushionBlock;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** A meditation cushion whose support is taken away falls like sand, and the cultivator who owns it follows it in his notes. */
class CushionFallTest {
    /** The cultivation mod's cushion. */
    private static final CushionBlock CUSHION = new CushionBlock(BlockBehaviour.Properties.m_284310_());
    /**
     * Key in the NPC's persistent data that holds the cushion's position as a packed long.
     */
    private static final String NOTE = "teldavo_realm_expansion.cushion";

    /** The block under the cushion is broken: the game tells its neighbours (Forge's event), and the tick ends. */
    private static void breakUnder(ServerLevel level, BlockPos cushion) {
        BlockPos under = cushion.m_7495_();
        // Flag 3 on setting the air both notifies neighbours and sends the change out; the Forge
        // event on the next line is still posted by hand.
        level.m_7731_(under, Blocks.f_50016_.m_49966_(), 3);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(level, under, level.m_8055_(under),
                EnumSet.allOf(Direction.class)));
        // One tick lets a falling cushion settle before the caller looks at the blocks.
        Game.host().tick(1);
    }

    @Test
    void aCushionLeftWithoutSupportFallsAndItsOwnerNotesWhereItLies() throws Exception {
        Game.host();
        ServerLevel level = Game.overworld();
        BlockPos floor = Game.freshSpot();
        // The solid block sits just below floor, so a falling cushion comes to rest at floor
        // itself, three blocks under where it started.
        level.m_7731_(floor.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        BlockPos cushion = floor.m_6630_(3);
        level.m_7731_(cushion.m_7495_(), Blocks.f_50652_.m_49966_(), 3);
        BlockState state = CUSHION.m_49966_();
        level.m_7731_(cushion, state, 3);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, floor.m_7918_(4, 0, 0));
        // The note starts at the cushion's place; after the fall it must hold floor's packed
        // position instead.
        npc.getPersistentData().m_128356_(NOTE, cushion.m_121878_());
        level.m_7967_(npc);
        try {
            // The setting is off only inside this block; closing it restores the setting before
            // the second break.
            try (AutoCloseable off = PlayerActs.setting("cushionsFall", false)) {
                breakUnder(level, cushion);
                assertSame(CUSHION, level.m_8055_(cushion).m_60734_(), "with falling turned off it stays");
            }
            // The support is put back because the first break left air under the cushion.
            level.m_7731_(cushion.m_7495_(), Blocks.f_50652_.m_49966_(), 3);
            breakUnder(level, cushion);
            assertSame(Blocks.f_50016_, level.m_8055_(cushion).m_60734_());
            assertSame(CUSHION, level.m_8055_(floor).m_60734_(), "it lies on the floor");
            assertEquals(floor.m_121878_(), npc.getPersistentData().m_128454_(NOTE));
        } finally {
            npc.m_146870_();
        }
    }
}
