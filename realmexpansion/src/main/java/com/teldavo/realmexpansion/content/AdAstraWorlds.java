package com.teldavo.realmexpansion.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reads Ad Astra's own planet files.
 *
 * <p>Every planet Ad Astra ships keeps the facts the chart needs in its own
 * data folder &mdash; the world's name, the air to breathe, the gravity, the
 * sun's strength &mdash; so this reads those files as the game's data loads.
 * Nothing is copied into this mod.</p>
 *
 * <p>Two shapes of that folder exist, a current one and an older one, and
 * both are read.  Where a world is written in both, the current file's entry
 * stands.</p>
 *
 * <h2>Worlds that are not there</h2>
 *
 * <p>A planet described in a file but not registered as a world is never
 * handed to the chart: the planets kept are the ones registered (see
 * {@link #worldsOf}).</p>
 *
 * <p>Everything in {@link Rules} is pure so it can be checked without a
 * running game; what touches the running game happens only as the game reads
 * its data.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdAstraWorlds {

    /** Ad Astra's mod id. */
    public static final String MOD = "ad_astra";

    /** The folder Ad Astra keeps its own planet data in. */
    public static final String FOLDER = "planets";

    /**
     * The same planets, as an older Ad Astra keeps them, under a folder since
     * renamed.  Each file there describes a planet together with its orbit.
     */
    public static final String OLDER_FOLDER = "planet_data/planets";

    /** The prefix every sphere this hangs on the chart is named with. */
    public static final String PREFIX = "aa_";

    private AdAstraWorlds() {
    }

    /**
     * The pure half of reading the files: the ways either file can write a
     * planet down, left apart from anything that needs a world &mdash; reading
     * a planet, an older planet against a newer one, gathering the orbits, and
     * ordering every planet read by its sun's strength.  {@link AdAstraWorlds}
     * keeps only the part of gathering the files that is tied to the running
     * game, and every word here can be read without a world.
     */
    public static final class Rules {

        /** Earth. */
        public static final double EARTH = 9.807;

        /** The height at which a planet's way up into its orbit is found. */
        public static final double SKY = 640;

        /** The height given to the way up into an orbit. */
        public static final double LEAVE = 600;

        private Rules() {
        }

        /** The colour each known world's sphere is drawn in. */
        static final Map<String, Integer> GLOWS = Map.ofEntries(
                Map.entry("minecraft:overworld", 0xA0376072),
                Map.entry("ad_astra:moon", 0xA0959EB3),
                Map.entry("ad_astra:mars", 0xA0A4552F),
                Map.entry("ad_astra:venus", 0xA0E4AE6A),
                Map.entry("ad_astra:mercury", 0xA0825772),
                Map.entry("ad_astra:glacio", 0xA0B9CDE4),
                Map.entry("adastraextra:phobos", 0xA09A7C78),
                Map.entry("adastraextra:deimos", 0xA0BBAB8F),
                Map.entry("adastraextra:jupiter", 0xA0814D1A),
                Map.entry("adastraextra:saturn", 0xA081654A),
                Map.entry("adastraextra:uranus", 0xA08ABDBD),
                Map.entry("adastraextra:neptune", 0xA04174A7),
                Map.entry("adastraextra:adrastea", 0xA08E8E8E),
                Map.entry("adastraextra:thebe", 0xA0999999),
                Map.entry("adastraextra:amalthea", 0xA09B9B9B),
                Map.entry("adastraextra:metis", 0xA0B2B2B2));

        /** The colour of any other world's sphere. */
        static final int OTHER_GLOW = 0xA0B4B4B4;

        /** The shape a translation key must have to be kept. */
        static final Pattern KEY_SHAPE = Pattern.compile("[a-z0-9_.-]+");

        /**
         * A figure as a percentage of Earth's pull, or NaN where the pull is
         * not a finite number.
         */
        public static double percent(double gravity) {
            return Double.isNaN(gravity) || Double.isInfinite(gravity)
                    ? Double.NaN : gravity / EARTH * 100.0;
        }

        /**
         * A file's name, tidied &mdash; the last part of its path, lower-cased,
         * with anything but letters, digits and underscores made an underscore.
         */
        public static String name(String fileId) {
            if (fileId == null) {
                return "";
            }

            String path = fileId.contains(":") ? fileId.substring(fileId.indexOf(':') + 1) : fileId;

            if (path.contains("/")) {
                path = path.substring(path.lastIndexOf('/') + 1);
            }

            return path.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        }

        // READING ONE PLANET ------------------------------------------------

        /**
         * Read a world's id, taking the minecraft namespace where none is
         * written; null where the key holds no string.
         */
        public static String world(JsonObject root, String key) {
            if (root == null || !root.has(key) || !root.get(key).isJsonPrimitive()) {
                return null;
            }

            JsonPrimitive value = root.getAsJsonPrimitive(key);

            if (!value.isString()) {
                return null;
            }

            String text = value.getAsString().trim();

            return Universe.Rules.id(text.contains(":") ? text : "minecraft:" + text);
        }

        /** Read a figure that may be a number or a true or false, so the fact can also go unset. */
        static double number(JsonObject root, String key) {
            if (root == null || !root.has(key) || !root.get(key).isJsonPrimitive()) {
                return Double.NaN;
            }

            JsonPrimitive value = root.getAsJsonPrimitive(key);

            if (value.isNumber()) {
                return value.getAsDouble();
            }

            if (value.isBoolean()) {
                return value.getAsBoolean() ? 1.0 : 0.0;
            }

            return Double.NaN;
        }

        /** Read a whole-numbered figure that may be a number or a true or false, so the fact can also go unset. */
        static Integer whole(JsonObject root, String key) {
            double value = number(root, key);

            return Double.isNaN(value) || Double.isInfinite(value) ? null : (int) value;
        }

        /** Read a flag that may be a number or a true or false, so the fact can also go unset. */
        static Boolean flag(JsonObject root, String key) {
            if (root == null || !root.has(key) || !root.get(key).isJsonPrimitive()) {
                return null;
            }

            JsonPrimitive value = root.getAsJsonPrimitive(key);

            if (value.isBoolean()) {
                return value.getAsBoolean();
            }

            if (value.isNumber()) {
                return value.getAsNumber().byteValue() != 0;
            }

            return null;
        }

        /** The translation key a planet is named by, built from its world's id. */
        public static String planetKey(String dimension) {
            if (dimension == null || !dimension.contains(":")) {
                return null;
            }

            String ns = dimension.substring(0, dimension.indexOf(':'));
            String path = dimension.substring(dimension.indexOf(':') + 1);

            return "planet." + ns + "." + path;
        }

        /** One planet read in the language Ad Astra lays down for it now, and read whole &mdash; every fact asked here carried, spoken properly, or else there is nothing to show. */
        public static Planet current(String fileId, JsonObject root) {
            if (root == null) {
                return null;
            }

            String dimension = world(root, "dimension");
            Boolean oxygen = flag(root, "oxygen");
            double gravity = number(root, "gravity");
            Integer light = whole(root, "solar_power");
            String system = world(root, "solar_system");

            if (dimension == null || oxygen == null || Double.isNaN(percent(gravity))
                    || light == null || system == null
                    || whole(root, "temperature") == null || whole(root, "tier") == null) {
                return null;
            }

            // a spoken orbit that is no place at all is not an orbit
            String orbit = null;

            if (root.has("orbit")) {
                orbit = world(root, "orbit");

                if (orbit == null) {
                    return null;
                }
            }

            return new Planet(name(fileId), dimension, gravity, oxygen, orbit, system,
                    light, null, planetKey(dimension), true, 0);
        }

        /**
         * One planet read in the language an older Ad Astra laid down for
         * it &mdash; handing back the planet itself and the orbit kept beside
         * it, since these files describe both.  The orbit is given no gravity
         * and no air, and a planet that names no system is left naming none.
         */
        public static List<Planet> older(String fileId, JsonObject root) {
            if (root == null) {
                return List.of();
            }

            String dimension = world(root, "world");
            String orbit = world(root, "orbit_world");
            double gravity = number(root, "gravity");
            Boolean oxygen = flag(root, "has_oxygen");

            if (dimension == null || orbit == null || dimension.equals(orbit)
                    || Double.isNaN(percent(gravity)) || oxygen == null) {
                return List.of();
            }

            // the planet takes its own sun's strength where the file gives one, else the orbit's;
            // the orbit takes its own, else the planet's
            String system = world(root, "solar_system");
            Integer onPlanet = whole(root, "solar_power");
            Integer inOrbit = whole(root, "orbit_solar_power");
            int planetLight = onPlanet != null ? onPlanet : inOrbit != null ? inOrbit : 0;
            int orbitLight = inOrbit != null ? inOrbit : planetLight;

            String parent = world(root, "parent_world");

            // the name key is taken only where the file gives one of the right shape
            String key = null;

            if (root.has("translation") && root.get("translation").isJsonPrimitive()) {
                String text = root.get("translation").getAsString().trim();

                if (KEY_SHAPE.matcher(text).matches()) {
                    key = text;
                }
            }

            String name = name(fileId);

            return List.of(
                    new Planet(name, dimension, gravity, oxygen, orbit, system,
                            planetLight, dimension.equals(parent) ? null : parent, key, false, 0),
                    new Planet(name + "_orbit", orbit, 0.0, false, null, system,
                            orbitLight, null, null, false, 0));
        }

        /**
         * One reading of every planet, whichever file it came from &mdash;
         * the older files first, so that where a world is written in both,
         * the current file's entry is the one chosen.  Where the registered
         * worlds are known, only planets whose world is registered are kept,
         * each with its floor height; where they are not, every planet is kept.
         */
        public static List<Planet> read(Map<String, JsonElement> current,
                Map<String, JsonElement> older, Map<String, Integer> worlds) {
            Map<String, Planet> byWorld = new LinkedHashMap<>();

            if (older != null) {
                for (Map.Entry<String, JsonElement> file : new TreeMap<>(older).entrySet()) {
                    if (file.getValue() == null || !file.getValue().isJsonObject()) {
                        continue;
                    }

                    for (Planet planet : older(file.getKey(), file.getValue().getAsJsonObject())) {
                        byWorld.put(planet.dimension(), planet);
                    }
                }
            }

            if (current != null) {
                for (Map.Entry<String, JsonElement> file : new TreeMap<>(current).entrySet()) {
                    if (file.getValue() == null || !file.getValue().isJsonObject()) {
                        continue;
                    }

                    Planet planet = current(file.getKey(), file.getValue().getAsJsonObject());

                    if (planet != null) {
                        byWorld.put(planet.dimension(), planet);
                    }
                }
            }

            List<Planet> out = new java.util.ArrayList<>();
            for (Planet planet : byWorld.values()) {
                if (worlds == null) {
                    out.add(planet);
                    continue;
                }
                if (worlds.containsKey(planet.dimension())) {
                    Integer floor = worlds.get(planet.dimension());
                    out.add(planet.onFloor(floor == null ? 0 : floor));
                }
            }
            return List.copyOf(out);
        }

        /**
         * The orbit a planet keeps, or null where the world is no planet or
         * its orbit is not one that was read.
         */
        public static String orbitOf(List<Planet> planets, String dimension) {
            if (planets == null || dimension == null) {
                return null;
            }

            Map<String, Planet> byWorld = byWorld(planets);
            Planet planet = byWorld.get(dimension);

            if (planet == null || planet.isOrbit()) {
                return null;
            }

            Planet orbit = byWorld.get(planet.orbit());

            return orbit != null && orbit.isOrbit() ? orbit.dimension() : null;
        }

        static Map<String, Planet> byWorld(List<Planet> planets) {
            Map<String, Planet> out = new LinkedHashMap<>();

            if (planets != null) {
                for (Planet planet : planets) {
                    out.put(planet.dimension(), planet);
                }
            }

            return out;
        }

        /**
         * The sun's strength a planet is ordered by: its orbit's where the
         * orbit was read, else its own.
         */
        public static int light(Planet planet, Map<String, Planet> byWorld) {
            Planet orbit = planet.orbit() == null ? null : byWorld.get(planet.orbit());

            return orbit != null ? orbit.light() : planet.light();
        }

        /**
         * Every system, by its id, with its planets in the order they are laid
         * out: the strongest sun first, ties broken by name, and each planet's
         * moons, by name, right after it.
         */
        public static Map<String, List<Planet>> systems(List<Planet> planets) {
            Map<String, Planet> byWorld = byWorld(planets);
            Map<String, List<Planet>> grouped = new TreeMap<>();
            Map<String, List<Planet>> moons = new HashMap<>();

            for (Planet planet : byWorld.values()) {
                if (planet.isOrbit()) {
                    continue;
                }

                if (moon(planet, byWorld)) {
                    moons.computeIfAbsent(planet.parent(), k -> new java.util.ArrayList<>()).add(planet);
                } else {
                    grouped.computeIfAbsent(systemOf(planet), k -> new java.util.ArrayList<>()).add(planet);
                }
            }

            Map<String, List<Planet>> out = new LinkedHashMap<>();

            for (Map.Entry<String, List<Planet>> system : grouped.entrySet()) {
                List<Planet> round = new java.util.ArrayList<>(system.getValue());

                // strongest sun first, ties broken by name
                round.sort((a, b) -> {
                    int nearer = Integer.compare(light(b, byWorld), light(a, byWorld));

                    return nearer != 0 ? nearer : a.name().compareTo(b.name());
                });

                List<Planet> ordered = new java.util.ArrayList<>();

                for (Planet planet : round) {
                    ordered.add(planet);
                    List<Planet> own = moons.getOrDefault(planet.dimension(), List.of());
                    List<Planet> sorted = new java.util.ArrayList<>(own);
                    sorted.sort((a, b) -> a.name().compareTo(b.name()));
                    ordered.addAll(sorted);
                }

                out.put(system.getKey(), List.copyOf(ordered));
            }

            return out;
        }

        static String systemOf(Planet planet) {
            return planet.system() == null ? "" : planet.system();
        }

        /** Whether a planet is a moon of a planet in its own system, and so settled in beside its parent rather than set in the system on its own. */
        public static boolean moon(Planet planet, Map<String, Planet> byWorld) {
            Planet parent = planet.parent() == null ? null : byWorld.get(planet.parent());

            return parent != null && !parent.isOrbit() && parent.parent() == null
                    && systemOf(planet).equals(systemOf(parent));
        }

        // PLACING -----------------------------------------------------------

        /** How many worlds each ring holds. */
        public static final int PER_RING = 30;

        /** How far out the first ring is. */
        public static final double START = 6000;

        /** How much further out each next ring runs. */
        public static final double RING_GAP = 3000;

        /** The height the first ring rides at. */
        public static final double RING_Y = 2000;

        /** How much higher each ring rides than the one before. */
        public static final double RING_RISE = 1200;

        /** The radius of a planet's sphere on the chart. */
        public static final double RADIUS = 200.0;

        /** The room above a planet's sphere, per step of the well's reach. */
        public static final double GAP = 200.0;

        /** The room left beside a sphere. */
        public static final double BESIDE = 60.0;

        /**
         * The position a world is set at, from its place in the order of all
         * systems: rings of the same number of worlds, each further out and
         * higher than the last, and turned half a step against the one before.
         */
        public static Universe.Point at(int slot) {
            int ring = Math.max(0, slot) / PER_RING;
            int place = Math.max(0, slot) % PER_RING;
            double radius = START + ring * RING_GAP;
            // start a quarter turn round and sweep backwards, each ring offset by half a step
            double turn = Math.PI / 2.0 - 2.0 * Math.PI * (place + ring / 2.0) / PER_RING;

            return new Universe.Point(radius * Math.cos(turn),
                    RING_Y + ring * RING_RISE, radius * Math.sin(turn));
        }

        /**
         * Every world placed in one pass, a system at a time, with an empty
         * slot left between one system and the next.
         */
        public static Map<String, Universe.Point> placed(List<Planet> planets) {
            Map<String, Universe.Point> out = new LinkedHashMap<>();
            int slot = 0;

            for (List<Planet> system : systems(planets).values()) {
                for (Planet planet : system) {
                    out.put(planet.dimension(), at(slot++));
                }

                slot++;
            }

            return out;
        }

        /**
         * The point an orbit's edge leads to: above the planet's sphere,
         * raised further the wider the well's reach.
         */
        public static Universe.Point over(Universe.Point centre, double wellReach) {
            return new Universe.Point(centre.x(), centre.y() + GAP * Math.max(1.0, wellReach) + BESIDE, centre.z());
        }

        /** The colour a world's sphere is drawn in. */
        public static int glow(String dimension) {
            Integer known = GLOWS.get(dimension);

            return known == null ? OTHER_GLOW : known;
        }

        /** Whether a placed world would clear the things already hung. */
        public static boolean clear(Universe.Sphere sphere, List<Universe.Sphere> hung) {
            for (Universe.Sphere other : hung) {
                if (sphere.distance(other.x(), other.y(), other.z())
                        < sphere.radius() + other.radius()) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Whether the way down from an orbit to its planet is ours to add: it
         * is, unless both the planet and its orbit were read from Ad Astra's
         * current files.
         */
        public static boolean ourWayDown(Planet planet, Planet orbit) {
            return !planet.theirs() || !orbit.theirs();
        }

        // LAYERING ----------------------------------------------------------

        /**
         * The same chart with the worlds read from Ad Astra added, drawn
         * where the rules above select them; the chart unchanged wherever
         * they do not.
         *
         * @param chart    the chart of the known dimensions; null gives an
         *                 empty chart.
         * @param settings the options.
         * @param planets  the worlds read from Ad Astra's own files.
         */
        public static Universe.Chart overlay(Universe.Chart chart, Settings settings, List<Planet> planets) {
            if (chart == null) {
                return Universe.Chart.empty();
            }

            if (settings == null || !settings.on() || planets == null || planets.isEmpty()) {
                return chart;
            }

            Map<String, Planet> byWorld = byWorld(planets);

            // ON THE LIST
            Map<String, Universe.World> worlds = new LinkedHashMap<>(chart.worlds());

            for (Planet planet : byWorld.values()) {
                Universe.World had = worlds.get(planet.dimension());

                Universe.World world = had != null
                        ? new Universe.World(had.id(), had.kind(), had.gravity(), had.air(),
                                had.theirs() || planet.theirs())
                        : new Universe.World(planet.dimension(),
                                planet.isOrbit() ? Universe.Kind.SPACE : Universe.Kind.PLANET,
                                percent(planet.gravity()), planet.oxygen(), planet.theirs());

                worlds.put(planet.dimension(), world);
            }

            // THE WAY UP AND THE WAY DOWN
            Map<String, List<Universe.Door>> doors = new LinkedHashMap<>(chart.doors());

            for (Planet planet : byWorld.values()) {
                Planet orbit = planet.isOrbit() ? null : byWorld.get(planet.orbit());

                if (orbit == null || !orbit.isOrbit()) {
                    continue;
                }

                List<Universe.Door> own = new java.util.ArrayList<>();
                boolean elsewhere = false;

                for (Universe.Door door : chart.doorsOf(planet.dimension())) {
                    if (door.above()) {
                        if (!orbit.dimension().equals(door.target())) {
                            elsewhere = true;
                        }

                        continue;
                    }

                    own.add(door);
                }

                // the way up into the orbit, only where no door up leads elsewhere already
                if (!elsewhere) {
                    own.add(new Universe.Door(planet.dimension(), SKY, true,
                            orbit.dimension(), 0.0, LEAVE, 0.0, true));
                    doors.put(planet.dimension(), List.copyOf(own));
                }

                // the way back down, only where the orbit has no way down yet
                List<Universe.Door> down = new java.util.ArrayList<>(chart.doorsOf(orbit.dimension()));
                boolean floored = down.stream().anyMatch(d -> !d.above());

                if (ourWayDown(planet, orbit) && !floored) {
                    down.add(new Universe.Door(orbit.dimension(), orbit.floor(), false,
                            planet.dimension(), 0.0, 0.0, 0.0, true));
                    doors.put(orbit.dimension(), List.copyOf(down));
                }
            }

            // THE LANES UP TO THEM
            Map<String, List<Universe.Sphere>> spheres = new LinkedHashMap<>(chart.spheres());
            Map<String, Universe.Edge> edges = new LinkedHashMap<>(chart.edges());
            Universe.World ours = worlds.get(settings.system());

            if (settings.lanes() && ours != null && ours.kind() == Universe.Kind.SPACE && !ours.theirs()) {
                List<Universe.Sphere> hung = new java.util.ArrayList<>(chart.spheresIn(settings.system()));
                hung.removeIf(s -> s.name().startsWith(PREFIX));

                for (Map.Entry<String, Universe.Point> place : placed(planets).entrySet()) {
                    Planet planet = byWorld.get(place.getKey());
                    Universe.Point at = place.getValue();

                    boolean throughRealm = "minecraft:overworld".equals(planet.dimension())
                            && settings.realmSky() != null && worlds.containsKey(settings.realmSky());

                    Universe.Sphere sphere = new Universe.Sphere(settings.system(), PREFIX + planet.name(),
                            at.x(), at.y(), at.z(), RADIUS,
                            throughRealm ? settings.realmSky() : planet.dimension(), null,
                            new Universe.Picture("", 0f, 0f, 0f, glow(planet.dimension())));

                    if (!clear(sphere, hung)) {
                        continue;
                    }

                    hung.add(sphere);

                    Planet orbit = byWorld.get(planet.orbit());

                    if (orbit != null && orbit.isOrbit() && settings.edge() > 0.0) {
                        edges.put(orbit.dimension(), new Universe.Edge(orbit.dimension(),
                                settings.edge(), settings.system(), over(at, settings.wellReach())));
                    }
                }

                spheres.put(settings.system(), List.copyOf(hung));
            }

            return new Universe.Chart(Collections.unmodifiableMap(worlds),
                    Collections.unmodifiableMap(doors), Collections.unmodifiableMap(spheres),
                    Collections.unmodifiableMap(edges));
        }

        /** The translation key that names a world, read from the very files it is laid down in. */
        public static String nameKeyOf(List<Planet> planets, String dimension) {
            if (planets == null || dimension == null) {
                return null;
            }

            for (Planet planet : planets) {
                if (dimension.equals(planet.dimension())) {
                    return planet.nameKey();
                }
            }

            return null;
        }

        /** Whether a world is a planet surface rather than an orbit around one. */
        public static boolean planet(List<Planet> planets, String dimension) {
            if (planets == null || dimension == null) {
                return false;
            }

            for (Planet planet : planets) {
                if (dimension.equals(planet.dimension())) {
                    return !planet.isOrbit();
                }
            }

            return false;
        }

        /**
         * Whether a world was read from Ad Astra's current files; false for
         * any world not read at all.
         */
        public static boolean runs(List<Planet> planets, String dimension) {
            if (planets == null || dimension == null) {
                return false;
            }

            for (Planet planet : planets) {
                if (dimension.equals(planet.dimension())) {
                    return planet.theirs();
                }
            }

            return false;
        }
    }

    /**
     * One planet or orbit, as the chart is told of it.
     *
     * @param name      the file's name for it &mdash; also its sphere's name.
     * @param dimension its dimension.
     * @param gravity   its gravity as the file gives it; 0 for an orbit read
     *                  from an older file.
     * @param oxygen    whether it has air to breathe.
     * @param orbit     its orbit's dimension, or null where this is itself an orbit.
     * @param system    its solar system's id.
     * @param light     the sun's strength.
     * @param parent    the world it is a moon of, or null where it is none.
     * @param nameKey   the translation key that names it, or null where none is known.
     * @param theirs    whether it was read from Ad Astra's current files.
     * @param floor     the height its world's floor is laid at.
     */
    public record Planet(String name, String dimension, double gravity, boolean oxygen,
            String orbit, String system, int light, String parent, String nameKey,
            boolean theirs, int floor) {

        /** Whether this is an orbit rather than a planet's surface. */
        public boolean isOrbit() {
            return orbit == null;
        }

        /** The same planet with its floor settled. */
        public Planet onFloor(int height) {
            return new Planet(name, dimension, gravity, oxygen, orbit, system, light,
                    parent, nameKey, theirs, height);
        }
    }

    /**
     * The options a reading is laid down by, gathered apart from the running
     * world so a reading can be run without one.
     *
     * @param on        whether the chart shows Ad Astra's worlds at all &mdash;
     *                  already carrying {@link UniverseNumbers#adAstraWorlds} and
     *                  Ad Astra's presence both ways.
     * @param lanes     {@link UniverseNumbers#xiaoSystem} &mdash; whether the planets
     *                  are hung as spheres in the system.
     * @param system    the world the spheres are hung in.
     * @param realmSky  the realm's sky, or null where it has none &mdash; the
     *                  overworld's sphere leads there instead.
     * @param edge      {@link UniverseNumbers#adAstraOrbitEdge}.
     * @param wellReach {@link UniverseNumbers#wellReach} &mdash; the well the edges
     *                  are raised over.
     */
    public record Settings(boolean on, boolean lanes, String system, String realmSky,
            double edge, double wellReach) {
    }

    // STATE ------------------------------------------------------------------

    /**
     * Whether Ad Astra is there.  The answer does not change, so the first
     * answer is kept.
     */
    static volatile Boolean loaded;

    public static boolean loaded() {
        Boolean known = loaded;

        if (known != null) {
            return known;
        }

        boolean is;

        try {
            var list = net.minecraftforge.fml.ModList.get();

            if (list == null) {
                return false;
            }

            is = list.isLoaded(MOD);
        } catch (Throwable cannotAsk) {
            is = false;
        }

        loaded = is;

        return is;
    }

    /** Gather the options a reading is laid down by from here. */
    public static Settings settings() {
        return new Settings(UniverseNumbers.adAstraWorlds && loaded(),
                UniverseNumbers.xiaoSystem, "teldavo_realm_expansion:xiao_system",
                Universe.oldDoor() ? "teldavo_realm_expansion:sky_realm" : null,
                UniverseNumbers.adAstraOrbitEdge, UniverseNumbers.wellReach);
    }

    /** Every planet read at the last reload; empty until then. */
    static volatile List<Planet> PLANETS = List.of();

    /** Every planet read at the last reload. */
    public static List<Planet> planets() {
        return PLANETS;
    }

    /**
     * The translation key a planet names itself by, read from the very
     * files it is laid down in.
     *
     * @return the planet's translation key, or null where none is said of it.
     */
    public static String nameKeyOf(String dimension) {
        return Rules.nameKeyOf(PLANETS, dimension);
    }

    /**
     * Whether a world is Ad Astra's own planet surface rather than an
     * orbit around one.
     */
    public static boolean isPlanet(String dimension) {
        return Rules.planet(PLANETS, dimension);
    }

    /**
     * Whether a world was read from Ad Astra's current files.
     */
    public static boolean runs(String dimension) {
        return Rules.runs(PLANETS, dimension);
    }

    /**
     * What Ad Astra's files say a world is like.
     *
     * @return the world as read, or null where no planet or orbit was read for it.
     */
    public static Universe.World worldOf(String dimension) {
        if (dimension == null) {
            return null;
        }

        for (Planet planet : PLANETS) {
            if (!dimension.equals(planet.dimension())) {
                continue;
            }

            return new Universe.World(planet.dimension(),
                    planet.isOrbit() ? Universe.Kind.SPACE : Universe.Kind.PLANET,
                    Rules.percent(planet.gravity()), planet.oxygen(), planet.theirs());
        }

        return null;
    }

    // READING THE GAME ---------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().setLenient().create();

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        if (!loaded()) {
            return;
        }

        event.addListener(new Loader(worldsOf(event)));
    }

    /**
     * Every world as the running game registered them.
     *
     * <p>Ad Astra describes planets whether or not their worlds exist, so
     * reading its files on their own would answer for worlds no step can
     * reach.  The planets that are real are exactly the ones registered.</p>
     *
     * @return each world with the height its floor is laid at, or null where no
     *         registry is to hand to ask &mdash; in which case every planet is
     *         kept rather than losing a real one for want of asking.
     */
    static Map<String, Integer> worldsOf(AddReloadListenerEvent event) {
        try {
            net.minecraft.core.Registry<net.minecraft.world.level.dimension.LevelStem> stems
                    = event.getRegistryAccess().m_6632_(net.minecraft.core.registries.Registries.f_256862_).orElse(null);

            if (stems == null) {
                return null;
            }

            Map<String, Integer> out = new HashMap<>();

            for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.level.dimension.LevelStem>,
                    net.minecraft.world.level.dimension.LevelStem> stem : stems.m_6579_()) {
                out.put(stem.getKey().m_135782_().toString(),
                        stem.getValue().f_63975_().m_203334_().f_156647_());
            }

            return out;
        } catch (RuntimeException unreadable) {
            // nothing could be asked &mdash; keep everything rather than too little
            return null;
        }
    }

    /** what was read, out of both folders, before the two are merged. */
    record Found(Map<ResourceLocation, JsonElement> current, Map<ResourceLocation, JsonElement> older) {
    }

    static final class Loader extends SimplePreparableReloadListener<Found> {

        /** what was asked of the registry as it was read &mdash; null where none. */
        private final Map<String, Integer> worlds;

        Loader(Map<String, Integer> worlds) {
            this.worlds = worlds;
        }

        @Override
        protected Found m_5944_(ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, JsonElement> current = new HashMap<>();
            Map<ResourceLocation, JsonElement> older = new HashMap<>();

            // the current folder and the older one; where a world is in both,
            // the current file is the one that stands
            SimpleJsonResourceReloadListener.m_278771_(manager, FOLDER, GSON, current);
            SimpleJsonResourceReloadListener.m_278771_(manager, OLDER_FOLDER, GSON, older);

            return new Found(current, older);
        }

        @Override
        protected void m_5787_(Found found, ResourceManager manager, ProfilerFiller profiler) {
            List<Planet> read;

            try {
                read = Rules.read(named(found.current()), named(found.older()), worlds);
            } catch (RuntimeException broken) {
                TeldavoRealmExpansion.LOGGER.warn("[{}] Ad Astra's planet files could not be read: {}",
                        "teldavo_realm_expansion", broken.toString());
                read = List.of();
            }

            PLANETS = read;

            Universe.refresh();

            long orbits = read.stream().filter(Planet::isOrbit).count();
            TeldavoRealmExpansion.LOGGER.info("[{}] Ad Astra's worlds read: {} planets, {} orbits, in {} systems.",
                    "teldavo_realm_expansion", read.size() - orbits, orbits, Rules.systems(read).size());
        }

        /**
         * Each file keyed by its id as text.
         *
         * <p>The files of both folders are keyed the same way, by namespace
         * and path within the folder.</p>
         */
        static Map<String, JsonElement> named(Map<ResourceLocation, JsonElement> files) {
            Map<String, JsonElement> out = new LinkedHashMap<>();

            for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
                out.put(file.getKey().toString(), file.getValue());
            }

            return out;
        }
    }
}
