/*
 * Records which world each wandering cultivator NPC calls home, and uses that record and the world
 * it stands in to shape spawning and panel text. The home id is kept in the entity's persistent
 * data under TAG_HOME and mirrored into NpcHomeHolder by stamp, which born and every living tick
 * call. Outside the overworld, natural spawns pass through two checks: onPositionCheck applies a
 * chance and a crowd cap, and onFinalizeSpawn forces a minimum realm through the spawn tag. Rules
 * holds the pure decisions these handlers share, such as which Rule applies and how text is
 * derived from a world id.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.CultivatorRealmRoller;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HomeWorlds {
    private HomeWorlds() {}

    public static final String TAG_HOME = "teldavo_realm_expansion:home_world";
    static final String FORCED_REALM = "forcedRealmId";
    static final String HOME_LINE = "hud.teldavo_realm_expansion.npc_home";
    static final String HOME_LINE_UNKNOWN = "hud.teldavo_realm_expansion.npc_home_unknown";
    static final String OF_NAMED = "world.teldavo_realm_expansion.of";

    /**
     * floor is a Realm ordinal that rolled realms are raised to, share is a 0–100 percentage fed
     * to allowed, and crowd is how many cultivators already near a spawn point make it deny.
     */
    public record Rule(int floor, int share, int crowd) {}

    public static final class Rules {
        private Rules() {}

        public static final int TOP = Realm.TRUE_IMMORTAL.ordinal();
        public static final int CROWD = 6;
        /**
         * Half-extents of the box searched around a spawn point: 96 blocks each way horizontally
         * and 32 up and down.
         */
        public static final double CROWD_REACH = 96.0;
        public static final double CROWD_HEIGHT = 32.0;
        public static final String OF = ".of";

        public static boolean ours(String worldId) {
            return worldId != null && worldId.startsWith("teldavo_realm_expansion:");
        }

        /**
         * Only the first colon splits, so "a:b:c" gives "b:c"; an id with no colon is returned
         * whole.
         */
        public static String pathOf(String worldId) {
            if (worldId == null) {
                return "";
            }
            int colon = worldId.indexOf(':');
            return colon < 0 ? worldId : worldId.substring(colon + 1);
        }

        /**
         * An id with no colon has no namespace and gives "".
         */
        public static String namespaceOf(String worldId) {
            if (worldId == null) {
                return "";
            }
            int colon = worldId.indexOf(':');
            return colon < 0 ? "" : worldId.substring(0, colon);
        }

        /**
         * Returns null unless Universe.Rules.id accepts the id. Ids in this mod drop their
         * namespace and others keep it: "teldavo_realm_expansion:ember" gives
         * "world.teldavo_realm_expansion.ember", and "foo:bar" gives
         * "world.teldavo_realm_expansion.foo.bar".
         */
        public static String nameKey(String worldId) {
            if (worldId == null || worldId.isEmpty()
                    || Universe.Rules.id(worldId) == null) {
                return null;
            }
            String head = "world.teldavo_realm_expansion.";
            return ours(worldId)
                    ? head + pathOf(worldId)
                    : head + namespaceOf(worldId) + "." + pathOf(worldId);
        }

        /**
         * Separators are dropped and each word's first letter is upper-cased, with single spaces
         * between words. A run of separators gives one space and leading separators give none, so
         * "__nine_peaks" becomes "Nine Peaks".
         */
        public static String readable(String path) {
            if (path == null) {
                return "";
            }
            StringBuilder out = new StringBuilder();
            boolean startOfWord = true;
            for (int i = 0; i < path.length(); i++) {
                char c = path.charAt(i);
                boolean separator = c == '_' || c == '/' || c == '.' || c == '-' || c == ' ';
                if (separator) {
                    startOfWord = true;
                    continue;
                }
                if (startOfWord && out.length() > 0) {
                    out.append(' ');
                }
                out.append(startOfWord ? Character.toUpperCase(c) : c);
                startOfWord = false;
            }
            return out.toString();
        }

        /**
         * A home line is hidden only for a null or empty home, or when home and current world are
         * both the overworld. A non-overworld home is still shown when the NPC stands in it.
         */
        public static boolean says(String homeWorld, String currentWorld) {
            if (homeWorld == null || homeWorld.isEmpty()) {
                return false;
            }
            return !"minecraft:overworld".equals(homeWorld)
                    || !homeWorld.equals(currentWorld);
        }

        /**
         * Floor 0, full share and an unreachable crowd count, so this rule never limits a spawn.
         */
        public static final Rule NONE = new Rule(0, 100, Integer.MAX_VALUE);

        public static final Rule THEIR_PLANET = new Rule(Realm.FOUNDATION_BUILDING.ordinal(), 12, 2);

        public static final Rule SKY_LOW = new Rule(Realm.QI_REFINING.ordinal(), 50, 4);

        public static final Rule SKY_MIDDLE = new Rule(Realm.GOLDEN_CORE.ordinal(), 50, 4);

        public static final Rule SKY_HIGH = new Rule(Realm.SOUL_FORMATION.ordinal(), 50, 4);

        /**
         * Rules looked up by full world id; rule checks this table before any other case.
         */
        static final Map<String, Rule> OURS = Map.ofEntries(
                Map.entry("teldavo_realm_expansion:spirit_moon", new Rule(Realm.GOLDEN_CORE.ordinal(), 5, 1)),

                Map.entry("teldavo_realm_expansion:jade_giant", new Rule(Realm.NASCENT_SOUL.ordinal(), 20, 3)),
                Map.entry("teldavo_realm_expansion:ember", new Rule(Realm.NASCENT_SOUL.ordinal(), 20, 3)),
                Map.entry("teldavo_realm_expansion:frostvein", new Rule(Realm.NASCENT_SOUL.ordinal(), 20, 3)),
                Map.entry("teldavo_realm_expansion:nine_peaks", new Rule(Realm.SOUL_FORMATION.ordinal(), 25, 3)),

                Map.entry("teldavo_realm_expansion:asteroid_belt", new Rule(Realm.GOLDEN_CORE.ordinal(), 10, 2)),
                Map.entry("teldavo_realm_expansion:comet", new Rule(Realm.VOID_REFINING.ordinal(), 5, 1)),
                Map.entry("teldavo_realm_expansion:immortal_realm", new Rule(Realm.TRIBULATION_TRANSCENDENCE.ordinal(), 2, 1)),

                Map.entry("teldavo_realm_expansion:sunscar", new Rule(Realm.GOLDEN_CORE.ordinal(), 20, 2)),
                Map.entry("teldavo_realm_expansion:pearlsea", new Rule(Realm.NASCENT_SOUL.ordinal(), 20, 2)),
                Map.entry("teldavo_realm_expansion:starglass", new Rule(Realm.SOUL_FORMATION.ordinal(), 10, 1)),
                Map.entry("teldavo_realm_expansion:wildheart", new Rule(Realm.GOLDEN_CORE.ordinal(), 20, 3)),
                Map.entry("teldavo_realm_expansion:ashfall", new Rule(Realm.NASCENT_SOUL.ordinal(), 10, 1)),
                Map.entry("teldavo_realm_expansion:sporemoor", new Rule(Realm.GOLDEN_CORE.ordinal(), 10, 2)),
                Map.entry("teldavo_realm_expansion:petal_vale", new Rule(Realm.FOUNDATION_BUILDING.ordinal(), 20, 3))
        );

        /**
         * Order matters: a table entry wins, then the sky realm is split by height band (band 0 or
         * below is low, 1 is middle, 2 and up is high), and only then does the planet flag choose
         * THEIR_PLANET over NONE.
         */
        public static Rule rule(String worldId, int y, boolean isAdAstraPlanet) {
            if (worldId == null) {
                return NONE;
            }
            Rule own = OURS.get(worldId);
            if (own != null) {
                return own;
            }
            if ("teldavo_realm_expansion:sky_realm".equals(worldId)) {
                int band = SkyRealmSpawns.Rules.band(y);
                return band <= 0 ? SKY_LOW : band == 1 ? SKY_MIDDLE : SKY_HIGH;
            }
            return isAdAstraPlanet ? THEIR_PLANET : NONE;
        }

        public static int floor(String worldId, int y, boolean isAdAstraPlanet) {
            return rule(worldId, y, isAdAstraPlanet).floor();
        }

        public static Set<String> worldsNamed() {
            return OURS.keySet();
        }

        /**
         * A roll at or above the floor is kept even past TOP; only a lifted roll is capped. With
         * floor 5 and TOP 7, a roll of 2 becomes 5 and a roll of 8 stays 8.
         */
        public static int raised(int rolledOrdinal, int floorOrdinal) {
            return rolledOrdinal >= floorOrdinal ? rolledOrdinal : Math.min(floorOrdinal, TOP);
        }

        /**
         * Both inputs are clamped to 0–100, so their product is at most 10000 and is compared
         * against a roll scaled from [0,1). With share 20 and percent 50 the product is 1000, so
         * the spawn passes only when roll < 0.1; a zero on either side never passes.
         */
        public static boolean allowed(int share, int percent, double roll) {
            int s = Math.max(0, Math.min(100, share));
            int p = Math.max(0, Math.min(100, percent));
            return roll * 10000.0 < s * p;
        }

        /**
         * The count already nearby is compared with >=, so with crowd 1 a single cultivator in
         * range blocks the next.
         */
        public static boolean crowded(int alreadyNearby, int crowd) {
            return alreadyNearby >= crowd;
        }

        /**
         * A world without air, or an empty or null id, falls back to the overworld as home.
         */
        public static String unstampedHome(String worldThePartyIsIn, boolean thatWorldHasAir) {
            if (thatWorldHasAir && worldThePartyIsIn != null && !worldThePartyIsIn.isEmpty()) {
                return worldThePartyIsIn;
            }
            return "minecraft:overworld";
        }

        /**
         * Any world with air counts; without air, only the NPC's own non-empty home world does.
         */
        public static boolean breathesHere(String homeWorld, String currentWorld, boolean airHere) {
            if (airHere) {
                return true;
            }
            return homeWorld != null && !homeWorld.isEmpty()
                    && currentWorld != null && homeWorld.equals(currentWorld);
        }
    }

    /**
     * When the first check holds, the home is read from persistent data; otherwise it comes from
     * the NpcHomeHolder mirror, and an empty mirror value is reported as null.
     */
    public static String homeOf(Entity who) {
        if (who == null) {
            return null;
        }
        if (!who.m_9236_().m_5776_()) {
            CompoundTag tag = who.getPersistentData();
            return tag.m_128441_(TAG_HOME) ? tag.m_128461_(TAG_HOME) : null;
        }
        if (who instanceof NpcHomeHolder holder) {
            String id = holder.realmexp$homeWorld();
            return id == null || id.isEmpty() ? null : id;
        }
        return null;
    }

    /**
     * An existing home is never overwritten, so whichever of born or the tick handler stamps first
     * decides it. The mirror is then updated only when it differs from the stored tag.
     */
    static void stamp(WanderingCultivatorEntity npc, String homeIfNone) {
        CompoundTag tag = npc.getPersistentData();
        if (!tag.m_128441_(TAG_HOME) && homeIfNone != null) {
            tag.m_128359_(TAG_HOME, homeIfNone);
        }
        if (npc instanceof NpcHomeHolder holder) {
            String home = tag.m_128461_(TAG_HOME);
            if (!home.equals(holder.realmexp$homeWorld())) {
                holder.realmexp$setHomeWorld(home);
            }
        }
    }

    /**
     * Any throwable is caught and turned into null, so a failure while building this text yields
     * no panel line. With both a home line and an errand, the errand is appended to a copy of the
     * home line.
     */
    public static Component panelWords(Object cultivator) {
        try {
            if (!(cultivator instanceof Entity who)) {
                return null;
            }
            String home = homeOf(who);
            String here = Universe.idOf(who.m_9236_().m_46472_());
            Component from = Rules.says(home, here) ? homeWords(home) : null;
            Component errand = Errands.words(who);
            if (errand == null) {
                return from;
            }
            // A fleeing errand is shown on its own, without the home line.
            boolean fleeing = who instanceof NpcHomeHolder holder
                    && "flee".equals(Errands.Rules.word(holder.realmexp$errand()));
            if (from == null || fleeing) {
                return errand;
            }
            return from.m_6881_().m_7220_(errand);
        } catch (Throwable nothingToSay) {
            return null;
        }
    }

    /**
     * Three fallbacks in order: this mod's "...of" translation under HOME_LINE, then an Ad Astra
     * planet key under HOME_LINE_UNKNOWN, then the id's path made readable. The language check
     * keeps a key without a translation from being shown raw.
     */
    public static Component homeWords(String homeWorld) {
        String key = Rules.nameKey(homeWorld);
        if (key != null && Language.m_128107_().m_6722_(key + Rules.OF)) {
            return Component.m_237110_(HOME_LINE, Component.m_237115_(key + Rules.OF));
        }
        String theirs = AdAstraWorlds.Rules.planetKey(homeWorld);
        if (theirs != null && Language.m_128107_().m_6722_(theirs)) {
            return Component.m_237110_(HOME_LINE_UNKNOWN, Component.m_237115_(theirs));
        }
        return Component.m_237110_(HOME_LINE_UNKNOWN,
                Rules.readable(Rules.pathOf(homeWorld)));
    }

    /**
     * An Ad Astra name key is preferred over this mod's key. The readable path is passed as the
     * fallback text, and it is used as plain text when no key exists.
     */
    public static Component worldName(String worldId) {
        String readable = Rules.readable(Rules.pathOf(worldId));
        String theirs = AdAstraWorlds.nameKeyOf(worldId);
        if (theirs != null) {
            return Component.m_264568_(theirs, readable);
        }
        String key = Rules.nameKey(worldId);
        if (key == null) {
            return Component.m_237113_(readable);
        }
        return Component.m_264568_(key, readable);
    }

    /**
     * Like worldName, but "of " is prepended. The Ad Astra case wraps the planet name in OF_NAMED,
     * and this mod's case uses the key plus ".of".
     */
    public static Component fromWords(String homeWorld) {
        String key = Rules.nameKey(homeWorld);
        String readable = Rules.readable(Rules.pathOf(homeWorld));
        String theirs = AdAstraWorlds.nameKeyOf(homeWorld);
        if (theirs != null) {
            return Component.m_264642_(OF_NAMED, "of %s",
                    Component.m_264568_(theirs, readable));
        }
        if (key == null) {
            return Component.m_237113_(readable);
        }
        return Component.m_264568_(key + Rules.OF, "of " + readable);
    }

    /**
     * Any entity that is not a wandering cultivator is reported as not breathing.
     */
    public static boolean breathesHere(LivingEntity who, ServerLevel where) {
        if (!(who instanceof WanderingCultivatorEntity)) {
            return false;
        }
        String here = Universe.idOf(where.m_46472_());
        return Rules.breathesHere(homeOf(who), here, Universe.hasAir(here));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)
                || !(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A home is derived from the current world only while none is stored; otherwise stamp just
        // keeps the mirror in sync.
        String unstamped = null;
        if (!npc.getPersistentData().m_128441_(TAG_HOME)) {
            String here = Universe.idOf(level.m_46472_());
            unstamped = Rules.unstampedHome(here, Universe.hasAir(here));
        }
        stamp(npc, unstamped);
    }

    /**
     * The home becomes the world the NPC was created in, unless one is already stored.
     */
    public static void born(WanderingCultivatorEntity npc, ServerLevelAccessor where) {
        stamp(npc, Universe.idOf(where.m_6018_().m_46472_()));
    }

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Only natural and chunk-generation spawns of wandering cultivators are judged; any other
        // spawn is left to its default result.
        if (!natural(event.getSpawnType())) {
            return;
        }
        if (!(event.getEntity() instanceof WanderingCultivatorEntity mob)) {
            return;
        }
        ServerLevel level = event.getLevel().m_6018_();
        Rule rule = ruleAt(level, event.getY());
        // A null rule means overworld, an unknown world or a space world, where nothing is
        // limited.
        if (rule == null) {
            return;
        }
        if (!Rules.allowed(rule.share(), UniverseNumbers.offWorldCultivators, mob.m_217043_().m_188500_())) {
            event.setResult(Event.Result.DENY);
            return;
        }
        // Crowding is only checked for natural spawns, not for chunk generation.
        if (event.getSpawnType() != MobSpawnType.NATURAL) {
            return;
        }
        BlockPos at = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        // Every wandering cultivator in the box counts toward the cap, whatever its home world.
        int already = level.m_45976_(WanderingCultivatorEntity.class,
                new AABB(at).m_82377_(Rules.CROWD_REACH, Rules.CROWD_HEIGHT, Rules.CROWD_REACH)).size();
        if (Rules.crowded(already, rule.crowd())) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Worlds unknown to Universe are looked up in AdAstraWorlds. The height is floored to a block
     * y before it selects a sky band.
     */
    static Rule ruleAt(ServerLevel level, double y) {
        String here = Universe.idOf(level.m_46472_());
        if ("minecraft:overworld".equals(here)) {
            return null;
        }
        Universe.World world = Universe.worldOf(here);
        if (world == null) {
            world = AdAstraWorlds.worldOf(here);
        }
        if (world == null || world.kind() == Universe.Kind.SPACE) {
            return null;
        }
        return Rules.rule(here, Mth.m_14107_(y), theirPlanet(here, world));
    }

    /**
     * True only for a PLANET that is neither the overworld nor in this mod's namespace.
     */
    static boolean theirPlanet(String worldId, Universe.World world) {
        return world != null
                && world.kind() == Universe.Kind.PLANET
                && !Rules.ours(worldId)
                && !"minecraft:overworld".equals(worldId);
    }

    static boolean natural(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION;
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Does nothing when the homeWorldFloors setting is off.
        if (!UniverseNumbers.homeWorldFloors || !natural(event.getSpawnType())) {
            return;
        }
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        Rule rule = ruleAt(event.getLevel().m_6018_(), event.getY());
        if (rule == null || rule.floor() <= 0) {
            return;
        }
        CompoundTag given = event.getSpawnTag();
        // A realm already forced by the given spawn tag is left as it is.
        if (given != null && given.m_128441_(FORCED_REALM)) {
            return;
        }
        // Rolls a realm the same way CultivatorRealmRoller does for any cultivator, then lifts it
        // to the floor, so the usual spread is kept above the floor.
        int target = Rules.raised(
                CultivatorRealmRoller.roll(npc.m_217043_()).ordinal(), rule.floor());
        // The forced realm is written into a tag built from the given one, or into a new tag when
        // none was given.
        CompoundTag spawn = given == null ? new CompoundTag() : given.m_6426_();
        spawn.m_128359_(FORCED_REALM, Realm.values()[target].id());
        event.setSpawnTag(spawn);
    }
}
