/*
 * Checks that a cow standing in a high-grade demonic liquid pond is turned. Its grade is recorded,
 * its maximum health rises while it stays at full health, and it gains the effect the test calls
 * fireproof. A second cow, placed one block higher and two blocks further along z, must take
 * damage within sixty more ticks. Both cows are removed in the finally block whatever the outcome.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import org.junit.jupiter.api.Test;

/** A creature that wades into demonic liquid is turned: stronger, fireproof, and it falls on creatures that were not turned. */
class DemonicCreaturesTest {

    @Test
    void aCowTurnedInDemonicLiquidGrowsStrongerAndFallsOnAnotherCow() {
        ServerLevel level = level();
        BlockPos pond = DemonicLiquidTest.pond(WaterGrade.HIGH);
        // Maximum health is read before any tick, as the baseline the turned value must exceed.
        Cow turned = cow(level, pond.m_123341_() + 1.5, pond.m_123342_(), pond.m_123343_() + 1.5);
        float plainHealth = turned.m_21233_();
        Cow prey = cow(level, pond.m_123341_() + 1.5, pond.m_123342_() + 1, pond.m_123343_() + 3.5);
        try {
            // Two ticks let the liquid act on the cow before its grade is checked.
            Game.host().tick(2);
            assertEquals(WaterGrade.HIGH, DemonicCreatures.gradeOf(turned));
            assertTrue(turned.m_21233_() > plainHealth, "more health");
            assertEquals(turned.m_21233_(), turned.m_21223_(), "starts out whole and is not hurt by the liquid");
            assertNotNull(turned.m_21124_(MobEffects.f_19607_), "fireproof");
            // Sixty further ticks give the turned cow time to reach the other and hurt it.
            Game.host().tick(60);
            assertTrue(prey.m_21223_() < prey.m_21233_(), "the turned cow hunts the other");
        } finally {
            turned.m_146870_();
            prey.m_146870_();
        }
    }

    private static Cow cow(ServerLevel level, double x, double y, double z) {
        // Each cow gets an EntityType built on the spot, with cow size 0.9 by 1.4 under the
        // minecraft:cow name, rather than the registered type.
        Cow cow = new Cow(new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow"), level);
        cow.m_6034_(x, y, z);
        level.m_7967_(cow);
        return cow;
    }
}
