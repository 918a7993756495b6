/*
 * Loads the universe's world files from datapacks into an immutable Chart of worlds, doors, planet
 * spheres and edges, folds the realm and system links into it, and answers queries from the
 * result. On each reload the Loader turns the cosmic_data JSON into a raw chart via Rules.read and
 * stores it in RAW. refresh() then folds the links with withSkyRealm, then withXiaoSystemAlone,
 * then the layer merge, and publishes MAP and RISE. The switches in UniverseNumbers call refresh
 * again whenever they change, and set() installs a raw chart directly. Every query reads MAP, and
 * every Rules method is a pure function of its arguments.
 */
package com.teldavo.realmexpansion.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The universe's map: every dimension it owns, the doors hung in the sky, and the planets hanging in the spaces — all
 * read from {@code data/teldavo_realm_expansion/cosmic_data/*.json}.
 *
 * <p>{@link Rules} holds the pure logic (file → {@link Chart}) and its merges; this class only loads the files and
 * answers with them, with an EMPTY map as the fallback when nothing has loaded.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Universe
{
    /**
     * Public id of the vanilla overworld; the code below compares against the same literal
     * directly rather than through this field.
     */
    public static final String OVERWORLD = "minecraft:overworld";

    private Universe()
    {
    }

    /** What kind of place a world is. */
    public enum Kind
    {
        /** Ground you stand on. */
        PLANET,
        /** The void between the planets. */
        SPACE;

        /**
         * Any text other than "space", in any letter case, gives PLANET. That includes null and
         * the "planet" default, so a misspelled type becomes ground.
         */
        static Kind of(String text)
        {
            return "space".equalsIgnoreCase(text) ? SPACE : PLANET;
        }
    }

    /** Everything the universe knows about one world. */
    public record World(String id, Kind kind, double gravity, boolean air, boolean theirs)
    {
        /** A world built this way is never marked as theirs. */
        public World(String id, Kind kind, double gravity, boolean air)
        {
            this(id, kind, gravity, air, false);
        }

        /** Without an explicit air flag, only the overworld planet has air. */
        public World(String id, Kind kind, double gravity)
        {
            // Example: ("minecraft:overworld", PLANET, g) gets air, while the same id as SPACE, or
            // any other planet id, gets none.
            this(id, kind, gravity, kind == Kind.PLANET && "minecraft:overworld".equals(id));
        }
    }

    /**
     * A hatch in {@code world}: whoever is past {@code height} (above) — or under it (below) — arrives at
     * {@code target} at {@code (originX, originY, originZ)}. {@code keepColumn} marks doors that keep the column.
     */
    public record Door(String world, double height, boolean above, String target, double originX, double originY,
                       double originZ, boolean keepColumn)
    {
        /** An upward door that does not keep the column. */
        public static Door sky(String world, double height, String target, double x, double y, double z)
        {
            return new Door(world, height, true, target, x, y, z, false);
        }

        /** Does this door take someone standing at {@code y}? */
        public boolean crossed(double y)
        {
            // Both comparisons are strict. With height 320, an upward door takes y 320.5 but not y
            // 320; a downward door at 0 takes y -0.1 but not 0.
            return above ? y > height : y < height;
        }
    }

    /**
     * A celestial object (planet, star, moon): anyone entering the sphere around it goes to {@code target}, arriving
     * at {@code arrival} if one is set. {@code air} is the tiny atmosphere around it — from
     * {@code planet_data.atmosphere_depth}, or the {@link Rules#AIR_SHARE default}.
     */
    public record Sphere(String space, String name, double x, double y, double z, double radius, String target,
                         Point arrival, Picture picture, double air)
    {
        public Sphere(String space, String name, double x, double y, double z, double radius, String target)
        {
            // Delegates with no arrival and no picture, so the default air is the share of the
            // radius.
            this(space, name, x, y, z, radius, target, null, null);
        }

        public Sphere(String space, String name, double x, double y, double z, double radius, String target,
                      Point arrival)
        {
            // A non-null arrival passed here makes the default air zero.
            this(space, name, x, y, z, radius, target, arrival, null);
        }

        public Sphere(String space, String name, double x, double y, double z, double radius, String target,
                      Point arrival, Picture picture)
        {
            // The default for a sphere built in code: no air with an arrival point, else the share of its radius.
            this(space, name, x, y, z, radius, target, arrival, picture, Rules.air(radius, arrival, Double.NaN));
        }

        public Sphere
        {
            // Every constructor ends here, so air is always finite and within [0, radius]. With
            // radius 10, air 15 becomes 10 and air -2 becomes 0; NaN or infinity becomes 0, and a
            // negative radius forces air to 0.
            air = Double.isNaN(air) || Double.isInfinite(air) ? 0.0
                    : Math.max(0.0, Math.min(Math.max(0.0, radius), air));
        }

        public double distance(double px, double py, double pz)
        {
            // Euclidean distance from the centre; holds and Rules.overlaps compare it against
            // radii directly.
            double dx = px - x, dy = py - y, dz = pz - z;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        /** Is {@code (px,py,pz)} inside — {@code margin} blocks past — the surface? */
        public boolean holds(double px, double py, double pz, double margin)
        {
            // A negative margin shrinks the test sphere. With radius 100 and margin 5, a point 104
            // blocks from the centre is held and one at 106 is not.
            return distance(px, py, pz) <= radius + margin;
        }
    }

    /** A fixed arrival spot. */
    public record Point(double x, double y, double z)
    {
    }

    /**
     * A world that ENDS: stepping past {@code reach} horizontally in it sends you to {@code target}'s
     * {@code arrival}.
     */
    public record Edge(String world, double reach, String target, Point arrival)
    {
        public boolean beyond(double x, double z)
        {
            // The bound is a square around the world origin, not a circle. With reach 1000, (1001,
            // 0) is beyond, while (900, 900), about 1273 blocks out, is not. The test is strict,
            // so exactly 1000 stays inside.
            return Math.abs(x) > reach || Math.abs(z) > reach;
        }
    }

    /**
     * How a planet's surface is drawn, from the map's own {@code planet_data.<name>.texture_id} /
     * {@code atmosphere_color}, turned with the map's tilt. {@code glow} is the atmosphere's color as packed ARGB;
     * 0 when the map names no color.
     */
    public record Picture(String texture, float yaw, float pitch, float roll, int glow)
    {
    }

    /** The whole map: every door and every planet, by the world it hangs in or starts in. */
    public record Chart(Map<String, World> worlds, Map<String, List<Door>> doors, Map<String, List<Sphere>> spheres,
                        Map<String, Edge> edges)
    {
        public Chart(Map<String, World> worlds, Map<String, List<Door>> doors, Map<String, List<Sphere>> spheres)
        {
            // Charts read from files have no edges; this constructor gives them an empty edge map.
            this(worlds, doors, spheres, Map.of());
        }

        public static Chart empty()
        {
            // All three maps are immutable and empty. Readers see this before any reload and after
            // a failed one.
            return new Chart(Map.of(), Map.of(), Map.of());
        }

        public Edge edgeOf(String world)
        {
            // Returns null both for a null id and for a world without an edge.
            return world == null ? null : edges.get(world);
        }

        public List<Door> doorsOf(String world)
        {
            // The null guard keeps a null id away from the map lookup. A missing entry becomes an
            // immutable empty list, so callers can iterate without checks.
            List<Door> list = world == null ? null : doors.get(world);
            return list == null ? List.of() : list;
        }

        public List<Sphere> spheresIn(String world)
        {
            List<Sphere> list = world == null ? null : spheres.get(world);
            return list == null ? List.of() : list;
        }
    }

    /** The realm link as data: a switch, the two worlds and the door heights. */
    public record SkyRealm(boolean on, String overworld, String sky, double doorHeight, double arrivalHeight,
                           double spaceDoorHeight)
    {
    }

    /** The system link as data: a switch and the id. */
    public record XiaoSystem(boolean on, String system)
    {
    }

    /**
     * The PURE file → map rules: parse the world files into a {@link Chart} and fold the links into it. Takes only
     * data and touches no game state.
     */
    public static final class Rules
    {
        private Rules()
        {
        }

        /** The tiny atmosphere's default share of a planet's radius. */
        public static final double AIR_SHARE = 0.13;

        /**
         * The planet's tiny atmosphere depth: an authored {@code atmosphere_depth} wins (clamped to the radius), a
         * planet with an arrival point has none, anything else the {@link #AIR_SHARE share of its radius}.
         */
        public static double air(double radius, Point arrival, double fromFile)
        {
            // A NaN or negative radius counts as 0, so the result is never negative and never
            // exceeds the clamped radius.
            double h = Double.isNaN(radius) ? 0.0 : Math.max(0.0, radius);
            // An authored finite depth wins even when an arrival point is set. With radius 20,
            // depth 30 gives 20 and depth 5 gives 5.
            if (!Double.isNaN(fromFile) && !Double.isInfinite(fromFile)) return Math.max(0.0, Math.min(h, fromFile));
            // Without a usable depth, radius 20 and no arrival gives 20 × 0.13 = 2.6, and any
            // arrival gives 0.
            return arrival != null ? 0.0 : h * AIR_SHARE;
        }

        /** The allowed shape of a texture id. */
        static final java.util.regex.Pattern TEXTURE_SHAPE = java.util.regex.Pattern.compile("[a-z0-9_./-]{1,128}");
        /** A dimension id shaped like a door's target: {@code namespace:path}. */
        static final java.util.regex.Pattern ID_SHAPE = java.util.regex.Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

        /** A trimmed dimension id, or null when the value is missing or not shaped like one. */
        public static String id(String value)
        {
            if (value == null) return null;
            String id = value.trim();
            // Matching is case-sensitive and needs one colon between a namespace without slashes
            // and a path. " minecraft:overworld " trims to a match, while "Minecraft:overworld" or
            // "overworld" give null.
            return ID_SHAPE.matcher(id).matches() ? id : null;
        }

        /**
         * JSON keys of a world file. The keys for origins, arrivals, coordinates, tilt and color
         * channels are written inline where they are read.
         */
        static final String ID = "attached_dimention_id";
        static final String DATA = "dimensional_data";
        static final String TYPE = "dimension_type";
        static final String GRAVITY = "gravity";
        static final String AIR = "air";
        static final String ATMOSPHERE = "atmospheric_data";
        static final String ATMOSPHERE_Y = "atmosphere_y";
        static final String TRAVEL_TO = "travel_to";
        static final String FLOOR = "floor_door";
        static final String FLOOR_Y = "floor_y";
        static final String PLANETS = "planet_data";
        static final String SCALE = "scale";
        static final String COLLISION = "collision";
        static final String TEXTURE = "texture_id";
        static final String GLOW = "atmosphere_color";
        static final String DEPTH = "atmosphere_depth";

        /** The dimension id in a file ({@code attached_dimention_id}), or null. The key's spelling is the file format's. */
        public static String idOf(JsonObject root)
        {
            // The id must be a JSON primitive and pass id(). An object, array, uppercase or
            // namespace-less value yields null, which makes every reader below give up on the
            // file.
            return root != null && root.has(ID) && root.get(ID).isJsonPrimitive()
                    ? id(root.get(ID).getAsString()) : null;
        }

        public static World world(JsonObject root)
        {
            String id = idOf(root);
            if (id == null) return null;
            // dimensional_data may be missing. The helpers accept a null object and fall back, so
            // such a file still charts as a planet with default gravity.
            JsonObject data = object(root, DATA);
            Kind kind = Kind.of(text(data, TYPE, "planet"));
            // Default gravity is 0 for space and 100 for a planet; a non-numeric gravity value
            // also falls back to these.
            double fallback = kind == Kind.SPACE ? 0.0 : 100.0;
            // Only planets have air; without an explicit flag only the overworld does.
            boolean air = kind == Kind.PLANET && (
                    data != null && data.has(AIR) && data.get(AIR).isJsonPrimitive()
                            ? data.get(AIR).getAsBoolean() : "minecraft:overworld".equals(id));
            return new World(id, kind, number(data, GRAVITY, fallback), air);
        }

        /** The atmosphere door, or null when the file names none. */
        public static Door door(JsonObject root)
        {
            String id = idOf(root);
            if (id == null) return null;
            // object() passes a null parent through, so a missing dimensional_data and a missing
            // atmospheric_data both end here as null.
            JsonObject atmosphere = object(object(root, DATA), ATMOSPHERE);
            if (atmosphere == null || !atmosphere.has(ATMOSPHERE_Y) || !atmosphere.has(TRAVEL_TO)) return null;
            // A travel_to that is not a primitive, or not shaped like a dimension id, drops the
            // door.
            String target = id(text(atmosphere, TRAVEL_TO, ""));
            if (target == null) return null;
            // A present but non-numeric atmosphere_y reads as NaN and drops the door, rather than
            // placing it at some default height.
            double height = number(atmosphere, ATMOSPHERE_Y, Double.NaN);
            if (Double.isNaN(height)) return null;
            // Each origin coordinate defaults to 0. Door.sky makes this an upward door that does
            // not keep the column.
            return Door.sky(id, height, target,
                    number(atmosphere, "origin_x", 0.0),
                    number(atmosphere, "origin_y", 0.0),
                    number(atmosphere, "origin_z", 0.0));
        }

        /** The floor exit hung UNDER a world, or null for ordinary ground. */
        public static Door floorDoor(JsonObject root)
        {
            String id = idOf(root);
            if (id == null) return null;
            // Unlike the atmosphere door, floor_door sits at the file's root, not under
            // dimensional_data.
            JsonObject floor = object(root, FLOOR);
            if (floor == null || !floor.has(FLOOR_Y) || !floor.has(TRAVEL_TO)) return null;
            String target = id(text(floor, TRAVEL_TO, ""));
            if (target == null) return null;
            double height = number(floor, FLOOR_Y, Double.NaN);
            if (Double.isNaN(height)) return null;
            // above=false makes this a downward door, taken strictly below floor_y, that does not
            // keep the column.
            return new Door(id, height, false, target,
                    number(floor, "origin_x", 0.0),
                    number(floor, "origin_y", 0.0),
                    number(floor, "origin_z", 0.0), false);
        }

        /** Every planet hung in the world this file describes, in file order; planets without a door are skipped. */
        public static List<Sphere> spheres(JsonObject root)
        {
            String id = idOf(root);
            JsonObject planets = object(root, PLANETS);
            // A file without an id or without planet_data hangs nothing.
            if (id == null || planets == null) return List.of();
            List<Sphere> out = new java.util.ArrayList<>();
            for (Map.Entry<String, JsonElement> e : planets.entrySet())
            {
                if (!e.getValue().isJsonObject()) continue;
                JsonObject p = e.getValue().getAsJsonObject();
                // Entries that are not objects, or that lack travel_to or scale, are skipped
                // silently. The entry key becomes the sphere's name.
                if (!p.has(TRAVEL_TO) || !p.has(SCALE)) continue;
                // A body marked without collision is skipped.
                boolean solid = !p.has(COLLISION) || !p.get(COLLISION).isJsonPrimitive()
                        || p.get(COLLISION).getAsBoolean();
                // A collision value that is an object or array counts as solid; only a primitive
                // that reads false drops the body.
                if (!solid) continue;
                String target = id(text(p, TRAVEL_TO, ""));
                double diameter = number(p, SCALE, 0.0);
                // A bad target, or a scale of zero or less, drops the planet.
                if (target == null || diameter <= 0.0) continue;
                // An arrival point needs all three of arrival_x, arrival_y and arrival_z; with any
                // one missing the planet has none.
                Point arrival = p.has("arrival_x") && p.has("arrival_y") && p.has("arrival_z")
                        ? new Point(number(p, "arrival_x", 0.0), number(p, "arrival_y", 0.0), number(p, "arrival_z", 0.0))
                        : null;
                // scale is the diameter. Scale 200 gives radius 100 and, with no arrival and no
                // atmosphere_depth, an air depth of 13.
                double radius = diameter / 2.0;
                out.add(new Sphere(id, e.getKey(),
                        number(p, "x", 0.0), number(p, "y", 0.0), number(p, "z", 0.0),
                        radius, target, arrival, picture(p),
                        air(radius, arrival, number(p, DEPTH, Double.NaN))));
            }
            // Returns an immutable copy, so the chart's lists cannot be changed through it.
            return List.copyOf(out);
        }

        /** The planet's face: the map's {@code texture_id} plus its tilt; null when the texture id is not valid. */
        public static Picture picture(JsonObject planet)
        {
            // A missing, non-primitive or badly shaped texture_id gives no picture at all, tilt
            // and glow included.
            String texture = text(planet, TEXTURE, "").trim();
            if (!TEXTURE_SHAPE.matcher(texture).matches()) return null;
            JsonObject glow = object(planet, GLOW);
            // Channels pack as alpha, red, green, blue: alpha 255, r 100, g 200, b 50 gives
            // 0xFF64C832. A missing channel counts as 0, so a color object without alpha packs
            // with alpha 0.
            int argb = glow == null ? 0
                    : channel(number(glow, "alpha", 0.0)) << 24 | channel(number(glow, "r", 0.0)) << 16
                    | channel(number(glow, "g", 0.0)) << 8 | channel(number(glow, "b", 0.0));
            // Tilt angles default to 0 and are narrowed to float.
            return new Picture(texture, (float) number(planet, "yaw", 0.0),
                    (float) number(planet, "pitch", 0.0), (float) number(planet, "roll", 0.0), argb);
        }

        /** A color channel clamped to 0-255. NaN has no colour. */
        static int channel(double unit)
        {
            // Clamps first, then truncates toward zero: 300 gives 255, -5 gives 0, 12.7 gives 12.
            return Double.isNaN(unit) ? 0 : (int) Math.max(0, Math.min(255, unit));
        }

        /** Files in, {@link Chart} out. Deterministic: the same files always make the same map. */
        public static Chart read(Map<String, JsonElement> files)
        {
            // Linked maps keep insertion order, so iteration over the chart follows the sorted
            // file order.
            Map<String, World> worlds = new LinkedHashMap<>();
            Map<String, List<Door>> doors = new LinkedHashMap<>();
            Map<String, List<Sphere>> spheres = new LinkedHashMap<>();
            // Files are visited in sorted key order. When two files share a dimension id, the one
            // sorting last replaces the first wholesale: its world, its doors and its planets,
            // even where it has none of these.
            for (Map.Entry<String, JsonElement> file : new TreeMap<>(files).entrySet())
            {
                // A root that is not a JSON object is skipped.
                if (!file.getValue().isJsonObject()) continue;
                JsonObject root = file.getValue().getAsJsonObject();
                World world = world(root);
                if (world == null) continue;  // No dimension id → the file is skipped.
                worlds.put(world.id(), world);
                List<Door> own = new java.util.ArrayList<>();
                Door door = door(root);
                if (door != null) own.add(door);
                Door floor = floorDoor(root);
                if (floor != null) own.add(floor);
                // Removing on empty lets a later file clear an earlier file's doors; the same
                // holds for planets below.
                if (!own.isEmpty()) doors.put(world.id(), List.copyOf(own)); else doors.remove(world.id());
                List<Sphere> hung = spheres(root);
                if (!hung.isEmpty()) spheres.put(world.id(), hung); else spheres.remove(world.id());
            }
            // The three-argument Chart supplies an empty edge map. The maps are wrapped read-only,
            // and their lists are already immutable.
            return new Chart(Collections.unmodifiableMap(worlds), Collections.unmodifiableMap(doors),
                    Collections.unmodifiableMap(spheres));
        }

        // ---- The merges: the links folded into the file map. Pure — only data in, data out. -------------------

        /** The world the climb rises to: the realm when given, else the system. */
        public static String riseTo(String realmRise, String xiaoSystem)
        {
            return realmRise != null ? realmRise : xiaoSystem;
        }

        /** Is the system switched on and charted as a {@code SPACE}-kind world under its id? */
        public static boolean hangsAlone(Chart raw, XiaoSystem xiaoSystem)
        {
            // The system must be switched on and also appear in the raw file map as SPACE; a
            // planet-kind file under the same id keeps it out.
            if (raw == null || xiaoSystem == null || !xiaoSystem.on()) return false;
            World world = raw.worlds().get(xiaoSystem.system());
            return world != null && world.kind() == Kind.SPACE;
        }

        /**
         * Fold the realm link into the map. A null chart gives the empty chart; off → the chart passes through
         * unchanged. On → the realm is a world, its floor leads back down to the overworld, its sky leads on to the
         * overworld's own space door target, and when the climb rises to the realm, the overworld's sky door and the
         * planets leading to the overworld lead to the realm instead.
         */
        public static Chart withSkyRealm(Chart raw, SkyRealm config, String rise)
        {
            if (raw == null) return Chart.empty();
            if (config == null || !config.on()) return raw;
            Map<String, World> worlds = new LinkedHashMap<>(raw.worlds());
            Map<String, List<Door>> doors = new LinkedHashMap<>(raw.doors());
            // The realm's sky is always written as a breathable planet with gravity 100, replacing
            // any file entry under that id. The overworld is only added when the files lack it.
            worlds.put(config.sky(), new World(config.sky(), Kind.PLANET, 100.0, true));
            if (!worlds.containsKey(config.overworld()))
            {
                worlds.put(config.overworld(), new World(config.overworld(), Kind.PLANET, 100.0, true));
            }
            // The last upward overworld door that does not keep the column is the one the realm's sky continues.
            Door toSpace = null;
            // Reads the raw chart, so it finds the file's own space door even though the
            // overworld's list may be replaced just below.
            for (Door d : raw.doorsOf(config.overworld()))
            {
                if (d.above() && !d.keepColumn()) toSpace = d;
            }
            // The overworld's sky door is taken over only when rise equals the realm's sky id.
            boolean oldLands = config.sky().equals(rise);
            if (oldLands)
            {
                // Replaces the overworld's upward doors, keeping its floor doors, with one upward
                // door at doorHeight. It lands at (0, arrivalHeight, 0) in the realm and keeps the
                // column.
                List<Door> earthDoors = new java.util.ArrayList<>();
                for (Door d : raw.doorsOf(config.overworld()))
                {
                    if (!d.above()) earthDoors.add(d);
                }
                earthDoors.add(new Door(config.overworld(), config.doorHeight(), true,
                        config.sky(), 0, config.arrivalHeight(), 0, true));
                doors.put(config.overworld(), List.copyOf(earthDoors));
            }
            List<Door> skyDoors = new java.util.ArrayList<>();
            // The floor exit, taken strictly below y 0, returns to the overworld at origin (0, 0,
            // 0) and keeps the column.
            skyDoors.add(new Door(config.sky(), 0, false, config.overworld(), 0, 0, 0, true));
            if (toSpace != null)
            {
                // Example: an overworld door to x:space with origin (0, 100, 0) yields a realm
                // door at spaceDoorHeight to x:space, arriving at (0, 100, 0). Without such a file
                // door the realm has no way up.
                skyDoors.add(new Door(config.sky(), config.spaceDoorHeight(), true, toSpace.target(),
                        toSpace.originX(), toSpace.originY(), toSpace.originZ(), false));
            }
            doors.put(config.sky(), List.copyOf(skyDoors));
            // Only planets leading to the overworld are redirected, and only when the climb rises to the realm.
            Map<String, List<Sphere>> spheres = new LinkedHashMap<>();
            for (Map.Entry<String, List<Sphere>> in : raw.spheres().entrySet())
            {
                List<Sphere> out = new java.util.ArrayList<>();
                for (Sphere s : in.getValue())
                {
                    // A redirected planet loses its arrival point but keeps its position, picture
                    // and air depth. All other planets pass through as the same objects.
                    out.add(oldLands && config.overworld().equals(s.target())
                            ? new Sphere(s.space(), s.name(), s.x(), s.y(), s.z(), s.radius(), config.sky(),
                                    null, s.picture(), s.air())
                            : s);
                }
                spheres.put(in.getKey(), List.copyOf(out));
            }
            return new Chart(Collections.unmodifiableMap(worlds), Collections.unmodifiableMap(doors),
                    Collections.unmodifiableMap(spheres), raw.edges());
        }

        /** The chart while the universe sleeps: only the realm link, folded into an empty chart. */
        public static Chart asleep(SkyRealm config, boolean oldDoor)
        {
            // The chart is empty, so there is no overworld space door: the realm gets only its
            // floor exit, and no planets exist to redirect.
            return withSkyRealm(Chart.empty(), config, asleepRise(config, oldDoor));
        }

        /** Where the climb rises while the universe sleeps: the realm's sky when the old door is on, else nowhere. */
        public static String asleepRise(SkyRealm config, boolean oldDoor)
        {
            return oldDoor && config != null && config.on() ? config.sky() : null;
        }

        /** Where doors into the system arrive. */
        public static final Point SYSTEM_ARRIVAL = new Point(-1500, 400, 0);
        /** Where the system's home door sphere hangs. */
        public static final Point EARTH = new Point(-17000, -6000, -6000);
        public static final double EARTH_RADIUS = 4000.0;

        /** How the system's home door sphere is drawn. */
        public static final Picture EARTH_LOOK = new Picture("xiao_earth", 4f, 5f, 0f, 0x2666B2FF);

        static Sphere homeDoor(XiaoSystem config, String target)
        {
            // Uses the nine-argument Sphere, so air takes the default share: 4000 × 0.13 = 520.
            return new Sphere(config.system(), "home_door", EARTH.x(), EARTH.y(), EARTH.z(), EARTH_RADIUS,
                    target, null, EARTH_LOOK);
        }

        /**
         * Lay the system into the map. A null chart gives the empty chart; unless {@link #hangsAlone} holds the chart
         * passes through unchanged. Otherwise the realm's sky (when laid and not already climbing elsewhere) and,
         * when the climb rises to the system, the overworld's sky lead up into the system, and the system gets a home
         * door sphere leading back down.
         */
        public static Chart withXiaoSystemAlone(Chart raw, XiaoSystem config, SkyRealm realm, String rise)
        {
            if (raw == null) return Chart.empty();
            // In refresh this runs on the chart withSkyRealm returned, so the realm's sky world
            // and doors are already present.
            if (!hangsAlone(raw, config)) return raw;
            Map<String, World> worlds = new LinkedHashMap<>(raw.worlds());
            Map<String, List<Door>> doors = new LinkedHashMap<>(raw.doors());
            // The realm counts as laid only when it is switched on and present as a world in the
            // incoming chart.
            boolean realmLaid = realm != null && realm.on() && raw.worlds().containsKey(realm.sky());
            if (realmLaid)
            {
                List<Door> skyExits = new java.util.ArrayList<>();
                boolean trafficPaved = false;
                // Any upward realm door to a world other than the system means the sky already
                // climbs elsewhere. Downward doors are kept, while upward doors to the system are
                // dropped and rebuilt.
                for (Door d : raw.doorsOf(realm.sky()))
                {
                    if (d.above() && !config.system().equals(d.target())) trafficPaved = true;
                    if (!d.above()) skyExits.add(d);
                }
                if (!trafficPaved)
                {
                    // The realm's sky opens up into the system unless it already climbs somewhere else.
                    skyExits.add(new Door(realm.sky(), realm.spaceDoorHeight(), true, config.system(),
                            SYSTEM_ARRIVAL.x(), SYSTEM_ARRIVAL.y(), SYSTEM_ARRIVAL.z(), false));
                    // Written only when the sky was not already climbing elsewhere; otherwise the
                    // realm's doors pass through untouched.
                    doors.put(realm.sky(), List.copyOf(skyExits));
                }
            }
            // Without a realm config, the overworld id falls back to the vanilla literal.
            String earth = realm == null ? "minecraft:overworld" : realm.overworld();
            // Needs a realm config for doorHeight. With a null realm, the overworld's doors are
            // never touched even if the climb rises to the system.
            if (realm != null && config.system().equals(rise))
            {
                // Replace the overworld's upward doors with the door up to the system.
                List<Door> overworldExits = new java.util.ArrayList<>();
                for (Door d : raw.doorsOf(earth))
                {
                    if (!d.above()) overworldExits.add(d);
                }
                // The new door opens at the realm's doorHeight and lands at SYSTEM_ARRIVAL without
                // keeping the column.
                overworldExits.add(new Door(earth, realm.doorHeight(), true, config.system(),
                        SYSTEM_ARRIVAL.x(), SYSTEM_ARRIVAL.y(), SYSTEM_ARRIVAL.z(), false));
                doors.put(earth, List.copyOf(overworldExits));
                // putIfAbsent keeps any existing overworld entry and only charts a default
                // breathable planet when none exists.
                worlds.putIfAbsent(earth, new World(earth, Kind.PLANET, 100.0, true));
            }
            // The home door leads to the realm's sky when the climb rises there, else to the overworld.
            String home = realmLaid && realm.sky().equals(rise) ? realm.sky() : earth;
            // Copies the sphere map, so other spaces keep their lists while the system's list is
            // rebuilt.
            Map<String, List<Sphere>> spheres = new LinkedHashMap<>(raw.spheres());
            List<Sphere> mine = new java.util.ArrayList<>(raw.spheresIn(config.system()));
            // Replace any authored home door with our own.
            mine.removeIf(s -> Rules.HOME_DOOR.equals(s.name()));
            // The home door is always appended last, after any authored planets in the system.
            mine.add(homeDoor(config, home));
            spheres.put(config.system(), List.copyOf(mine));
            // Passes the incoming chart's edges through unchanged.
            return new Chart(Collections.unmodifiableMap(worlds), Collections.unmodifiableMap(doors),
                    Collections.unmodifiableMap(spheres), raw.edges());
        }

        /**
         * The name the system's home door sphere carries; authored spheres with this name are
         * removed before it is added.
         */
        public static final String HOME_DOOR = "home_door";

        /**
         * The pairs of bodies whose spheres overlap, as {@code "a / b"}, so the caller can warn about them.
         */
        public static List<String> overlaps(List<Sphere> hung)
        {
            List<String> out = new java.util.ArrayList<>();
            for (int i = 0; i < hung.size(); i++)
            {
                for (int j = i + 1; j < hung.size(); j++)
                {
                    Sphere a = hung.get(i), b = hung.get(j);
                    // Each pair is checked once, in list order. Overlap is strict, so touching
                    // spheres are not reported. Example: radius 100 at the origin and radius 50 at
                    // (140, 0, 0) are 140 apart, under 150, giving "a / b".
                    if (a.distance(b.x(), b.y(), b.z()) < a.radius() + b.radius()) out.add(a.name() + " / " + b.name());
                }
            }
            return out;
        }

        static JsonObject object(JsonObject parent, String key)
        {
            // Returns null for a null parent, a missing key or a non-object value, which lets
            // calls chain, as in object(object(root, DATA), ATMOSPHERE).
            return parent != null && parent.has(key) && parent.get(key).isJsonObject()
                    ? parent.getAsJsonObject(key) : null;
        }

        static String text(JsonObject parent, String key, String fallback)
        {
            // A numeric or boolean primitive comes back as its text. Objects, arrays and JSON null
            // give the fallback.
            return parent != null && parent.has(key) && parent.get(key).isJsonPrimitive()
                    ? parent.get(key).getAsString() : fallback;
        }

        static double number(JsonObject parent, String key, double fallback)
        {
            if (parent == null || !parent.has(key) || !parent.get(key).isJsonPrimitive()) return fallback;
            // A string primitive that does not parse as a number makes getAsDouble throw, and the
            // catch turns that into the fallback as well.
            try
            {
                return parent.get(key).getAsDouble();
            } catch (RuntimeException notANumber)
            {
                return fallback;
            }
        }
    }

    // ---- The live map ---------------------------------------------------------------------------------------

    /** The RAW file map, before the links are folded in. */
    private static volatile Chart RAW = Chart.empty();
    /**
     * The folded chart every query reads; refresh swaps in a new chart rather than changing the
     * old one.
     */
    private static volatile Chart MAP = Chart.empty();
    /** Dimension id → top height, read from the files and fed to the layer merge. */
    private static volatile Map<String, Integer> TOPS = Map.of();
    /** The world the climb rises to, or null. */
    private static volatile String RISE;
    /**
     * The realm's dimension id, used as SkyRealm.sky.
     */
    public static final String SKY_REALM = "teldavo_realm_expansion:sky_realm";
    /**
     * Shared by every Loader; assigned in the static block.
     */
    private static final Gson GSON;

    /**
     * Static initializers run in text order, so RAW, MAP, TOPS and RISE are already initialized
     * here, and the first refresh sees an empty raw chart.
     */
    static
    {
        // Refold the map whenever the switches change.
        UniverseNumbers.onChange = Universe::refresh;
        // Makes MAP reflect the current switches before any datapack has been read.
        refresh();
        GSON = new GsonBuilder().setLenient().create();  // Lenient: tolerate loosely written files.
    }

    /** The map the live world answers with: the files with the links folded in. */
    public static Chart map()
    {
        return MAP;
    }

    /** Install a raw map directly instead of reading datapacks. {@code null} means an unfilled universe. */
    public static void set(Chart chart)
    {
        // A null chart is stored as the empty chart, so refresh and its folds never see null.
        RAW = chart == null ? Chart.empty() : chart;
        refresh();
    }

    /** Refold the installed raw files under the links the live switches say now. */
    public static void refresh()
    {
        SkyRealm realm = skyRealm();
        if (SpaceSwitch.dormant())
        {
            // While dormant only the realm link remains and no layers are laid.
            RISE = Rules.asleepRise(realm, oldDoor());
            SkyLayers.lay(java.util.Map.of());
            MAP = Rules.asleep(realm, oldDoor());
            return;
        }
        XiaoSystem system = xiaoSystem();
        Chart raw = RAW;
        // The rise is decided on the raw chart before any fold: the realm's sky when the old door
        // is on, else the system when it hangs alone, else null.
        String rise = Rules.riseTo(oldDoor() ? realm.sky() : null,
                Rules.hangsAlone(raw, system) ? system.system() : null);
        // Order matters here: the system fold checks for the realm's sky world and doors, which
        // only the realm fold adds.
        Chart fused = Rules.withXiaoSystemAlone(Rules.withSkyRealm(raw, realm, rise), system, realm, rise);
        RISE = rise;
        // Default tops for the overworld and the realm's sky when the files name none.
        java.util.Map<String, Integer> tops = new java.util.LinkedHashMap<>(TOPS);
        tops.putIfAbsent(realm.overworld(), 320);
        tops.putIfAbsent(realm.sky(), 512);
        // The layer merge gets the folded chart, the tops and the system id. It returns both the
        // final chart and the layers to lay, and MAP is taken from its chart.
        SkyLayers.Rules.Laid lit = SkyLayers.Rules.withLayers(fused, tops, system.system());
        SkyLayers.lay(lit.layers());
        MAP = lit.chart();
    }

    public static String rise()
    {
        return RISE;
    }

    public static boolean oldDoor()
    {
        // The old door counts only while the realm itself is switched on.
        return UniverseNumbers.skyRealm && UniverseNumbers.skyRealmOldDoor;
    }

    public static XiaoSystem xiaoSystem()
    {
        return new XiaoSystem(UniverseNumbers.xiaoSystem, "teldavo_realm_expansion:xiao_system");
    }

    public static SkyRealm skyRealm()
    {
        // Built fresh on each call from the current switches, so it always carries their latest
        // values.
        return new SkyRealm(UniverseNumbers.skyRealm, "minecraft:overworld", Universe.SKY_REALM,
                UniverseNumbers.skyRealmDoor, UniverseNumbers.skyRealmArrival, UniverseNumbers.skyRealmSpaceDoor);
    }

    // ---- Queries --------------------------------------------------------------------------------------------

    public static String idOf(ResourceKey<Level> level)
    {
        // A null level gives a null id, which every query below turns into its empty or default
        // answer.
        return level == null ? null : level.m_135782_().toString();
    }

    public static World worldOf(String id)
    {
        return id == null ? null : MAP.worlds().get(id);
    }

    public static World worldOf(ResourceKey<Level> level)
    {
        return worldOf(idOf(level));
    }

    public static List<Door> doorsOf(String world)
    {
        return MAP.doorsOf(world);
    }

    public static List<Door> doorsOf(ResourceKey<Level> level)
    {
        return doorsOf(idOf(level));
    }

    /** The first upward door of a world, or null. */
    public static Door skyOf(String world)
    {
        // Returns the first upward door in list order, passing over downward floor doors.
        for (Door d : doorsOf(world))
        {
            if (d.above()) return d;
        }
        return null;
    }

    public static Door skyOf(ResourceKey<Level> level)
    {
        return skyOf(idOf(level));
    }

    public static List<Sphere> spheresIn(String space)
    {
        if (space == null) return List.of();
        List<Sphere> hung = MAP.spheres().get(space);
        return hung == null ? List.of() : hung;
    }

    public static List<Sphere> spheresIn(ResourceKey<Level> space)
    {
        return spheresIn(idOf(space));
    }

    public static boolean isSpace(String world)
    {
        World w = worldOf(world);
        // A world missing from the map is never space.
        return w != null && w.kind() == Kind.SPACE;
    }

    /** Whether a world has air: the map's word when it knows the world; an unknown world has air. */
    public static boolean hasAir(String world)
    {
        World w = worldOf(world);
        // A world missing from the map, including a null id, counts as breathable.
        return w == null || w.air();
    }

    public static boolean hasAir(ResourceKey<Level> world)
    {
        return hasAir(idOf(world));
    }

    public static boolean isSpace(ResourceKey<Level> level)
    {
        return isSpace(idOf(level));
    }

    /** Whether the map marks this world as theirs. */
    public static boolean theirs(String world)
    {
        World w = worldOf(world);
        return w != null && w.theirs();
    }

    public static boolean theirs(ResourceKey<Level> level)
    {
        return theirs(idOf(level));
    }

    /** The edge a world declares, or null. */
    public static Edge edgeOf(ResourceKey<Level> world)
    {
        return MAP.edgeOf(idOf(world));
    }

    /** Whether a file charted the world {@code id}. */
    public static boolean namedByFile(String id)
    {
        return id != null && RAW.worlds().containsKey(id);
    }

    /** True once a map with content has been installed. */
    public static boolean charted()
    {
        // Reads MAP, not RAW. While dormant with the realm switched on, the asleep chart already
        // holds the realm and the overworld, so this is true with no files loaded.
        return !MAP.worlds().isEmpty();
    }

    // ---- Datapack loading -----------------------------------------------------------------------------------

    /** The datapack folder the universe's files are read from. */
    public static final String FOLDER = "cosmic_data";

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event)
    {
        // While dormant no files are read and the last map stands.
        if (SpaceSwitch.dormant()) return;
        // A new listener is registered on each reload and reads the FOLDER subfolder through the
        // shared lenient Gson.
        event.addListener(new Loader());
    }

    /** Reads the files; a broken read is a warning and an empty map, never a crashed reload. */
    static final class Loader extends SimpleJsonResourceReloadListener
    {
        Loader()
        {
            // GSON is set in the static block, which runs before any Loader can be built.
            super(GSON, FOLDER);
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler)
        {
            Chart read;
            try
            {
                // Keys become the ResourceLocation's string form, which Rules.read later sorts to
                // order the files.
                Map<String, JsonElement> named = new LinkedHashMap<>();
                for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet())
                {
                    // Only our own namespace's files are read.
                    if (!"teldavo_realm_expansion".equals(file.getKey().m_135827_())) continue;
                    named.put(file.getKey().toString(), file.getValue());
                }
                // All three readers see the same filtered files. Any RuntimeException from them
                // replaces the whole read with the empty chart.
                read = Rules.read(named);
                TOPS = SkyLayers.Rules.tops(named);
                AirMakeup.read(named);
            } catch (RuntimeException broken)
            {
                TeldavoRealmExpansion.LOGGER.warn("[{}] The universe's files could not be read: {}",
                        "teldavo_realm_expansion", broken.toString());
                read = Chart.empty();
            }
            // RAW is set before refresh so the fold uses the new files. On failure RAW becomes
            // empty, which clears the previous map.
            RAW = read;
            refresh();
            // Counts come from the raw read, before the links fold in, so realm and system
            // additions are not included. The door figure is the number of worlds with any door,
            // not the number of single doors.
            int planets = read.spheres().values().stream().mapToInt(List::size).sum();
            TeldavoRealmExpansion.LOGGER.info(
                    "[{}] The universe is charted: {} worlds, {} sky doors, {} planets hanging in {} spaces.",
                    "teldavo_realm_expansion", read.worlds().size(), read.doors().size(), planets,
                    read.spheres().size());
            // Overlaps are checked per space on the raw files only, so the home door added by the
            // system fold is not part of this check.
            for (Map.Entry<String, List<Sphere>> space : read.spheres().entrySet())
            {
                for (String pair : Rules.overlaps(space.getValue()))
                {
                    TeldavoRealmExpansion.LOGGER.warn("[{}] Two planets overlap in {}: {}",
                            "teldavo_realm_expansion", space.getKey(), pair);
                }
            }
        }
    }
}
