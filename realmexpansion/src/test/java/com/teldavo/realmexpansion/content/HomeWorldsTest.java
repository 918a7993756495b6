/*
 * Drives wandering cultivators through the running game and the Forge event bus to check their
 * home worlds. The first test adds cultivators to the overworld and reads the home tag and the
 * text of their panel. The other two build spawn events by hand and post them. One reads the
 * forced realm from the FinalizeSpawn spawn tag. The other counts how many PositionCheck results
 * are not DENY. Cultivators placed for the crowd check are removed in a finally block, so the
 * shared overworld is not left crowded for later tests.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.Test;

/** Wandering cultivators belong to a home world: stamped with it, held to its spawn rules, named by it. */
class HomeWorldsTest {

    @Test
    void aCultivatorIsStampedWithHisHomeAndItIsShownAway() throws Exception {
        ServerLevel overworld = Game.overworld();
        WanderingCultivatorEntity local = PlayerActs.cultivator(overworld, Game.freshSpot());
        // Adding the entity and ticking once is what the next assertion relies on to find a
        // stamped home. No home was set beforehand, so the stamp can only come from the world he
        // joined.
        overworld.m_7967_(local);
        Game.host().tick(1);
        assertEquals("minecraft:overworld", HomeWorlds.homeOf(local));
        // A native's panel must not carry the home line at all.
        assertTrue(!Game.within(PlayerActs.panel(local).getString(), HomeWorlds.HOME_LINE), "no home shown in his own world");

        WanderingCultivatorEntity visitor = PlayerActs.cultivator(overworld, Game.freshSpot());
        // The home is written into persistent data before the visitor joins. The panel can only
        // show a foreign home if stamping leaves an existing home alone rather than overwriting it
        // with the overworld.
        visitor.getPersistentData().m_128359_(HomeWorlds.TAG_HOME, "teldavo_realm_expansion:ember");
        overworld.m_7967_(visitor);
        Game.host().tick(1);
        // The panel text doubles as the failure message, so a miss prints what was actually shown.
        assertTrue(Game.within(PlayerActs.panel(visitor).getString(), "hud.teldavo_realm_expansion.npc_home"), PlayerActs.panel(visitor).getString());
    }

    @Test
    void aHomeWorldRaisesTheRealmOfCultivatorsBornThere() {
        PlayerActs.inSpace(HomeWorldsTest::raised);
    }

    private static void raised() {
        ServerLevel comet = PlayerActs.world("comet");
        WanderingCultivatorEntity npc = PlayerActs.cultivator(comet, new BlockPos(0, 80, 0));
        // The event starts with a NATURAL spawn type and null spawn data and tag. Any tag read
        // afterwards must therefore have been set by a listener during the post.
        MobSpawnEvent.FinalizeSpawn spawn = new MobSpawnEvent.FinalizeSpawn(npc, comet, 0.5, 80, 0.5,
                comet.m_6436_(BlockPos.f_121853_), MobSpawnType.NATURAL, null, null);
        MinecraftForge.EVENT_BUS.post(spawn);
        CompoundTag tag = spawn.getSpawnTag();
        // The realm id is upper-cased to match the Realm constant name. Comparing ordinals checks
        // that the forced realm is VOID_REFINING or later in the enum.
        assertTrue(Realm.valueOf(tag.m_128461_("forcedRealmId").toUpperCase()).ordinal() >= Realm.VOID_REFINING.ordinal());

        // a world the universe does not chart, but Ad Astra's planet files name a planet: another mod's planet
        ServerLevel moon = SteepingKit.level("ad_astra:moon");
        MobSpawnEvent.FinalizeSpawn theirs = new MobSpawnEvent.FinalizeSpawn(PlayerActs.cultivator(moon, new BlockPos(0, 1, 0)), moon,
                0.5, 1, 0.5, moon.m_6436_(BlockPos.f_121853_), MobSpawnType.NATURAL, null, null);
        MinecraftForge.EVENT_BUS.post(theirs);
        // A non-null tag proves a handler acted, since the event was built with null.
        assertNotNull(theirs.getSpawnTag(), "its floor raises the roll");
        // THEIR_PLANET.floor() is compared against a Realm ordinal, so the floor is itself
        // expressed as an ordinal.
        assertTrue(Realm.valueOf(theirs.getSpawnTag().m_128461_("forcedRealmId").toUpperCase()).ordinal()
                >= HomeWorlds.Rules.THEIR_PLANET.floor());

        MobSpawnEvent.FinalizeSpawn home = new MobSpawnEvent.FinalizeSpawn(PlayerActs.cultivator(Game.overworld(), Game.freshSpot()),
                Game.overworld(), 0.5, 64, 0.5, Game.overworld().m_6436_(BlockPos.f_121853_), MobSpawnType.NATURAL, null, null);
        MinecraftForge.EVENT_BUS.post(home);
        // No listener writes a tag for the overworld, so the null it was built with survives the
        // post.
        assertEquals(null, home.getSpawnTag(), "the overworld has no floor");
    }

    @Test
    void naturalSpawnsAreThinnedByShareAndCrowd() {
        PlayerActs.inSpace(HomeWorldsTest::thinned);
    }

    private static void thinned() {
        ServerLevel peaks = PlayerActs.world("nine_peaks");
        BlockPos at = new BlockPos(4000, 100, 4000);
        int allowed = 0;
        // Each of the 200 checks is at the same spot with no cultivators nearby, so only the share
        // roll decides the result.
        for (int i = 0; i < 200; i++) {
            MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(PlayerActs.cultivator(peaks, at), peaks, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(check);
            if (check.getResult() != Event.Result.DENY) allowed++;
        }
        // A quarter of 200 is 50. The open bounds 15 and 90 leave wide room for randomness while
        // still failing if every try passed or none did.
        assertTrue(allowed > 15 && allowed < 90, "a quarter of the tries pass: " + allowed);

        List<WanderingCultivatorEntity> crowd = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The three cultivators stand at x offsets 0, 2 and 4 from the spot.
            WanderingCultivatorEntity there = PlayerActs.cultivator(peaks, at.m_7918_(i * 2, 0, 0));
            peaks.m_7967_(there);
            crowd.add(there);
        }
        try {
            for (int i = 0; i < 100; i++) {
                MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(PlayerActs.cultivator(peaks, at), peaks, MobSpawnType.NATURAL);
                MinecraftForge.EVENT_BUS.post(check);
                // Every one of the 100 tries must be denied. A single pass would show that the
                // random share was consulted despite the crowd.
                assertEquals(Event.Result.DENY, check.getResult(), "three already live here");
            }
        } finally {
            // Discarding in finally clears the crowd even when an assertion fails, so later checks
            // at this spot are not denied by leftovers.
            crowd.forEach(npc -> npc.m_146870_());
        }
    }
}
