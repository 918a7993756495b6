/*
 * Checks the sky layers with space switched on by spaceAwake and, for contrast, outside it. Cows
 * placed inside and below the mesosphere show that frost builds up only on the high one, and on
 * none while asleep. Then the client player, moved in from another world, must have heard the
 * overworld's layers. Breathability is checked at two heights, and a flyer's unit step is cut
 * short at 1400 but not at 100.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.SkyLayersPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The layers of a planet's sky: frost in the mesosphere, thin air above the troposphere, told to the client, and flight slowed by the layer. */
class SkyLayersTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void theMesosphereFreezesWhatClimbsIntoIt() throws Exception {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        SteepingKit.stand(level, at, ItemStack.f_41583_);
        SteepingKit.spaceAwake(() -> {
            // the overworld's stratosphere reaches to 740 and its mesosphere to 1150
            Cow high = SteepingKit.cow(level, at.m_123341_(), 1000, at.m_123343_());
            Cow lower = SteepingKit.cow(level, at.m_123341_() + 4, 600, at.m_123343_());
            level.m_7967_(high);
            level.m_7967_(lower);
            Game.host().tick(5);
            assertEquals(5 * SkyLayers.FROST_A_TICK, high.m_146888_());
            assertEquals(0, lower.m_146888_());
            high.m_146870_();
            lower.m_146870_();
        });
        // The same height outside spaceAwake, so any frost counted here would show the layers
        // acting while asleep.
        Cow asleep = SteepingKit.cow(level, at.m_123341_(), 1000, at.m_123343_());
        level.m_7967_(asleep);
        Game.host().tick(5);
        assertEquals(0, asleep.m_146888_(), "asleep, the sky has no layers");
        asleep.m_146870_();
    }

    @Test
    void theClientHearsItsWorldsLayersAndAFlyerIsSlowedHighUp() throws Exception {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        SteepingKit.stand(level, at, ItemStack.f_41583_);
        LocalPlayer flyer = Minecraft.m_91087_().f_91074_;
        Vec3 was = flyer.m_20182_();
        SteepingKit.spaceAwake(() -> {
            // arriving from another world, the player is told the layers of this one
            SteepingKit.stand(SteepingKit.level("teldavo_realm_expansion:sky_realm"), new BlockPos(0, 200, 0), ItemStack.f_41583_);
            SteepingKit.stand(level, at, ItemStack.f_41583_);
            SkyLayersPacket told = SkyLayersPacket.heard("minecraft:overworld");
            assertNotNull(told);
            assertEquals(1150, told.mesosphere());
            assertTrue(SkyLayers.breathable(level, 100));
            assertFalse(SkyLayers.breathable(level, 400), "thin air above the troposphere");

            flyer.m_150110_().f_35935_ = true;
            try {
                flyer.m_6034_(was.f_82479_, 1400, was.f_82481_);
                flyer.m_6478_(MoverType.SELF, new Vec3(1.0, 0.0, 0.0));
                // The expected step is the layer pace at 1400 divided by the first PACE entry, so
                // a 1.0 move on x should land the flyer exactly that fraction further along.
                double pace = SkyLayers.Rules.pace(told.layers(), 1400) / SkyLayers.Rules.PACE[0];
                assertEquals(was.f_82479_ + pace, flyer.m_20185_(), 1e-6);
                assertTrue(pace < 0.6);
                flyer.m_6034_(was.f_82479_, 100, was.f_82481_);
                flyer.m_6478_(MoverType.SELF, new Vec3(1.0, 0.0, 0.0));
                assertEquals(was.f_82479_ + 1.0, flyer.m_20185_(), 1e-6, "the troposphere does not slow");
            } finally {
                flyer.m_150110_().f_35935_ = false;
                flyer.m_6034_(was.f_82479_, was.f_82480_, was.f_82481_);
            }
        });
    }
}
