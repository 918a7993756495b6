/*
 * Decides whether the space worlds exist for this run and enforces that choice at three points:
 * offering their data pack, dropping their level stems from the world's dimensions, and moving
 * players saved in them back to the overworld. Every point asks on(), which prefers a value a
 * joined server passed through joined() and otherwise reads the startup flag from disk once and
 * caches it. whenLoaded rewrites a player's saved dimension and position and records the player in
 * HOMEBOUND, and onLogIn later removes that record and sets the player on the ground at spawn. The
 * decisions themselves live in Rules as plain functions of strings and numbers.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * The switch for the worlds of space.
 *
 * <p>While space is off, their data pack is not offered, their level stems are passed over, and a
 * player saved in one of them is brought home to the overworld spawn. Their ground stays on disk.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion")
public final class SpaceSwitch {

    private SpaceSwitch() {}

    /** The config key these worlds are switched on by. */
    public static final String SETTING = "universe.space";

    /** The folder in the mod file that holds the data of space. */
    public static final String PACK_FOLDER = "space_worlds";

    /** The repository id of the pack made from that folder. */
    public static final String PACK_ID = "teldavo_realm_expansion:space_worlds";

    /** Translation key telling a player carried home which world they left. */
    public static final String HOME_LINE = "message.teldavo_realm_expansion.space_asleep.home";

    /** Translation key shown while space is asleep. */
    public static final String ASLEEP_LINE = "message.teldavo_realm_expansion.space_asleep.chart";

    // ---------------------------------------------------------------- the lock

    /** The switch as read from the config on disk, kept after the first read. */
    private static volatile Boolean onDisk;

    /** The switch as told by the server joined, once it has told it. */
    private static volatile Boolean joined;

    /**
     * The inverse of on(), for callers that act only while space is off.
     */
    public static boolean dormant() {
        return !on();
    }

    public static boolean on() {
        // Read once into a local so that a left() running between the null check and the return
        // cannot turn the result into null.
        Boolean told = joined;
        if (told != null) return told;
        Boolean known = onDisk;
        // The disk is read only by the first call that finds no cached value, with Rules.SHIPPED
        // (false) passed as the default; after that the cached value is reused, so later edits to
        // the file are not picked up by this class.
        if (known == null) {
            known = RealmExpansionConfig.startupFlagOnDisk(SETTING, Rules.SHIPPED);
            onDisk = known;
        }
        return known;
    }

    /** What the server said on joining it; it wins over the value on disk. */
    public static void joined(boolean systemThere) {
        joined = systemThere;
    }

    /** And on leaving, so the value on disk applies again. */
    public static void left() {
        joined = null;
    }

    // ------------------------------------------------------------------ the doors

    /**
     * Offers the folder of space as a server data pack while space is on; warns and offers nothing
     * when the folder is missing from the mod file.
     */
    public static void addPack(AddPackFindersEvent event) {
        // Client resource packs get no source at all, and neither does any event fired while space
        // is off; here on() may reflect a joined server's value.
        if (!Rules.packOffered(on(), event.getPackType() == PackType.SERVER_DATA)) return;

        // Looked up once per event, outside the lambda, so the warning below is logged at most
        // once per event and the source only ever holds a folder that was found.
        Path root = packRoot();
        if (root == null) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Space is switched on, but the worlds of space are not in this copy of the mod "
                            + "({} is missing); space stays asleep.",
                    "teldavo_realm_expansion", PACK_FOLDER);
            return;
        }

        // The repository calls this source later, using the root captured above; a null pack is
        // skipped rather than added, so the repository simply lacks it.
        event.addRepositorySource(add -> {
            Pack pack = Pack.m_245429_(PACK_ID, Component.m_237113_("Realm Expansion: space"),
                    true, name -> new PathPackResources(name, root, true),
                    PackType.SERVER_DATA, Pack.Position.TOP, PackSource.f_10528_);
            if (pack != null) add.accept(pack);
        });
    }

    /** The folder inside this mod's file, or {@code null} when it is missing or cannot be read. */
    private static Path packRoot() {
        // Any failure in finding the mod file or the folder, errors included, becomes null, so
        // addPack falls back to its warning instead of failing the pack search.
        try {
            IModFileInfo file = ModList.get().getModFileById("teldavo_realm_expansion");
            if (file == null) return null;
            Path root = file.getFile().findResource(PACK_FOLDER);
            // A path that exists but is a file rather than a folder counts as missing.
            return root != null && Files.isDirectory(root) ? root : null;
        } catch (Throwable unreadable) {
            return null;
        }
    }

    // ------------------------------------------------------------- the backstop

    /**
     * While space is off, the dimensions without the worlds of space; handed back untouched when
     * there is none of them in it.
     */
    public static WorldDimensions.Complete withoutSpace(WorldDimensions.Complete whole) {
        // With space on, or with no dimensions given, the input object itself is returned.
        if (whole == null || on()) return whole;

        // First pass: nothing turns true as soon as one stem's id is in Rules.WORLDS, and the scan
        // stops there.
        Registry<LevelStem> all = whole.f_244049_();
        boolean nothing = false;
        for (LevelStem stem : all) {
            ResourceKey<LevelStem> key = all.m_7854_(stem).orElse(null);
            if (key != null && !Rules.kept(key.m_135782_().toString(), false)) {
                nothing = true;
                break;
            }
        }
        if (!nothing) return whole; // no world of space in it; hand it back untouched

        // Kept stems go into a new registry, in the original iteration order, each registered with
        // the value all.m_6228_ gives for it.
        MappedRegistry<LevelStem> kept = new MappedRegistry<>(Registries.f_256862_, all.m_203658_());
        int left = 0;
        for (LevelStem stem : all) {
            ResourceKey<LevelStem> key = all.m_7854_(stem).orElse(null);
            // A stem without a key is neither kept nor counted in left.
            if (key == null) continue;
            // false is passed because this point is reached only while on() is false; for example
            // minecraft:overworld is kept and teldavo_realm_expansion:comet is counted in left.
            if (Rules.kept(key.m_135782_().toString(), false)) {
                kept.m_255290_(key, stem, all.m_6228_(stem));
            } else {
                left++;
            }
        }

        TeldavoRealmExpansion.LOGGER.info(
                "[{}] Space is asleep: {} world(s) of space passed over; their ground stays on disk "
                        + "for the day it is switched on.",
                "teldavo_realm_expansion", left);

        // Rebuilt from the new registry, with the second component of the input carried over as it
        // was.
        return new WorldDimensions.Complete(kept.m_203521_(), whole.f_244634_());
    }

    // ----------------------------------------------------------------- the home

    private static final Map<UUID, String> HOMEBOUND = new ConcurrentHashMap<>();

    /**
     * A player saved in a world of space while space is off is loaded into the overworld at its
     * spawn instead, and remembered to be set on the ground once logged in.
     */
    public static void whenLoaded(ServerPlayer player, CompoundTag saved) {
        // Acts only while space is off, and only when the saved Dimension is exactly one of
        // Rules.WORLDS; otherwise the tag and the player are untouched.
        if (player == null || saved == null || on()) return;
        String world = saved.m_128461_("Dimension");
        if (!Rules.carriedHome(world, false)) return;

        ServerLevel overworld = player.f_8924_.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        // The tag is changed in place, so whatever reads saved after this sees the overworld id
        // instead of the space world.
        saved.m_128359_("Dimension", Level.f_46428_.m_135782_().toString());
        // The saved position goes too, so the overworld loads the player at the spawn.
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());

        // Keyed by UUID and holding the full old world id; a second load before login overwrites
        // it, and an entry stays until that player's next login event removes it.
        HOMEBOUND.put(player.m_20148_(), world);
    }

    /**
     * And placed on the ground at the overworld spawn once logged in, with their fall and motion
     * cleared, and told which world they left.
     */
    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players can be carried home.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // remove rather than get, so the move happens once per recorded load; with no entry the
        // player was not carried home and nothing changes, whatever on() says now.
        String world = HOMEBOUND.remove(player.m_20148_());
        if (world == null) return;

        ServerLevel overworld = player.f_8924_.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        // The surface of the spawn column, ignoring leaves, is clamped by groundY so the player is
        // set neither below the floor nor into the roof.
        int surface = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawn.m_123341_(), spawn.m_123343_());
        int y = Rules.groundY(surface, overworld.m_141937_(), overworld.m_151558_());

        // The +0.5 puts the player at the centre of the spawn block, matching the position written
        // in whenLoaded.
        player.m_8999_(overworld, spawn.m_123341_() + 0.5, y, spawn.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        player.f_19789_ = 0.0F;
        player.m_20334_(0.0, 0.0, 0.0);

        // The message gets the readable name, so teldavo_realm_expansion:nine_peaks is shown as
        // Nine Peaks.
        player.m_213846_(Component.m_237110_(HOME_LINE, Rules.shortName(world)));
    }

    // --------------------------------------------------------------------------
    // The rules, kept apart from the game
    // --------------------------------------------------------------------------

    public static final class Rules {

        private Rules() {}

        /** Whether space is on by default. */
        public static final boolean SHIPPED = false;

        /** The worlds of space. */
        public static final List<String> WORLDS = List.of(
                "teldavo_realm_expansion:xiao_system",
                "teldavo_realm_expansion:spirit_moon",
                "teldavo_realm_expansion:jade_giant",
                "teldavo_realm_expansion:ember",
                "teldavo_realm_expansion:frostvein",
                "teldavo_realm_expansion:nine_peaks",
                "teldavo_realm_expansion:asteroid_belt",
                "teldavo_realm_expansion:comet",
                "teldavo_realm_expansion:immortal_realm",
                "teldavo_realm_expansion:sunscar",
                "teldavo_realm_expansion:pearlsea",
                "teldavo_realm_expansion:starglass",
                "teldavo_realm_expansion:wildheart",
                "teldavo_realm_expansion:ashfall",
                "teldavo_realm_expansion:sporemoor",
                "teldavo_realm_expansion:petal_vale");

        /** The pack is offered only while space is on, and only as server data. */
        public static boolean packOffered(boolean spaceOn, boolean serverData) {
            return spaceOn && serverData;
        }

        /** Whether a world is kept: every one while space is on, else only those not of space. */
        public static boolean kept(String worldId, boolean spaceOn) {
            // Example: with space off, teldavo_realm_expansion:ember is dropped and
            // minecraft:the_nether is kept; a null id is kept, since spaceWorld(null) is false.
            return spaceOn || !spaceWorld(worldId);
        }

        public static boolean spaceWorld(String worldId) {
            // An exact, case-sensitive match on the full namespaced id, so a bare ember is not a
            // space world.
            return worldId != null && WORLDS.contains(worldId);
        }

        /** Whether someone saved in {@code worldId} is carried home to the overworld. */
        public static boolean carriedHome(String worldId, boolean spaceOn) {
            return !spaceOn && spaceWorld(worldId);
        }

        /** The surface height, kept above the floor and below the roof of the level. */
        public static int groundY(int surface, int floor, int ceiling) {
            // Example: surface 70, floor -64 and ceiling 320 give low -63 and high 318, so the
            // result is 70; a surface of -64 is raised to -63 and one of 400 is lowered to 318. If
            // high falls below low, low wins, since max is applied last.
            int low = floor + 1;
            int high = ceiling - 2;
            return Math.max(low, Math.min(high, surface));
        }

        /** {@code teldavo_realm_expansion:asteroid_belt} to {@code Asteroid Belt}. */
        public static String shortName(String worldId) {
            if (worldId == null || worldId.isEmpty()) return "";
            // With no colon, indexOf gives -1 and the whole string is used as the path.
            int colon = worldId.indexOf(':');
            String path = worldId.substring(colon + 1);
            StringBuilder out = new StringBuilder();
            // Empty pieces from doubled or edge underscores are skipped, so a__b gives A B; only
            // the first letter of each piece changes case.
            for (String word : path.split("_")) {
                if (word.isEmpty()) continue;
                if (out.length() > 0) out.append(' ');
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return out.toString();
        }
    }

}
