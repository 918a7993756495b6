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
 * The world universe rulebook, made from {@code data/<ns>/cosmic_data/*.json}
 * files. Each file attaches to one dimension by id and sets its kind, gravity,
 * air, sky and floor doors and the planets hanging in it. Config settings for
 * this mod's sky realm and star system are laid over the files, and Ad Astra's
 * planets over both.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Universe {

        /** The data folder the files live in, one json per attached dimension. */
        public static final String FOLDER = "cosmic_data";

        /** The vanilla overworld's id. */
        public static final String OVERWORLD = "minecraft:" + "overworld";

        private Universe() {
        }

        /** Whether a dimension is a planet or open space. */
        public enum Kind {
                PLANET,
                SPACE;

                /** Only {@code "space"} (any case) means space; anything else is a planet. */
                static Kind of(String text) {
                        return "space".equalsIgnoreCase(text) ? SPACE : PLANET;
                }
        }

        /** What the files say about one dimension, after the defaults are filled in. */
        public record World(String id, Kind kind, double gravity, boolean air, boolean theirs) {

                /** A world with {@code theirs} unset. */
                public World(String id, Kind kind, double gravity, boolean air) {
                        this(id, kind, gravity, air, false);
                }

                /** A world with air only when it is the overworld planet. */
                public World(String id, Kind kind, double gravity) {
                        this(id, kind, gravity, kind == Kind.PLANET && OVERWORLD.equals(id));
                }
        }

        /**
         * A vertical transition read from a dimension file: crossing {@code height}
         * (upward when {@code above}, downward otherwise) leads to {@code target}.
         */
        public record Door(String world, double height, boolean above, String target, double originX, double originY,
                        double originZ, boolean keepColumn) {
                /** An upward door that does not keep the column. */
                public static Door sky(String world, double height, String target, double x, double y, double z) {
                        return new Door(world, height, true, target, x, y, z, false);
                }

                /** Whether height {@code y} is past this door. */
                public boolean crossed(double y) {
                        return above ? y > height : y < height;
                }
        }

        /**
         * One planet hanging in a space dimension. Crossing its radius leads to
         * {@code target}, landing at {@code arrival} when one is given.
         */
        public record Sphere(String space, String name, double x, double y, double z, double radius, String target,
                        Point arrival, Picture picture) {
                public Sphere(String space, String name, double x, double y, double z, double radius, String target) {
                        this(space, name, x, y, z, radius, target, null, null);
                }

                public Sphere(String space, String name, double x, double y, double z, double radius, String target,
                                Point arrival) {
                        this(space, name, x, y, z, radius, target, arrival, null);
                }

                /** How far the point is from this sphere's centre. */
                public double distance(double px, double py, double pz) {
                        double dx = px - x, dy = py - y, dz = pz - z;
                        return Math.sqrt(dx * dx + dy * dy + dz * dz);
                }

                /** Whether the point lies within the radius plus {@code margin}. */
                public boolean holds(double px, double py, double pz, double margin) {
                        return distance(px, py, pz) <= radius + margin;
                }
        }

        /** A position in a dimension. */
        public record Point(double x, double y, double z) {
        }

        /** A world's edge: going beyond {@code reach} on x or z leads to {@code target}. */
        public record Edge(String world, double reach, String target, Point arrival) {
                /** Is this position past the edge? */
                public boolean beyond(double x, double z) {
                        return Math.abs(x) > reach || Math.abs(z) > reach;
                }
        }

        /** How a sphere is drawn: its texture, orientation and ARGB glow. */
        public record Picture(String texture, float yaw, float pitch, float roll, int glow) {
        }

        /** Worlds, doors, spheres and edges, keyed by dimension id. */
        public record Chart(Map<String, World> worlds, Map<String, List<Door>> doors,
                        Map<String, List<Sphere>> spheres, Map<String, Edge> edges) {
                public Chart(Map<String, World> worlds, Map<String, List<Door>> doors,
                                Map<String, List<Sphere>> spheres) {
                        this(worlds, doors, spheres, Map.of());
                }

                public static Chart empty() {
                        return new Chart(Map.of(), Map.of(), Map.of());
                }

                public Edge edgeOf(String id) {
                        return id == null ? null : edges.get(id);
                }

                public List<Door> doorsOf(String id) {
                        var out = id == null ? null : doors.get(id);
                        return out == null ? List.of() : out;
                }

                public List<Sphere> spheresIn(String id) {
                        var out = id == null ? null : spheres.get(id);
                        return out == null ? List.of() : out;
                }
        }

        /** A config snapshot of this mod's sky realm, so the rules below need no game loaded. */
        public record SkyRealm(boolean on, String overworld, String sky, double doorHeight, double arrivalHeight,
                        double spaceDoorHeight) {
        }

        /**
         * A config snapshot of this mod's star system and where its star door
         * hangs in the solar space, so the rules below need no game loaded.
         */
        public record XiaoSystem(boolean on, String solar, String system, double x, double y, double z, double radius) {
        }

        /** The pure rules that turn the files and config snapshots into a chart. */
        public static final class Rules {
                /* The field names of the dimension files. */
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

                private Rules() {
                }

                /** A texture path: lowercase letters, digits, {@code _ . / -}, at most 128 characters. */
                static final Pattern TEXTURE_SHAPE = Pattern
                                .compile("[a-z0-9_./-]{1,128}");
                /** A namespaced id, {@code namespace:path}. */
                static final Pattern ID_SHAPE = Pattern
                                .compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

                /** The name of the sphere in the solar space that leads into this mod's system. */
                public static final String STAR_DOOR = "star_door";

                /** The name of the sphere in this mod's system that leads back out. */
                public static final String HOME_DOOR = "home_door";

                /** The trimmed id when it has the namespaced shape, else null. */
                public static String id(String text) {
                        if (text == null)
                                return null;
                        String trimmed = text.trim();
                        return ID_SHAPE.matcher(trimmed).matches() ? trimmed : null;
                }

                /** The dimension a file attaches to, or null. */
                public static String idOf(JsonObject root) {
                        return root != null && root.has(ID) && root.get(ID).isJsonPrimitive()
                                        ? id(root.get(ID).getAsString())
                                        : null;
                }

                /** One file as one World, or null when the file names no dimension. */
                public static World world(JsonObject root) {
                        String id = idOf(root);
                        if (id == null)
                                return null;
                        JsonObject data = object(root, DATA);
                        Kind kind = Kind.of(text(data, TYPE, "planet"));
                        double gravity = number(data, GRAVITY, kind == Kind.SPACE ? 0.0 : 100.0);
                        boolean air = kind == Kind.PLANET
                                        && (data != null && data.has(AIR) && data.get(AIR).isJsonPrimitive()
                                                        ? data.get(AIR).getAsBoolean()
                                                        : OVERWORLD.equals(id));
                        return new World(id, kind, gravity, air);
                }

                /**
                 * The upward atmosphere door, only when both its height and a valid
                 * target are given.
                 */
                public static Door door(JsonObject root) {
                        String id = idOf(root);
                        if (id == null)
                                return null;
                        JsonObject sky = object(object(root, DATA), ATMOSPHERE);
                        if (sky != null && sky.has(ATMOSPHERE_Y) && sky.has(TRAVEL_TO)) {
                                String target = id(text(sky, TRAVEL_TO, ""));
                                if (target == null)
                                        return null;
                                double height = number(sky, ATMOSPHERE_Y, Double.NaN);
                                if (Double.isNaN(height))
                                        return null;
                                return Door.sky(id, height, target, number(sky, "origin_x", 0.0),
                                                number(sky, "origin_y", 0.0), number(sky, "origin_z", 0.0));
                        }
                        return null;
                }

                /** The downward {@value #FLOOR} under the world, landing where the file says. */
                public static Door floorDoor(JsonObject root) {
                        String id = idOf(root);
                        if (id == null)
                                return null;
                        JsonObject floor = object(root, FLOOR);
                        if (floor != null && floor.has(FLOOR_Y) && floor.has(TRAVEL_TO)) {
                                String target = id(text(floor, TRAVEL_TO, ""));
                                if (target == null)
                                        return null;
                                double depth = number(floor, FLOOR_Y, Double.NaN);
                                if (Double.isNaN(depth))
                                        return null;
                                return new Door(id, depth, false, target, number(floor, "origin_x", 0.0),
                                                number(floor, "origin_y", 0.0), number(floor, "origin_z", 0.0), false);
                        }
                        return null;
                }

                /**
                 * The planets a file hangs: each needs a valid target and a positive
                 * scale, and must not have collision switched off.
                 */
                public static List<Sphere> spheres(JsonObject root) {
                        String id = idOf(root);
                        JsonObject planets = object(root, PLANETS);
                        if (id == null || planets == null)
                                return List.of();
                        List<Sphere> out = new ArrayList<>();
                        for (var entry : planets.entrySet()) {
                                if (!entry.getValue().isJsonObject())
                                        continue;
                                JsonObject p = entry.getValue().getAsJsonObject();
                                if (!p.has(TRAVEL_TO) || !p.has(SCALE)
                                                || p.has(COLLISION) && p.get(COLLISION).isJsonPrimitive()
                                                                && !p.get(COLLISION).getAsBoolean())
                                        continue;
                                String target = id(text(p, TRAVEL_TO, ""));
                                double diameter = number(p, SCALE, 0.0);
                                if (target == null || diameter <= 0.0)
                                        continue;
                                /* An arrival only when all three coordinates are given. */
                                Point arrival = p.has("arrival_x") && p.has("arrival_y") && p.has("arrival_z")
                                                ? new Point(number(p, "arrival_x", 0.0), number(p, "arrival_y", 0.0),
                                                                number(p, "arrival_z", 0.0))
                                                : null;
                                out.add(new Sphere(id, entry.getKey(), number(p, "x", 0.0), number(p, "y", 0.0),
                                                number(p, "z", 0.0), diameter / 2.0, target, arrival, picture(p)));
                        }
                        return List.copyOf(out);
                }

                /**
                 * A planet's presentation data, or null when its texture id is
                 * missing or not a plausible path.
                 */
                public static Picture picture(JsonObject planet) {
                        String texture = text(planet, TEXTURE, "").trim();
                        if (!TEXTURE_SHAPE.matcher(texture).matches())
                                return null;
                        JsonObject air = object(planet, GLOW);
                        /* ARGB, alpha most significant; channels the file leaves out are zero. */
                        int glow = air == null ? 0
                                        : (channel(number(air, "alpha", 0.0)) << 24)
                                                        | (channel(number(air, "r", 0.0)) << 16)
                                                        | (channel(number(air, "g", 0.0)) << 8)
                                                        | channel(number(air, "b", 0.0));
                        return new Picture(texture, (float) number(planet, "yaw", 0.0), (float) number(planet, "pitch", 0.0),
                                        (float) number(planet, "roll", 0.0), glow);
                }

                /** A colour channel clamped to 0..255, NaN as zero. */
                static int channel(double value) {
                        if (Double.isNaN(value))
                                return 0;
                        return (int) Math.max(0, Math.min(255, value));
                }

                /**
                 * Every file through the rules, in file-id order so a duplicate
                 * dimension resolves the same way on every load: the last file wins.
                 */
                public static Chart read(Map<String, JsonElement> files) {
                        Map<String, World> worlds = new LinkedHashMap<>();
                        Map<String, List<Door>> doors = new LinkedHashMap<>();
                        Map<String, List<Sphere>> spheres = new LinkedHashMap<>();
                        for (var file : new TreeMap<>(files).entrySet()) {
                                if (!file.getValue().isJsonObject())
                                        continue;
                                JsonObject root = file.getValue().getAsJsonObject();
                                World world = world(root);
                                if (world == null)
                                        continue;
                                worlds.put(world.id(), world);
                                List<Door> own = new ArrayList<>();
                                Door sky = door(root);
                                if (sky != null)
                                        own.add(sky);
                                Door floor = floorDoor(root);
                                if (floor != null)
                                        own.add(floor);
                                if (!own.isEmpty())
                                        doors.put(world.id(), List.copyOf(own));
                                else
                                        doors.remove(world.id());
                                List<Sphere> hung = spheres(root);
                                if (!hung.isEmpty())
                                        spheres.put(world.id(), hung);
                                else
                                        spheres.remove(world.id());
                        }
                        return new Chart(Collections.unmodifiableMap(worlds), Collections.unmodifiableMap(doors),
                                        Collections.unmodifiableMap(spheres));
                }

                /** The first road up that is given: sky realm, space mod, Ad Astra, then this mod's system. */
                public static String riseTo(String realm, String spaceMod, String adAstra, String xiao) {
                        if (realm != null)
                                return realm;
                        return spaceMod != null ? spaceMod : adAstra != null ? adAstra : xiao;
                }

                /** The target of the world's last upward door that does not keep the column, or null. */
                public static String spaceModUp(Chart chart, String world) {
                        if (chart == null)
                                return null;
                        String out = null;
                        for (Door door : chart.doorsOf(world))
                                if (door.above() && !door.keepColumn())
                                        out = door.target();
                        return out;
                }

                /**
                 * Whether this mod's system stands on its own: it is on, no file
                 * charts the solar space, and its own dimension is charted as space.
                 */
                public static boolean hangsAlone(Chart chart, XiaoSystem system) {
                        if (chart == null || system == null || !system.on())
                                return false;
                        if (chart.worlds().containsKey(system.solar()))
                                return false;
                        var ours = chart.worlds().get(system.system());
                        if (ours == null || ours.kind() != Kind.SPACE)
                                return false;
                        return true;
                }

                /**
                 * {@code chart} with this mod's sky realm laid over it, or
                 * {@code chart} itself when the realm is off.
                 */
                public static Chart withSkyRealm(Chart chart, SkyRealm realm, String rise) {
                        if (chart == null)
                                return Chart.empty();
                        if (realm == null || !realm.on())
                                return chart;
                        Map<String, World> worlds = new LinkedHashMap<>(chart.worlds());
                        Map<String, List<Door>> doors = new LinkedHashMap<>(chart.doors());
                        /* The realm is always a breathable planet. */
                        worlds.put(realm.sky(), new World(realm.sky(), Kind.PLANET, 100.0, true));
                        /* The overworld is named only where no file spoke for it. */
                        if (!worlds.containsKey(realm.overworld()))
                                worlds.put(realm.overworld(), new World(realm.overworld(), Kind.PLANET, 100.0, true));
                        /* The overworld's way up, read before the realm's own doors are written. */
                        Door toSky = null;
                        for (Door door : chart.doorsOf(realm.overworld()))
                                if (door.above() && !door.keepColumn())
                                        toSky = door;
                        /* When the rise goes through the realm, the overworld's sky leads into it. */
                        boolean throughRealm = realm.sky().equals(rise);
                        if (throughRealm) {
                                List<Door> earthDoors = new ArrayList<>();
                                for (Door door : chart.doorsOf(realm.overworld()))
                                        if (!door.above())
                                                earthDoors.add(door);
                                earthDoors.add(new Door(realm.overworld(), realm.doorHeight(), true,
                                                realm.sky(), 0.0, realm.arrivalHeight(), 0.0, true));
                                doors.put(realm.overworld(), List.copyOf(earthDoors));
                        }
                        /* The realm's floor leads home; its roof continues along the overworld's old way up. */
                        List<Door> skyDoors = new ArrayList<>();
                        skyDoors.add(new Door(realm.sky(), 0.0, false, realm.overworld(), 0.0, 0.0, 0.0, true));
                        if (toSky != null)
                                skyDoors.add(new Door(realm.sky(), realm.spaceDoorHeight(), true, toSky.target(),
                                                toSky.originX(), toSky.originY(), toSky.originZ(), false));
                        doors.put(realm.sky(), List.copyOf(skyDoors));
                        /* Spheres leading to the overworld lead into the realm when it is the rise. */
                        Map<String, List<Sphere>> spheres = new LinkedHashMap<>();
                        for (var space : chart.spheres().entrySet()) {
                                List<Sphere> hung = new ArrayList<>();
                                for (Sphere sphere : space.getValue())
                                        hung.add(throughRealm && realm.overworld().equals(sphere.target())
                                                        ? new Sphere(sphere.space(), sphere.name(), sphere.x(),
                                                                        sphere.y(), sphere.z(), sphere.radius(), realm.sky(), null, sphere.picture())
                                                        : sphere);
                                spheres.put(space.getKey(), List.copyOf(hung));
                        }
                        return new Chart(Collections.unmodifiableMap(worlds), Collections.unmodifiableMap(doors),
                                        Collections.unmodifiableMap(spheres));
                }

                /** Where travellers arrive in this mod's system. */
                public static final Point SYSTEM_ARRIVAL = new Point(-1500.0, 400.0, 0.0);

                /** The sphere in this mod's system that leads back to {@code target}. */
                static Sphere homeDoor(XiaoSystem system, String target, Point arrival) {
                        return new Sphere(system.system(), HOME_DOOR,
                                        -2000.0, 400.0, 0.0, Math.max(50.0, system.radius() * 0.75), target, arrival);
                }

                /**
                 * {@code chart} with the star door in the solar space and the home
                 * door in this mod's system, when both are charted as space.
                 */
                public static Chart withXiaoSystem(Chart chart, XiaoSystem system) {
                        if (chart == null)
                                return Chart.empty();
                        if (system == null || !system.on())
                                return chart;
                        var solar = chart.worlds().get(system.solar());
                        var ours = chart.worlds().get(system.system());
                        if (solar == null || ours == null || solar.kind() != Kind.SPACE || ours.kind() != Kind.SPACE)
                                return chart;
                        Map<String, List<Sphere>> spheres = new LinkedHashMap<>(chart.spheres());
                        var theirs = new ArrayList<>(chart.spheresIn(system.solar()));
                        theirs.removeIf(sphere -> STAR_DOOR.equals(sphere.name()));
                        theirs.add(new Sphere(system.solar(), STAR_DOOR, system.x(), system.y(), system.z(),
                                        system.radius(), system.system(), SYSTEM_ARRIVAL));
                        spheres.put(system.solar(), List.copyOf(theirs));
                        /* The way home lands just outside the star door. */
                        var mine = new ArrayList<>(chart.spheresIn(system.system()));
                        mine.removeIf(sphere -> HOME_DOOR.equals(sphere.name()));
                        mine.add(homeDoor(system,
                                        system.solar(), new Point(system.x() + system.radius() + 60.0, system.y(), system.z())));
                        spheres.put(system.system(), List.copyOf(mine));

                        return new Chart(chart.worlds(), chart.doors(), Collections.unmodifiableMap(spheres));
                }

                /**
                 * {@code chart} with this mod's system linked in when it stands
                 * alone: the sky realm's roof and, when the system is the rise, the
                 * overworld's sky lead into it, and its home door leads back.
                 */
                public static Chart withXiaoSystemAlone(Chart chart, XiaoSystem system, SkyRealm realm, String rise) {
                        if (chart == null)
                                return Chart.empty();
                        if (!hangsAlone(chart, system))
                                return chart;
                        Map<String, World> worlds = new LinkedHashMap<>(chart.worlds());
                        Map<String, List<Door>> doors = new LinkedHashMap<>(chart.doors());
                        /* The realm's roof leads into the system unless another upward door already stands there. */
                        boolean realmLaid = realm != null && realm.on() && chart.worlds().containsKey(realm.sky());
                        if (realmLaid) {
                                List<Door> skyDoors = new ArrayList<>();
                                boolean theirs = false;
                                for (Door door : chart.doorsOf(realm.sky())) {
                                        if (door.above() && !system.system().equals(door.target()))
                                                theirs = true;
                                        if (!door.above())
                                                skyDoors.add(door);
                                }
                                if (!theirs) {
                                        skyDoors.add(new Door(realm.sky(), realm.spaceDoorHeight(), true, system.system(),
                                                        SYSTEM_ARRIVAL.x(), SYSTEM_ARRIVAL.y(), SYSTEM_ARRIVAL.z(), false));
                                        doors.put(realm.sky(), List.copyOf(skyDoors));
                                }
                        }
                        String earth = realm == null ? OVERWORLD : realm.overworld();
                        if (realm != null && system.system().equals(rise)) {
                                List<Door> earthDoors = new ArrayList<>();
                                for (Door door : chart.doorsOf(earth))
                                        if (!door.above())
                                                earthDoors.add(door);
                                earthDoors.add(new Door(earth, realm.doorHeight(), true, system.system(),
                                                SYSTEM_ARRIVAL.x(), SYSTEM_ARRIVAL.y(), SYSTEM_ARRIVAL.z(), false));
                                doors.put(earth, List.copyOf(earthDoors));
                                worlds.putIfAbsent(earth, new World(earth, Kind.PLANET, 100.0, true));
                        }
                        /* The home door leads into the realm when the rise goes through it, else to the overworld. */
                        String home = !realmLaid || !realm.sky().equals(rise) ? earth : realm.sky();
                        Map<String, List<Sphere>> spheres = new LinkedHashMap<>(chart.spheres());
                        var mine = new ArrayList<>(chart.spheresIn(system.system()));
                        mine.removeIf(sphere -> HOME_DOOR.equals(sphere.name()));
                        mine.add(homeDoor(system, home, null));
                        spheres.put(system.system(), List.copyOf(mine));
                        return new Chart(Collections.unmodifiableMap(worlds), Collections.unmodifiableMap(doors),
                                        Collections.unmodifiableMap(spheres), chart.edges());
                }

                /** Every pair of overlapping spheres, as {@code "a / b"}. */
                public static List<String> overlaps(List<Sphere> hung) {
                        List<String> out = new ArrayList<>();
                        for (int i = 0; i < hung.size(); i++)
                                for (int j = i + 1; j < hung.size(); j++) {
                                        Sphere a = hung.get(i), b = hung.get(j);
                                        if (a.distance(b.x(), b.y(), b.z()) < a.radius() + b.radius())
                                                out.add(a.name() + " / " + b.name());
                                }
                        return out;
                }

                static JsonObject object(JsonObject parent, String key) {
                        return parent != null && parent.has(key) && parent.get(key).isJsonObject()
                                        ? parent.getAsJsonObject(key)
                                        : null;
                }

                static String text(JsonObject parent, String key, String fallback) {
                        return parent != null && parent.has(key) && parent.get(key).isJsonPrimitive()
                                        ? parent.get(key).getAsString()
                                        : fallback;
                }

                static double number(JsonObject parent, String key, double fallback) {
                        if (parent == null || !parent.has(key) || !parent.get(key).isJsonPrimitive())
                                return fallback;
                        try {
                                return parent.get(key).getAsDouble();
                        } catch (RuntimeException notANumber) {
                                return fallback;
                        }
                }
        }

        // The loaded universe.

        private static volatile Chart RAW = Chart.empty();
        private static volatile Chart MAP = Chart.empty();
        /** Where the overworld's way up leads after the last refresh, or null. */
        private static volatile String RISE;

        /** The sky realm's dimension id. */
        public static final String SKY_REALM = "teldavo_realm_expansion:sky_realm";

        private static final Gson GSON;

        static {
                // Config changes rebuild the merged chart.
                UniverseNumbers.onChange = Universe::refresh;
                refresh();
                GSON = new GsonBuilder().setLenient().create();
        }

        /** The merged chart. Never null: the absence of files is an empty chart. */
        public static Chart map() {
                return MAP;
        }

        /** Whether a file charted the world {@code id}. */
        public static boolean namedByFile(String id) {
                return id != null && RAW.worlds().containsKey(id);
        }

        /** Replaces the files' chart and rebuilds the merged one. */
        public static void set(Chart map) {
                RAW = map == null ? Chart.empty() : map;
                refresh();
        }

        /** Rebuilds the merged chart from the files' chart and the current config. */
        public static void refresh() {
                SkyRealm realm = skyRealm();
                XiaoSystem system = xiaoSystem();
                var astra = AdAstraWorlds.settings();
                List<AdAstraWorlds.Planet> planets = AdAstraWorlds.planets();
                Chart raw = RAW;
                String rise = Rules.riseTo(oldDoor() ? realm.sky() : null,
                                Rules.spaceModUp(raw, realm.overworld()),
                                astra.on() ? AdAstraWorlds.Rules.orbitOf(planets, realm.overworld()) : null,
                                Rules.hangsAlone(raw, system) ? system.system() : null);
                Chart ours = Rules.withXiaoSystemAlone(Rules.withXiaoSystem(
                                Rules.withSkyRealm(raw, realm, rise), system), system, realm, rise);
                RISE = rise;
                /* Ad Astra's planets are overlaid last. */
                MAP = AdAstraWorlds.Rules.overlay(ours, AdAstraWorlds.settings(), AdAstraWorlds.planets());
        }

        /** The rise computed by the last refresh. */
        public static String rise() {
                return RISE;
        }

        /** Whether the sky realm is on and uses its old door. */
        public static boolean oldDoor() {
                return UniverseNumbers.skyRealm && UniverseNumbers.skyRealmOldDoor;
        }

        /** This mod's star system, read from the config. */
        public static XiaoSystem xiaoSystem() {
                return new XiaoSystem(UniverseNumbers.xiaoSystem, "cosmos:solar_system",
                                "teldavo_realm_expansion:xiao_system", UniverseNumbers.starDoorX, UniverseNumbers.starDoorY, UniverseNumbers.starDoorZ,
                                UniverseNumbers.starDoorRadius);
        }

        /** This mod's sky realm, read from the config. */
        public static SkyRealm skyRealm() {
                return new SkyRealm(UniverseNumbers.skyRealm, OVERWORLD,
                                SKY_REALM, UniverseNumbers.skyRealmDoor, UniverseNumbers.skyRealmArrival,
                                UniverseNumbers.skyRealmSpaceDoor);
        }

        public static String idOf(ResourceKey<Level> dimension) {
                return dimension == null ? null : dimension.m_135782_().toString();
        }

        public static World worldOf(String id) {
                return id == null ? null : MAP.worlds().get(id);
        }

        public static World worldOf(ResourceKey<Level> dimension) {
                return worldOf(idOf(dimension));
        }

        public static List<Door> doorsOf(String id) {
                return MAP.doorsOf(id);
        }

        public static List<Door> doorsOf(ResourceKey<Level> dimension) {
                return doorsOf(idOf(dimension));
        }

        /** The first upward door, or null. */
        public static Door skyOf(String id) {
                for (Door door : doorsOf(id))
                        if (door.above())
                                return door;
                return null;
        }

        public static Door skyOf(ResourceKey<Level> dimension) {
                return skyOf(idOf(dimension));
        }

        /** Every planet this space hangs. Empty everywhere but a charted space. */
        public static List<Sphere> spheresIn(String id) {
                if (id == null)
                        return List.of();
                var hung = MAP.spheres().get(id);
                return hung == null ? List.of() : hung;
        }

        /** Every planet this dimension hangs. Empty everywhere but a charted space. */
        public static List<Sphere> spheresIn(ResourceKey<Level> dimension) {
                return spheresIn(idOf(dimension));
        }

        public static boolean isSpace(String id) {
                World world = worldOf(id);
                return world != null && world.kind() == Kind.SPACE;
        }

        public static boolean hasAir(String id) {
                World world = worldOf(id);
                return world == null || world.air();
        }

        public static boolean hasAir(ResourceKey<Level> dimension) {
                return hasAir(idOf(dimension));
        }

        public static boolean isSpace(ResourceKey<Level> dimension) {
                return isSpace(idOf(dimension));
        }

        public static boolean theirs(String id) {
                World world = worldOf(id);
                return world != null && world.theirs();
        }

        public static boolean theirs(ResourceKey<Level> dimension) {
                return theirs(idOf(dimension));
        }

        /** This dimension's edge, or null. */
        public static Edge edgeOf(ResourceKey<Level> dimension) {
                return MAP.edgeOf(idOf(dimension));
        }

        /** Whether any world is charted. */
        public static boolean charted() {
                return !MAP.worlds().isEmpty();
        }

        @SubscribeEvent
        public static void onAddReloadListeners(AddReloadListenerEvent event) {
                event.addListener(new Loader());
        }

        /** Reads the {@value #FOLDER} folder on every data reload. */
        static final class Loader extends SimpleJsonResourceReloadListener {

                Loader() {
                        super(GSON, FOLDER);
                }

                @Override
                protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                                ProfilerFiller profiler) {
                        Chart read;
                        try {
                                Map<String, JsonElement> named = new LinkedHashMap<>();
                                for (var file : files.entrySet())
                                        named.put(file.getKey().toString(), file.getValue());
                                read = Rules.read(named);
                        } catch (RuntimeException broken) {
                                // Broken files leave the universe empty rather than failing the reload.
                                TeldavoRealmExpansion.LOGGER.warn("[{}] The universe's files could not be read: {}",
                                                "teldavo_realm_expansion", broken.toString());
                                read = Chart.empty();
                        }
                        RAW = read;
                        refresh();
                        TeldavoRealmExpansion.LOGGER.info(
                                "[{}] The universe is charted: {} worlds, {} sky doors, {} planets hanging in {} spaces.",
                                "teldavo_realm_expansion", read.worlds().size(),
                                read.doors().size(), read.spheres().values().stream().mapToInt(List::size).sum(),
                                read.spheres().size());
                        for (var space : read.spheres().entrySet())
                                for (String pair : Rules.overlaps(space.getValue()))
                                        TeldavoRealmExpansion.LOGGER.warn(
                                                        "[{}] Two planets overlap in {}: {}",
                                                        "teldavo_realm_expansion", space.getKey(), pair);
                }
        }
}
