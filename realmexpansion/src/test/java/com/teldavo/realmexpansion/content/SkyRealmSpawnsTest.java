/*
 * Drives Forge's spawn position check for a shulker at chosen spots in the sky realm and reads
 * back the result that listeners set. Next to a low-grade pond that a player has stood beside for
 * 41 ticks, natural spawns are denied, while structure spawns stay at DEFAULT. Far from the pond,
 * over verdant land, a low spot keeps its spawns and a high one loses them. The same spot in
 * another world is left alone. The finally block sends the player back to the home world, and the
 * pure rule helpers are checked last.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** In the sky realm a pond the player has found keeps monsters from spawning near it. */
class SkyRealmSpawnsTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /**
     * Posts a check for a shulker that is built but never added to the level, centred on the block
     * at x+0.5 and z+0.5. DEFAULT means no listener ruled on it.
     */
    private static Event.Result spawn(ServerLevel level, BlockPos at, MobSpawnType how) {
        Shulker monster = new Shulker(EntityType.f_20521_, level);
        monster.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(monster, level, how);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult();
    }

    @Test
    void aRememberedPondKeepsMonstersFromSpawningNearIt() {
        ServerLevel sky = SteepingKit.level("teldavo_realm_expansion:sky_realm");
        BlockPos at = new BlockPos(2_000, 150, 0);
        // Two layers of spirit obsidian, 9 by 9, under the spot; the 3 by 3 water below replaces
        // part of the upper layer.
        SteepingKit.fill(sky, at.m_7918_(-4, -2, -4), at.m_7918_(4, -1, 4), SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_());
        // The 3 by 3 of low-grade water at one below the spot is the pond the later checks are
        // measured from.
        SteepingKit.fill(sky, at.m_7918_(-1, -1, -1), at.m_7918_(1, -1, 1), SteepingKit.water(WaterGrade.LOW));
        try {
            // The player stands three blocks off on both axes with an empty hand, so the pond can
            // become a remembered one.
            SteepingKit.stand(sky, at.m_7918_(3, 0, 3), ItemStack.f_41583_);
            // The first denial assertion relies on the server having ticked 41 times with the
            // player beside the pond.
            Game.host().tick(41);
            // Two blocks east of the spot lies within the pond's reach.
            assertEquals(Event.Result.DENY, spawn(sky, at.m_7918_(2, 0, 0), MobSpawnType.NATURAL));
            assertEquals(Event.Result.DEFAULT, spawn(sky, at.m_7918_(2, 0, 0), MobSpawnType.STRUCTURE), "only natural and generated spawns are culled");
            // far from the pond, over the verdant land, the share of the height band decides
            BlockPos far = at.m_7918_(300, 0, 0);
            // The point 300 blocks east must lie in the verdant tag, so that height, not the pond,
            // decides there.
            assertTrue(sky.m_204166_(far).m_203656_(MyriadPlanes.VERDANT));
            assertEquals(Event.Result.DEFAULT, spawn(sky, new BlockPos(far.m_123341_(), 100, far.m_123343_()), MobSpawnType.NATURAL), "the low islands keep all their monsters");
            assertEquals(Event.Result.DENY, spawn(sky, new BlockPos(far.m_123341_(), 300, far.m_123343_()), MobSpawnType.NATURAL), "the high islands keep none");
            // The same x, z and height of 300 in the home world come back DEFAULT, where the sky
            // realm denied them.
            assertEquals(Event.Result.DEFAULT, spawn(SteepingKit.level(), new BlockPos(far.m_123341_(), 300, far.m_123343_()), MobSpawnType.NATURAL), "other worlds are left alone");
        } finally {
            // The player is moved home inside a finally block, so a failed assertion does not
            // leave them in the sky realm for later tests.
            SteepingKit.stand(SteepingKit.level(), SteepingKit.ground(SteepingKit.level(), net.minecraft.world.level.block.Blocks.f_50652_), ItemStack.f_41583_);
        }
        // A height of 240 falls in band 2.
        assertEquals(2, SkyRealmSpawns.Rules.band(240));
        // With these arguments the share would pass 100, so it is clamped to 100.
        assertEquals(100, SkyRealmSpawns.Rules.share(0, 150, 0, 0), "a share is held to 100");
        assertTrue(SkyRealmSpawns.Rules.allowed(false, true, true, 0, 0.99));
        assertFalse(SkyRealmSpawns.Rules.allowed(true, false, false, 50, 0.5));
    }
}
