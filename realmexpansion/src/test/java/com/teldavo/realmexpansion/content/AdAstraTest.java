/*
 * Checks the Ad Astra support: planet dimensions come from Ad Astra's own planet files, and a file
 * that can't be read is dropped without failing the rest. A second test sets two cultivators side
 * by side on the moon, one tagged as native there and one from the overworld, and after ticking
 * expects only the visitor to have been hurt by the moon's air and cold.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Ad Astra's planets: read from its own files, and their natives left be by its air and its cold. */
class AdAstraTest {

    @Test
    void itsPlanetFilesAreReadAndAnUnreadableOneIsLeftOut() {
        Game.host();
        // venus.json gives its gravity in words
        assertEquals(List.of("ad_astra:mars", "ad_astra:moon", "ad_astra:moon_orbit"),
                AdAstraWorlds.planets().stream().map(AdAstraWorlds.Planet::dimension).toList());
        // Being listed by planets() does not make moon_orbit count for isPlanet, while the moon
        // does.
        assertTrue(AdAstraWorlds.isPlanet("ad_astra:moon") && !AdAstraWorlds.isPlanet("ad_astra:moon_orbit"));
    }

    @Test
    void aCultivatorAtHomeOnItsPlanetIsSparedItsAirlessCold() {
        ServerLevel moon = SteepingKit.level("ad_astra:moon");
        BlockPos at = new BlockPos(0, 1, 0);
        SteepingKit.fill(moon, at.m_7918_(-4, -1, -4), at.m_7918_(4, -1, 4), Blocks.f_50652_.m_49966_());
        WanderingCultivatorEntity native_ = PlayerActs.cultivator(moon, at);
        // The home tag is the only difference between the two cultivators, standing two blocks
        // apart on the same floor.
        native_.getPersistentData().m_128359_(HomeWorlds.TAG_HOME, "ad_astra:moon");
        WanderingCultivatorEntity visitor = PlayerActs.cultivator(moon, at.m_7918_(2, 0, 0));
        visitor.getPersistentData().m_128359_(HomeWorlds.TAG_HOME, "minecraft:overworld");
        moon.m_7967_(native_);
        moon.m_7967_(visitor);
        try {
            // Forty-one ticks give the moon's air and cold the chance to act before health is
            // compared.
            Game.host().tick(41);
            assertEquals(native_.m_21233_(), native_.m_21223_(), "at home");
            assertTrue(visitor.m_21223_() < visitor.m_21233_(), "a visitor from the overworld");
        } finally {
            native_.m_146870_();
            visitor.m_146870_();
        }
    }
}
