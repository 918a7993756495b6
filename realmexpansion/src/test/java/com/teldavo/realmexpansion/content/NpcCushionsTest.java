/*
 * Tests cultivators and their meditation cushions, with the cushion block and its item built here
 * rather than looked up. The first test floors the area with bedrock, lays a mid-grade pool, and
 * starts a golden-core cultivator eight blocks off with a cushion in his inventory. It ticks until
 * he meditates, then looks for the cushion where he sits. The second test places two cushion
 * blocks and writes his persistent data so that one is his own and the other one left behind. It
 * then expects both to be gone after twenty ticks.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.block.CushionBlock;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

/** A cultivator carrying a meditation cushion sets it down by a spring and sits on it to cultivate. */
class NpcCushionsTest {
    /** The cultivation mod's cushion, as a block and the item that places it. */
    private static final CushionBlock CUSHION = new CushionBlock(BlockBehaviour.Properties.m_284310_());
    /**
     * The item places `CUSHION`; in his inventory it is the cushion he carries.
     */
    private static final Item CUSHION_ITEM = new BlockItem(CUSHION, new Item.Properties());

    @Test
    void aCultivatorSitsOnHisCushionBesideASpring() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        for (int dx = -20; dx <= 20; dx++) {
            // The floor runs from -20 to 20 on both axes, 41 by 41 blocks, one block below the
            // pond spot.
            for (int dz = -20; dz <= 20; dz++) level.m_7731_(pond.m_7918_(dx, -1, dz), Blocks.f_50752_.m_49966_(), 2);
        }
        PlayerActs.pool(level, pond, WaterGrade.MID, 2);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, pond.m_7918_(8, 0, 0));
        npc.applySectCultivationSnapshot(Realm.GOLDEN_CORE, SubStage.EARLY, 0);
        npc.m_35311_().m_19173_(new ItemStack(CUSHION_ITEM));
        level.m_7967_(npc);
        PlayerActs.playerAt(Game.freshSpot());
        try {
            // Ticks one at a time, for at most 1200 ticks, and stops on the first tick he is
            // meditating.
            for (int i = 0; i < 1200 && !npc.isMeditatingOnCushion(); i++) Game.host().tick(1);
            assertTrue(npc.isMeditatingOnCushion(), "he sits on his cushion");
            // Either his own block or the one below him counts, so the check holds whichever of
            // the two the cushion was set in.
            assertTrue(level.m_8055_(npc.m_20183_()).m_60734_() instanceof CushionBlock
                    || level.m_8055_(npc.m_20183_().m_7495_()).m_60734_() instanceof CushionBlock, "set down where he sits");
        } finally {
            // He is dismounted before he is discarded.
            npc.m_8127_();
            npc.m_146870_();
        }
    }

    /** A cushion he had to leave is picked up once its place loads; the one he set down since is not forgotten. */
    @Test
    void aCultivatorStillTakesUpHisCushionAfterFetchingALeftOne() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        BlockPos own = spot.m_7918_(1, 0, 0), left = spot.m_7918_(-4, 0, 0);
        level.m_7731_(own, CUSHION.m_49966_(), 3);
        level.m_7731_(left, CUSHION.m_49966_(), 3);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, spot);
        // His own cushion is stored as one packed position; the left one goes in a long array
        // under `LEFT_KEY`, holding a single entry.
        npc.getPersistentData().m_128356_("teldavo_realm_expansion.cushion", own.m_121878_());
        npc.getPersistentData().m_128388_(NpcCushions.LEFT_KEY, new long[] {left.m_121878_()});
        level.m_7967_(npc);
        try {
            Game.host().tick(20);
            assertFalse(level.m_8055_(left).m_60734_() instanceof CushionBlock, "the left one fetched");
            assertFalse(level.m_8055_(own).m_60734_() instanceof CushionBlock, "his own one taken up");
        } finally {
            npc.m_146870_();
        }
    }
}
