/*
 * Checks the switch for the space worlds in two settings. While space sleeps, no data pack is
 * offered and its dimension stems are dropped from the baked dimension set. With the switch joined
 * on, exactly one server data pack is offered, and it holds exactly the listed worlds. A second
 * test saves a player whose stored dimension is edited to the comet. On rejoining while space
 * sleeps, that player lands in the overworld at its spawn and gets one message naming the world.
 * The pure helpers for short names and ground height are checked last.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Lifecycle;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The switch of the worlds of space: asleep, their pack is not offered, their stems are passed over and whoever was saved in one is brought home. */
class SpaceSwitchTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /**
     * Posts the pack-finders event on the mod bus with a collector, and returns every source that
     * a listener added for the given pack type.
     */
    private static List<RepositorySource> offered(PackType type) {
        List<RepositorySource> sources = new ArrayList<>();
        Game.modBus().post(new AddPackFindersEvent(type, sources::add));
        return sources;
    }

    @Test
    void asleepNoPackIsOfferedAndTheStemsOfSpaceArePassedOver() {
        // The switch is asserted off before this test changes it.
        assertFalse(SpaceSwitch.on(), "space ships asleep");
        assertTrue(offered(PackType.SERVER_DATA).isEmpty());
        assertNull(SteepingKit.level("teldavo_realm_expansion:comet"), "asleep at the start, the worlds of space are not made");
        // Joining with true overrides the stored setting; the finally block calls left() so the
        // later checks see space asleep again.
        SpaceSwitch.joined(true);
        try {
            assertTrue(SpaceSwitch.on(), "the joined server's word wins over the disk");
            assertTrue(offered(PackType.CLIENT_RESOURCES).isEmpty(), "resource packs are never offered");
            List<Pack> packs = new ArrayList<>();
            // Each offered source is asked for its packs, and they are gathered into one list.
            for (RepositorySource source : offered(PackType.SERVER_DATA)) source.m_7686_(packs::add);
            // Exactly one pack, and it must carry the switch's pack id.
            assertEquals(List.of(SpaceSwitch.PACK_ID), packs.stream().map(Pack::m_10446_).toList());
            List<String> worlds = new ArrayList<>();
            // Each dimension file path is turned into a world id by stripping the folder and the
            // .json suffix: dimension/comet.json becomes teldavo_realm_expansion:comet.
            packs.get(0).m_10445_().listResources(PackType.SERVER_DATA, "teldavo_realm_expansion", "dimension",
                    (file, stream) -> worlds.add("teldavo_realm_expansion:" + file.m_135815_().replaceAll("^dimension/|\\.json$", "")));
            // Both sides are sorted, so only the set of worlds is compared, not the order the
            // files were listed in.
            assertEquals(SpaceSwitch.Rules.WORLDS.stream().sorted().toList(), worlds.stream().sorted().toList(), "the pack holds the worlds of space");
        } finally {
            SpaceSwitch.left();
        }
        assertFalse(SpaceSwitch.on());

        // One dimension type is held directly and shared by every stem below; only the stems' keys
        // matter to the bake.
        Holder<DimensionType> type = Holder.m_205709_(new DimensionType(true, false, false, 1.0, -64, 384, 384));
        // The world's own registry holds just the overworld stem.
        MappedRegistry<LevelStem> own = new MappedRegistry<>(Registries.f_256862_, Lifecycle.stable());
        own.m_255290_(ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("overworld")), new LevelStem(type, null), Lifecycle.stable());
        // The pack registry adds a space world, the comet, and a non-space world, the sky realm,
        // so the bake can be seen to keep one and drop the other.
        MappedRegistry<LevelStem> packs = new MappedRegistry<>(Registries.f_256862_, Lifecycle.stable());
        packs.m_255290_(ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("teldavo_realm_expansion", "comet")), new LevelStem(type, null), Lifecycle.stable());
        packs.m_255290_(ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("teldavo_realm_expansion", "sky_realm")), new LevelStem(type, null), Lifecycle.stable());
        // The world's own stems are baked with those from packs while the switch is off. The
        // overworld and sky realm must survive, and the comet must not.
        WorldDimensions.Complete baked = new WorldDimensions(own.m_203521_()).bake(packs.m_203521_());
        assertNotNull(baked.f_244049_().m_7745_(new ResourceLocation("overworld")));
        assertNotNull(baked.f_244049_().m_7745_(new ResourceLocation("teldavo_realm_expansion", "sky_realm")));
        assertNull(baked.f_244049_().m_7745_(new ResourceLocation("teldavo_realm_expansion", "comet")), "a world of space is passed over");
    }

    @Test
    void aPlayerSavedInAWorldOfSpaceIsBroughtHomeWhileItSleeps() {
        MinecraftServer server = Game.host().server;
        // The UUID is derived from the name, so the save written here is found again by the
        // rejoining player with the same profile.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Wanderer".getBytes()), "Wanderer");
        ServerPlayer there = new ServerPlayer(server, server.m_129783_(), profile);
        // The player joins in the overworld and is removed straight away, which writes their save.
        server.m_6846_().m_11261_(new Connection("Wanderer"), there);
        server.m_6846_().m_11286_(there);
        // his saved data as a start with space on left it: in the comet
        server.m_6846_().load(new ServerPlayer(server, server.m_129783_(), profile)).m_128359_("Dimension", "teldavo_realm_expansion:comet");

        // A fresh player with the same profile joins while space is asleep.
        ServerPlayer back = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().m_11261_(new Connection("Wanderer"), back);
        try {
            assertSame(server.m_129783_(), back.m_9236_());
            // Landing x is the overworld spawn's x plus 0.5, the centre of the spawn block.
            assertEquals(server.m_129783_().m_220360_().m_123341_() + 0.5, back.m_20185_());
            // Exactly one message, carrying the home-line key.
            assertEquals(List.of(SpaceSwitch.HOME_LINE), back.receivedMessages().stream().map(SteepingKit::key).toList());
            // The first argument of that message is the comet's short name.
            assertEquals("Comet", ((net.minecraft.network.chat.contents.TranslatableContents) back.receivedMessages().get(0).getContents()).getArgs()[0]);
        } finally {
            // The rejoined player is removed inside a finally block, so they do not stay on the
            // server for later tests.
            server.m_6846_().m_11286_(back);
        }
        // The path after the namespace is split on underscores and title-cased: nine_peaks becomes
        // Nine Peaks.
        assertEquals("Nine Peaks", SpaceSwitch.Rules.shortName("teldavo_realm_expansion:nine_peaks"));
        // With arguments -64, -64 and 320, the result is -63.
        assertEquals(-63, SpaceSwitch.Rules.groundY(-64, -64, 320));
    }
}
