package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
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

    /** From its foot he fells a tree taller than his reach log by log to its top, as the settings say. */
    @Test
    void aCultivatorFellsATallTreeWholeFromItsFoot() throws Exception {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        SteepingKit.fill(level, spot.m_7918_(-6, -1, -6), spot.m_7918_(6, -1, 6), Blocks.f_50752_.m_49966_());
        BlockPos foot = spot.m_7918_(2, 0, 0);
        tree(level, foot, 7);
        WanderingCultivatorEntity npc = PlayerActs.cultivator(level, spot);
        npc.m_35311_().m_19173_(new ItemStack(NpcCraft.item("iron_axe")));
        level.m_7967_(npc);
        // His own round of chores is stilled; each beat he goes after wood alone.
        try (AutoCloseable onlyWood = PlayerActs.setting("gatherAndCraft", false)) {
            for (int beat = 0; beat < 40 && !level.m_8055_(foot.m_6630_(6)).m_60795_(); beat++) {
                NpcCraft.gather(npc, level, npc.m_35311_(), npc.getPersistentData(), NpcCraft.Rules.Need.WOOD,
                        level.m_46467_());
                Game.host().tick(20);
            }
            for (int y = 0; y < 7; y++) assertTrue(level.m_8055_(foot.m_6630_(y)).m_60795_(), "log " + y + " felled");
        } finally {
            npc.m_146870_();
        }
    }
}
