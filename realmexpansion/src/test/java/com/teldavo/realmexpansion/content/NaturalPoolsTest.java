package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import org.junit.jupiter.api.Test;

/**
 * The placement rule that keeps one natural pool in {@code naturalPoolRarity} is registered under its id. (World
 * generation does not run here; the sky pools' placed features name it.)
 */
class NaturalPoolsTest {

    @Test
    void theRegisteredRuleKeepsOnePoolInRarity() {
        Game.host();
        PlacementModifierType<?> type = BuiltInRegistries.PLACEMENT_MODIFIER_TYPE.m_7745_(
                new ResourceLocation("teldavo_realm_expansion", NaturalPools.RARITY_NAME));
        assertTrue(type == NaturalPools.RARITY.get());
        RandomSource random = RandomSource.m_216327_();
        int kept = 0;
        for (int i = 0; i < 2000; i++) {
            kept += (int) NaturalPools.Rarity.INSTANCE.m_213676_(null, random, BlockPos.f_121853_).count();
        }
        int rarity = WaterNumbers.naturalPoolRarity;
        assertTrue(kept > 2000 / rarity / 2 && kept < 2000 / rarity * 2, kept + " kept of 2000 at 1 in " + rarity);
    }
}
