/*
 * Checks that wheat seeds steeped in an inferior spiritual water pond come back as the cultivation
 * mod's herb seeds. With the seeds setting turned off, the same steep leaves them as wheat seeds.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Wheat seeds steeped in spiritual water become herb seeds, while the setting allows. */
class SpiritSeedsTest {

    @Test
    void wheatSeedsSteepIntoHerbSeedsUnlessTheSettingIsOff() throws Exception {
        ServerLevel level = level();
        Item wheat = ForgeRegistries.ITEMS.getValue(new ResourceLocation("wheat_seeds"));
        // The same pond is used for both steeps, so only the setting differs between them.
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.INFERIOR);
        stand(pond.m_7918_(0, 0, 3), 0.0F, 0.0F);
        ItemEntity seeds = SpiritualWaterTest.steep(level, pond, new ItemStack(wheat));
        assertSame(ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_cultivation", "herb_seeds")),
                seeds.m_32055_().m_41720_());
        // Each steeped item entity is removed before the next step so it cannot be mistaken for
        // the next result.
        seeds.m_146870_();
        // try-with-resources closes the handle returned by PondKit.setting when the block ends,
        // also when an assertion inside fails.
        try (AutoCloseable off = PondKit.setting(RealmExpansionConfig.WATER_SEEDS_TO_HERB_SEEDS, false)) {
            ItemEntity kept = SpiritualWaterTest.steep(level, pond, new ItemStack(wheat));
            assertSame(wheat, kept.m_32055_().m_41720_());
            kept.m_146870_();
        }
    }
}
