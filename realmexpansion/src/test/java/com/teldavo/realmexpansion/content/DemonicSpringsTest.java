/*
 * Checks the demonic spring feature. It must be registered under demonic_spring, and placing it by
 * hand with a config read from JSON must sink a mid-grade pool into a stone slab walled in
 * hardened spirit obsidian. At a second spot, with the natural-springs setting turned off,
 * placement must return false and leave the stone untouched.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The demonic spring feature, as far as it runs here: no world is generated and no placed feature ships, so it is
 * placed by hand with a configuration read through its codec.
 */
class DemonicSpringsTest {

    @Test
    void aDemonicSpringIsSunkIntoTheGroundWalledInHardenedSpiritObsidianUnlessTheConfigForbidsIt() throws Exception {
        ServerLevel level = level();
        // The feature returned by the Forge registry must be the same instance the mod's holder
        // gives.
        assertSame(DemonicSprings.SPRING.get(), ForgeRegistries.FEATURES.getValue(new ResourceLocation("teldavo_realm_expansion", "demonic_spring")));
        // Setting both min_grade and max_grade to 2 fixes the grade, which the test expects to
        // read back as WaterGrade.MID.
        DemonicSprings.Config config = DemonicSprings.Config.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"min_grade\": 2, \"max_grade\": 2}")).result().orElseThrow();
        BlockPos at = Game.freshSpot();
        // A stone slab 13 wide, from six below the origin to one below it, gives the spring ground
        // to sink into.
        PondKit.fill(level, at.m_7918_(-6, -6, -6), at.m_7918_(6, -1, 6), Blocks.f_50652_.m_49966_());
        // The fixed seed 3 makes the feature's random choices repeat from run to run.
        assertTrue(DemonicSprings.SPRING.get().m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(3L), at, config)));
        BlockPos surface = at.m_7495_();
        assertEquals(WaterGrade.MID, DemonicLiquid.gradeOf(level.m_8055_(surface)));
        int walls = 0;
        // Counts obsidian in a 7 by 4 by 7 box from three below the surface up to it; a single
        // block is enough to pass.
        for (BlockPos p : BlockPos.m_121940_(surface.m_7918_(-3, -3, -3), surface.m_7918_(3, 0, 3))) {
            if (level.m_8055_(p).m_60713_(HardenedSpiritObsidian.BLOCK.get())) walls++;
        }
        assertTrue(walls > 0, "walled in hardened spirit obsidian");

        BlockPos other = Game.freshSpot();
        PondKit.fill(level, other.m_7918_(-6, -6, -6), other.m_7918_(6, -1, 6), Blocks.f_50652_.m_49966_());
        // The setting is turned off only inside this try and is restored when it closes.
        try (AutoCloseable off = PondKit.setting(com.teldavo.realmexpansion.config.RealmExpansionConfig.DEMONIC_NATURAL_SPRINGS, false)) {
            assertFalse(DemonicSprings.SPRING.get().m_142674_(new FeaturePlaceContext<>(level, null, RandomSource.m_216335_(3L), other, config)));
        }
        // The block below the second spot is still stone, so the refused placement changed nothing
        // there.
        assertSame(Blocks.f_50652_, level.m_8055_(other.m_7495_()).m_60734_());
    }
}
