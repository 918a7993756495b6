package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A cultivator without a sect fells trees for the wood his tools need. */
class NpcCraftTest {
    private static Block block(String path) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", path));
    }

    /** An oak of the given height whose crown of wild leaves sits round its top log. */
    private static void tree(ServerLevel level, BlockPos foot, int height) {
        for (int y = 0; y < height; y++) level.m_7731_(foot.m_6630_(y), block("oak_log").m_49966_(), 3);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos leaf = foot.m_7918_(dx, height, dz);
                level.m_7731_(leaf, block("oak_leaves").m_49966_().m_61124_(LeavesBlock.f_54418_, 1), 3);
            }
        }
    }

    /** Once the tall tree's trunk runs out of his reach, he goes on to the next tree instead of waiting under it. */
    @Test
    void aCultivatorGoesOnToTheNextTreeOnceTheTrunkRunsOutOfHisReach() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        for (int dx = -6; dx <= 10; dx++) {
            for (int dz = -6; dz <= 6; dz++) level.m_7731_(spot.m_7918_(dx, -1, dz), Blocks.f_50752_.m_49966_(), 2);
        }
        tree(level, spot.m_7918_(2, 0, 0), 7);
        // Within reach of where he stands to fell the first, but further than its trunk above him.
        BlockPos next = spot.m_7918_(5, 0, 0);
        tree(level, next, 3);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, spot);
        npc.m_35311_().m_19173_(new ItemStack(NpcCraft.item("iron_axe")));
        level.m_7967_(npc);
        // His own round of chores is stilled; each beat he goes after wood alone.
        RealmExpansionConfig.NPC_GATHER_AND_CRAFT.set(false);
        try {
            for (int beat = 0; beat < 40 && level.m_8055_(next).m_60734_() == block("oak_log"); beat++) {
                NpcCraft.gather(npc, level, npc.m_35311_(), npc.getPersistentData(), NpcCraft.Rules.Need.WOOD,
                        level.m_46467_());
                Game.host().tick(20);
            }
            assertTrue(level.m_8055_(spot.m_7918_(2, 3, 0)).m_60795_(), "the tall tree felled as high as he reaches");
            assertTrue(level.m_8055_(next).m_60795_(), "then the next tree's foot cut");
        } finally {
            RealmExpansionConfig.NPC_GATHER_AND_CRAFT.set(true);
            npc.m_146870_();
        }
    }
}
