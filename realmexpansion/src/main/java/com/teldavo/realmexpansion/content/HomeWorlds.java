/*
 * Gives each wandering cultivator a home dimension and shapes natural cultivator spawns outside
 * the Overworld. The server-side tick stamps any cultivator that has no home yet, and born stamps
 * new ones. stamp keeps the home in persistent data and mirrors it onto the mob, because homeOf
 * reads it from there on the client. panelWords and the name helpers turn a home id into panel
 * text. For natural spawns, onPositionCheck first denies by share and crowd using the rule from
 * ruleAt, then onFinalizeSpawn raises the rolled realm to that rule's floor through the
 * forced-realm spawn tag.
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

/**
 * A wandering cultivator's home world.
 *
 * <p>Every cultivator is stamped once with the dimension it calls home, and the panel names that home when it is
 * worth saying. Natural cultivator spawns outside the Overworld are thinned, capped per area and given a realm floor
 * by the rule of the world they appear in.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HomeWorlds {

    /** Persistent-data key: the dimension the cultivator calls home ("namespace:path"). **/
    public static final String TAG_HOME = "teldavo_realm_expansion:home_world";

    /** Spawn-tag key holding the realm a cultivator is forced to. **/
    static final String FORCED_REALM = "forcedRealmId";

    /** Lang key of the panel line naming a home world that has a translated name. **/
    static final String HOME_LINE = "hud.teldavo_realm_expansion.npc_home";

    /** Lang key of the panel line naming a home world by its readable path. **/
    static final String HOME_LINE_UNKNOWN = "hud.teldavo_realm_expansion.npc_home_unknown";

    private HomeWorlds() {
    }

    /** A world's spawn rule: the realm floor, the spawn share in percent and the most cultivators nearby. **/
    public record Rule(int floor, int share, int crowd) {}

    /** The pure decisions behind home worlds. **/
    public static final class Rules {

        /** The most cultivators near a spot. **/
        public static final int CROWD = 6;

        /** Horizontal reach of the crowd count. **/
        public static final double CROWD_REACH = 96.0;

        /** Vertical reach of the crowd count. **/
        public static final double CROWD_HEIGHT = 32.0;

        private Rules() {
        }

        /** The highest realm a floor may raise a roll to. **/
        public static final int TOP = Realm.TRUE_IMMORTAL.ordinal();

        /** The rule for a planet of another mod. **/
        public static final Rule THEIR_PLANET = new Rule(Realm.FOUNDATION_BUILDING.ordinal(), 12, 2);

        /** The sky-realm rules, one per height band. **/
        public static final Rule SKY_LOW = new Rule(Realm.QI_REFINING.ordinal(), 50, 4);

        public static final Rule SKY_MIDDLE = new Rule(Realm.GOLDEN_CORE.ordinal(), 50, 4);

        public static final Rule SKY_HIGH = new Rule(Realm.SOUL_FORMATION.ordinal(), 50, 4);

        /** The rules of our own worlds. **/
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

        /** Suffix of the lang key for the "of <world>" phrase, e.g. "world.teldavo_realm_expansion.nine_peaks.of". **/
        public static final String OF = ".of";

        /** Whether an id names one of our worlds, decided by namespace. **/
        public static boolean ours(String id) {
            return id != null && id.startsWith("teldavo_realm_expansion:");
        }

        /** The path part of "namespace:path". **/
        public static String pathOf(String id) {
            if(id == null) return "";
            int colon = id.indexOf(':');
            return colon < 0 ? id : id.substring(colon + 1);
        }

        /** Namespace part of "namespace:path". **/
        public static String namespaceOf(String id) {
            if(id == null) return "";
            int colon = id.indexOf(':');
            return colon < 0 ? "" : id.substring(0, colon);
        }

        /** The lang key naming a world, or null when the universe does not know the id. **/
        public static String nameKey(String id) {
            // Only worlds Universe.Rules.id accepts get a key; blank or unknown ids give null, so
            // callers fall back to readable text.
            if(id == null || id.isEmpty() ||Universe.Rules.id(id) == null) return null;
            String head = "world.teldavo_realm_expansion.";
            // Our own worlds use just the path, e.g. "world.teldavo_realm_expansion.ember";
            // other ids keep their namespace as an extra segment, e.g. "minecraft:the_nether"
            // gives "world.teldavo_realm_expansion.minecraft.the_nether".
            return ours(id) ? head + pathOf(id): head + namespaceOf(id) + "." + pathOf(id);
        }

        /** A readable name for a world: its path, title-cased, separators to spaces ("iron_peak" to "Iron Peak"). **/
        public static String readable(String path) {
            if(path == null) return "";
            StringBuilder out = new StringBuilder();
            boolean startOfWord = true;
            for(int i = 0; i < path.length(); i++) {
                char c = path.charAt(i);
                // Any run of separators only marks the next letter as a word start, so doubled
                // separators collapse into one space.
                if(c == '_' || c == '/' || c == '.' || c == '-' || c == ' ') {
                    startOfWord = true;
                    continue;
                }
                // The first word gets no leading space, so "_moon" gives "Moon"; "sky/realm-2"
                // traces to "Sky Realm 2".
                if(startOfWord && out.length() > 0) out.append(' ');
                out.append(startOfWord ? Character.toUpperCase(c) : c);
                startOfWord = false;
            }
            return out.toString();
        }

        /** Whether the panel names a home: never for a blank home, nor for an Overworld cultivator in the Overworld. **/
        public static boolean says(String home, String here) {
            if(home == null || home.isEmpty()) return false;
            // An Overworld cultivator seen anywhere else still names its home, and a cultivator
            // from any other world names its home even when standing in it.
            if("minecraft:overworld".equals(home) && home.equals(here)) return false;
            return true;
        }

        /** The rule for a world by id: the sky realm by height band, another mod's planet by [THEIR_PLANET], otherwise [NONE]. **/
        public static Rule rule(String id, int y, boolean theirPlanet) {
            if(id == null) return NONE;
            // Named worlds win over every other case, and their rule does not depend on the
            // height.
            Rule own = OURS.get(id);
            if(own != null) return own;
            if("teldavo_realm_expansion:sky_realm".equals(id)) {
                int band = SkyRealmSpawns.Rules.band(y);
                // Band 0 or below gives SKY_LOW, band 1 gives SKY_MIDDLE, and any higher band
                // gives SKY_HIGH.
                return band <= 0 ? SKY_LOW : band == 1 ? SKY_MIDDLE : SKY_HIGH;
            }
            return theirPlanet ? THEIR_PLANET: NONE;
        }

        /** No floor, full share and no crowd cap. **/
        public static final Rule NONE = new Rule(0, 100, Integer.MAX_VALUE);

        /** The floor alone of [rule]. **/
        public static int floor(String id, int y, boolean theirPlanet) {
            return rule(id, y, theirPlanet).floor();
        }

        /** Every world with a rule of its own. **/
        public static Set<String> worldsNamed() {
            return OURS.keySet();
        }

        /** The rolled realm, or the floor (capped at [TOP]) when the roll is beneath it. **/
        public static int raised(int rolled, int floor) {
            // A roll already at or above the floor is kept, even above TOP. Otherwise the floor is
            // used, but never above TOP: rolled 1 with floor 3 gives 3.
            return rolled >= floor ? rolled : Math.min(floor, TOP);
        }

        /** True if [roll] (0–1) falls under [share] percent of [total] percent; both are clamped to 0–100. **/
        public static boolean allowed(int share, int total, double roll) {
            int s = Math.max(0, Math.min(100, share));
            int t = Math.max(0, Math.min(100, total));
            // Both clamped percents multiply to a chance out of 10000. For share 20 and total 50
            // that is 1000, so a roll below 0.1 (a 10% chance) passes; with either at 0 nothing
            // passes.
            return roll * 10000.0 < (double) s * t;
        }

        /** Whether [already] cultivators nearby reach the cap [crowd]. **/
        public static boolean crowded(int already, int crowd) {
            // The cap is inclusive: with crowd 3, three cultivators already nearby deny the spawn.
            return already >= crowd;
        }

        /** The home to stamp on an unstamped mob: the world it is in if that has air, otherwise the Overworld. **/
        public static String unstampedHome(String here, boolean hereBreathes) {
            // A blank or null current world, or one without air, falls back to the Overworld, so a
            // mob is never stamped with an airless world it cannot call home.
            return hereBreathes && here != null && !here.isEmpty() ? here : "minecraft:overworld";
        }

        /** Whether a mob can breathe here: anywhere with air, or in its own home world. **/
        public static boolean breathesHere(String home, String here, boolean hereHasAir) {
            if(hereHasAir) return true;
            // Without air, a mob breathes only in a world equal to its known, non-blank home.
            return home != null && !home.isEmpty() && here != null && home.equals(here);
        }
    }

    /** The home world of an entity ([TAG_HOME]), or null if unknown. **/
    public static String homeOf(Entity who) {
        if(who == null) return null;
        // The client has no persistent data; it reads the home mirrored onto the mob.
        if(who.m_9236_().m_5776_()) {
            if(who instanceof NpcHomeHolder h) {
                String home = h.realmexp$homeWorld();
                return home != null && !home.isEmpty() ? home : null;
            }
            return null;
        }
        // On the server the home lives only in persistent data; a missing key gives null instead
        // of a default.
        CompoundTag tag = who.getPersistentData();
        return tag.m_128441_(TAG_HOME) ? tag.m_128461_(TAG_HOME): null;
    }

    /** Stamps [homeIfNone] as the home unless one is already set. (Server) **/
    static void stamp(WanderingCultivatorEntity npc, String homeIfNone) {
        CompoundTag tag = npc.getPersistentData();
        // The first home written is kept. Later calls, and calls with null such as from
        // onLivingTick, only refresh the mirror below.
        if(!tag.m_128441_(TAG_HOME) && homeIfNone != null) tag.m_128359_(TAG_HOME, homeIfNone);
        // Mirror it onto the mob so the client can read it.
        if(npc instanceof NpcHomeHolder h) {
            String home = tag.m_128461_(TAG_HOME);
            // The mirror is set only when it differs from the stored value, so repeated ticks
            // leave an up-to-date mob untouched.
            if(!home.equals(h.realmexp$homeWorld())) h.realmexp$setHomeWorld(home);
        }
    }

    /** The panel lines for a cultivator: its home when worth saying and its errand, or null when there is nothing to say. **/
    public static Component panelWords(Object cultivator) {
        try {
            // Anything that is not an entity, and any failure while building the text, gives null,
            // so the panel shows nothing rather than failing.
            if(!(cultivator instanceof Entity who)) return null;
            String home = homeOf(who);
            String here = Universe.idOf(who.m_9236_().m_46472_());
            Component from = Rules.says(home, here) ? homeWords(home) : null;
            Component errand = Errands.words(who);
            // With no errand, the home line alone is shown; this may itself be null when the home
            // is not worth saying.
            if(errand == null) return from;
            // A fleeing cultivator shows only its errand.
            boolean fleeing = who instanceof NpcHomeHolder h &&
                "flee".equals(Errands.Rules.word(h.realmexp$errand()));
            // When both exist and the mob is not fleeing, the errand is joined after the home
            // line.
            return from == null || fleeing ? errand: from.m_6881_().m_7220_(errand);
        } catch(Throwable nothingToSay) {
            return null;
        }
    }

    /** The home line: the translated "of <world>" phrase where one exists, else the readable path. **/
    public static Component homeWords(String home) {
        String key = Rules.nameKey(home);
        // The translated "of" phrase is used only when the current language holds a key for it;
        // otherwise the line uses the readable path, e.g. "Nine Peaks".
        if(key != null && Language.m_128107_().m_6722_(key + Rules.OF)) return Component.m_237110_(HOME_LINE, Component.m_237115_(key + Rules.OF));
        return Component.m_237110_(HOME_LINE_UNKNOWN, Rules.readable(Rules.pathOf(home)));
    }

    /** The name of a world: its translation where it has a key, with the readable path as fallback. **/
    public static Component worldName(String id) {
        String readable = Rules.readable(Rules.pathOf(id));
        String key = Rules.nameKey(id);
        // A known world gets a translatable name with the readable path as its fallback text, and
        // an unknown one gets the readable path as plain text.
        return key == null ? Component.m_237113_(readable) : Component.m_264568_(key, readable);
    }

    /** "of Nine Peaks": the "of" phrase for a world, with a readable fallback. **/
    public static Component fromWords(String home) {
        String key = Rules.nameKey(home);
        String readable = Rules.readable(Rules.pathOf(home));
        // The readable fallback here includes "of ", but for unknown worlds the plain text is the
        // bare readable path without it.
        return key == null ? Component.m_237113_(readable) : Component.m_264568_(key + Rules.OF, "of " + readable);
    }

    /** Whether a cultivator can breathe in [level]; false for anything else. **/
    public static boolean breathesHere(LivingEntity who, ServerLevel level) {
        if(!(who instanceof WanderingCultivatorEntity)) return false;
        String here = Universe.idOf(level.m_46472_());
        // Air is looked up for the current world, and the stored home lets a cultivator breathe in
        // its own airless world.
        return Rules.breathesHere(homeOf(who), here, Universe.hasAir(here));
    }

    /** Stamps every cultivator that has no home yet. **/
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if(!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        // Only server levels stamp, since homes are stored in persistent data there.
        if(!(npc.m_9236_() instanceof ServerLevel level)) return;
        String unstamped = null;
        if(!npc.getPersistentData().m_128441_(TAG_HOME)) {
            String here = Universe.idOf(level.m_46472_());
            // An unstamped cultivator gets its current world if that has air, otherwise the
            // Overworld.
            unstamped = Rules.unstampedHome(here, Universe.hasAir(here));
        }
        // stamp is called every tick even when already stamped, so the client mirror keeps
        // matching the stored home.
        stamp(npc, unstamped);
    }

    /** Stamps a newly spawned cultivator with the dimension it spawned in. **/
    public static void born(WanderingCultivatorEntity npc, ServerLevelAccessor where) {
        // Unlike the tick path, this stamps the spawn world without checking for air. It runs only
        // if no home is set yet.
        stamp(npc, Universe.idOf(where.m_6018_().m_46472_()));
    }

    /** Whether a world is a planet of another mod. **/
    static boolean theirPlanet(String id, Universe.World world) {
        // A world counts as another mod's planet only when Universe marks it as a planet and it is
        // neither ours nor the Overworld.
        return world != null && world.kind() == Universe.Kind.PLANET && !Rules.ours(id) && !"minecraft:overworld".equals(id);
    }

    /** The spawn types made by the world itself. **/
    static boolean natural(MobSpawnType how) {
        // Spawner, command, breeding and all other spawn types are left alone by the home-world
        // rules.
        return how == MobSpawnType.NATURAL || how == MobSpawnType.CHUNK_GENERATION;
    }

    /** The rule at a height in a level, or null in the Overworld, in space and in unknown worlds. **/
    static Rule ruleAt(ServerLevel level, double y) {
        // Overworld, space and unknown worlds give null, so the spawn handlers skip them entirely.
        String here = Universe.idOf(level.m_46472_());
        if("minecraft:overworld".equals(here)) return null;
        Universe.World world = Universe.worldOf(here);
        // A world the universe does not chart is known by Ad Astra's planet files, where they name it.
        if(world == null) world = AdAstraWorlds.worldOf(here);
        if(world == null || world.kind() == Universe.Kind.SPACE) return null;
        // The height is rounded down to a block height before picking the sky-realm band.
        return Rules.rule(here, Mth.m_14107_(y), theirPlanet(here, world));
    }

    /** Thins natural cultivator spawns by the world's share and caps how many gather in one area. **/
    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if(!natural(event.getSpawnType())) return;
        if(!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        ServerLevel level = event.getLevel().m_6018_();
        Rule rule = ruleAt(level, event.getY());
        if(rule == null) return;
        // The world's share is scaled by the configured off-world percentage, and the cultivator's
        // own random source supplies the roll.
        if(!Rules.allowed(rule.share(), UniverseNumbers.offWorldCultivators, npc.m_217043_().m_188500_())) {
            event.setResult(Event.Result.DENY);
            return;
        }
        // Chunk-generation spawns are never crowded out.
        if(event.getSpawnType() != MobSpawnType.NATURAL) return;
        // The crowd count spans a box grown from the spawn block by CROWD_REACH horizontally and
        // CROWD_HEIGHT vertically in each direction, about 193 by 65 by 193 blocks.
        BlockPos at = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        int already = level.m_45976_(WanderingCultivatorEntity.class,
            new AABB(at).m_82377_(Rules.CROWD_REACH, Rules.CROWD_HEIGHT, Rules.CROWD_REACH)).size();
        if(Rules.crowded(already, rule.crowd())) event.setResult(Event.Result.DENY);
    }

    /** Raises the realm of a naturally spawned cultivator to the world's floor, unless a realm is already forced. **/
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // The whole floor raise can be turned off through UniverseNumbers.homeWorldFloors, while
        // the spawn thinning above still applies.
        if(!UniverseNumbers.homeWorldFloors) return;
        if(!natural(event.getSpawnType())) return;
        if(!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        Rule rule = ruleAt(event.getLevel().m_6018_(), event.getY());
        if(rule == null) return;
        // A floor of 0, as in NONE, means no raise is needed.
        if(rule.floor() <= 0) return;
        CompoundTag given = event.getSpawnTag();
        // A realm already forced by the spawn tag is always respected.
        if(given != null && given.m_128441_(FORCED_REALM)) return;
        // The realm is rolled here the same way the cultivator would roll it and then raised, so
        // the outcome is at least the floor (capped at TOP). The result is always a valid ordinal,
        // because it is either the rolled value or at most TOP.
        int target = Rules.raised(CultivatorRealmRoller.roll(npc.m_217043_()).ordinal(), rule.floor());
        CompoundTag spawn = given == null ? new CompoundTag() : given.m_6426_();
        // The raised realm is passed on as its id under FORCED_REALM, which forces it when the
        // cultivator applies its spawn tag.
        spawn.m_128359_(FORCED_REALM, Realm.values()[target].id());
        event.setSpawnTag(spawn);
    }
}
