package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

/** The sky realm's biomes come from the myriad source: the verdant plane at the centre, other planes ring by ring. */
class MyriadPlanesTest {

    private static TagKey<Biome> plane(String name) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("teldavo_realm_expansion", name + "_plane"));
    }

    @Test
    void theCentreIsVerdantAndTheRingsBeyondAreOtherPlanes() {
        ServerLevel sky = GrActs.world("sky_realm");
        Holder<Biome> centre = sky.m_204166_(new BlockPos(0, 100, 0));
        assertTrue(centre.m_203656_(plane("verdant")), centre.toString());
        boolean elsewhere = false;
        for (int x = 70_000; x < 400_000 && !elsewhere; x += 20_000) {
            elsewhere = !sky.m_204166_(new BlockPos(x, 100, 0)).m_203656_(plane("verdant"));
        }
        assertTrue(elsewhere, "beyond the centre lie other planes");
    }
}
