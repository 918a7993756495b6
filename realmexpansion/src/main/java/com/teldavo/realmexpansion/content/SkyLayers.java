/*
 * Splits each world's sky above its top into five bands plus space, and derives per-height effects
 * from them: thin air, mesosphere frost, flight slowdown, sky colour and star visibility. The pure
 * maths sits in Rules. withLayers turns a chart and the world tops read by tops into a layers map,
 * and into a chart whose upward doors start where space begins. That map goes to lay, which feeds
 * of, the server tick handler and tell. tell sends each player their world's layers once per
 * change, and the client-side dragged reads back what SkyLayersPacket heard rather than LAID.
 */
package com.teldavo.realmexpansion.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.SkyLayersPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The layers of a planet's sky, their heights, and what each layer does to whoever is in it.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkyLayers {
    private SkyLayers() {
    }

    /**
     * A layer of sky, bottom to top. {@link #SPACE} is everything above the exosphere.
     */
    public enum Layer {
        TROPOSPHERE,
        STRATOSPHERE,
        MESOSPHERE,
        THERMOSPHERE,
        EXOSPHERE,
        SPACE;

        /**
         * Lower-case enum name; STRATOSPHERE gives stratosphere.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The rules that divide a world's sky into layers and read them at a height.
     */
    public static final class Rules {
        private Rules() {
        }

        /**
         * Percentage of the depth each layer above the troposphere takes, bottom to top.
         */
        public static final int[] SHARES = {20, 20, 30, 30};

        /** All heights are rounded to this. */
        public static final int STEP = 10;

        public static final int OVERWORLD_TOP = 320;

        public static final int REALM_TOP = 512;

        /** Depth of the sky above the world top at Earth's pull and radius. */
        public static final int EARTH_DEPTH = 2080;

        /** The radius a planet's depth is measured against. */
        public static final double EARTH_RADIUS = 4000.0;

        /** The gravity a planet's depth is measured against. */
        public static final double EARTH_PULL = 100.0;

        /** The smallest depth, and the whole depth of an airless world. */
        public static final int THIN = 400;

        /** Flying speed in percent at the top of each layer, troposphere to exosphere. */
        public static final int[] PACE = {100, 80, 60, 50, 40};

        /** Sky colours at the tops of the stratosphere, mesosphere, thermosphere and exosphere. */
        public static final int[] SKY = {1321080, 3939950, 657940, 0};

        /**
         * Key inside dimensional_data that holds a world's top height, read by tops.
         */
        public static final String TOP_KEY = "world_top";

        /**
         * The tops of a world's five layers. Without air only the exosphere top sets space apart.
         */
        public record Layers(boolean air, int troposphere, int stratosphere, int mesosphere, int thermosphere, int exosphere) {
            /** The five tops, bottom to top. */
            public int[] tops() {
                // A fresh array on each call. pace indexes PACE with the same positions, while sky
                // reads SKY[i - 1] as the colour at tops[i].
                return new int[] {troposphere, stratosphere, mesosphere, thermosphere, exosphere};
            }

            /** The height above which space begins. */
            public int space() {
                // The exosphere top marks where space begins, both with and without air.
                return exosphere;
            }
        }

        /** Rounds a height to the nearest {@link #STEP}; NaN gives 0. */
        public static int whole(double height) {
            // Adds half a step before flooring, so halves round up: 735 gives 740, 734 gives 730,
            // and -15 gives -10 because floor(-1.0) is -1.
            return Double.isNaN(height) ? 0 : (int) Math.floor(height / (double) STEP + 0.5) * STEP;
        }

        /**
         * How far the sky reaches above the world top, from gravity and radius; airless worlds get {@link #THIN}.
         */
        public static int depth(double gravity, double radius, boolean air) {
            // Airless worlds ignore gravity and radius entirely.
            if (!air) return THIN;
            // Gravity is measured against 100 and radius against EARTH_RADIUS; NaN counts as the
            // Earth value and a negative value as zero.
            double pull = Double.isNaN(gravity) ? 1.0 : Math.max(0.0, gravity) / 100.0;
            double size = Double.isNaN(radius) ? 1.0 : Math.max(0.0, radius) / EARTH_RADIUS;
            // Depth grows with the square root of the gravity ratio times the radius ratio.
            // Gravity 100 and radius 4000 give 2080. Gravity 25 and radius 1000 give sqrt(0.0625)
            // = 0.25, so 520. Zero gravity gives 0, which is raised to THIN.
            return Math.max(THIN, whole(EARTH_DEPTH * Math.sqrt(pull * size)));
        }

        /**
         * The layers above {@code top}: each layer above the troposphere takes its share of the depth,
         * and every top is at least one {@link #STEP} above the one below.
         */
        public static Layers of(int top, double gravity, double radius, boolean air) {
            int deep = depth(gravity, radius, air);
            // Without air the four lower tops all sit at the world top and only the exosphere
            // rises, by at least one STEP: top 320 gives an exosphere top at 720.
            if (!air) return new Layers(false, top, top, top, top, Math.max(top + STEP, whole(top + deep)));
            int[] tops = new int[SHARES.length + 1];
            tops[0] = top;
            // The share accumulates, so each top is placed at its running total of the depth
            // instead of stacking already-rounded layer heights.
            double share = 0.0;
            for (int i = 0; i < SHARES.length; i++) {
                share += SHARES[i];
                // At top 320 with depth 2080, running totals of 20, 40, 70 and 100 percent give
                // 736, 1152, 1776 and 2400, rounded to 740, 1150, 1780 and 2400. The max keeps
                // every layer at least STEP thick when the depth is small.
                tops[i + 1] = Math.max(tops[i] + STEP, whole(top + deep * share / 100.0));
            }
            return new Layers(true, tops[0], tops[1], tops[2], tops[3], tops[4]);
        }

        /** The layer a height falls in. */
        public static Layer layer(Layers layers, double height) {
            // A null layout reads as troposphere.
            if (layers == null) return Layer.TROPOSPHERE;
            // Space is tested first, and strictly above the exosphere top, so a height equal to
            // any top belongs to the layer below that top.
            if (height > layers.exosphere()) return Layer.SPACE;
            // On airless worlds every height not above the exosphere top counts as exosphere, even
            // heights below the world top.
            if (!layers.air()) return Layer.EXOSPHERE;
            if (height <= layers.troposphere()) return Layer.TROPOSPHERE;
            if (height <= layers.stratosphere()) return Layer.STRATOSPHERE;
            if (height <= layers.mesosphere()) return Layer.MESOSPHERE;
            if (height <= layers.thermosphere()) return Layer.THERMOSPHERE;
            return Layer.EXOSPHERE;
        }

        /** The air is thin above the troposphere. */
        public static boolean thin(Layers layers, double height) {
            // Depends only on the troposphere top. On airless worlds that top is the world top, so
            // everything above the world top is thin, space included.
            return layers != null && height > layers.troposphere();
        }

        /** The mesosphere of a world with air is cold. */
        public static boolean cold(Layers layers, double height) {
            // Cold only in the mesosphere band of a world with air; with the example tops that is
            // heights above 1150 up to 1780.
            return layers != null && layers.air() && layer(layers, height) == Layer.MESOSPHERE;
        }

        /** Flying speed in percent at a height, eased between the layer tops. */
        public static double pace(Layers layers, double height) {
            // Falls through to PACE[0] in the troposphere, in space, on airless worlds and when
            // there are no layers.
            if (layers != null && layers.air() && !(height <= layers.troposphere()) && !(height > layers.exosphere())) {
                int[] tops = layers.tops();
                for (int i = 1; i < tops.length; i++) {
                    if (height <= tops[i]) {
                        // Linear between the two tops around the height: with tops 740 and 1150,
                        // height 945 is halfway, so the pace is 80 + (60 - 80) * 0.5 = 70.
                        // Math.max(1, ...) keeps a zero-thickness layer from dividing by zero.
                        double through = (height - tops[i - 1]) / Math.max(1, tops[i] - tops[i - 1]);
                        return PACE[i - 1] + (PACE[i] - PACE[i - 1]) * through;
                    }
                }
                return PACE[PACE.length - 1];
            }
            return PACE[0];
        }

        /**
         * Sky colour at a height: blends from the world's own colour through the layers' colours,
         * each dimmed towards black by {@code light}.
         */
        public static int sky(Layers layers, double height, int own, double light) {
            // Up to the troposphere top, on airless worlds or with no layers, the world's own
            // colour is kept, masked to 24 bits.
            if (layers != null && layers.air() && !(height <= layers.troposphere())) {
                int[] tops = layers.tops();
                int below = own & 0xffffff;
                for (int i = 1; i < tops.length; i++) {
                    // Each layer-top colour is first mixed up from black by light, so light 0
                    // gives black and light 1 the SKY colour itself. The dimmed colour then
                    // becomes the start of the next band.
                    int above = mix(0, SKY[i - 1], light);
                    if (height <= tops[i]) {
                        double through = (height - tops[i - 1]) / Math.max(1, tops[i] - tops[i - 1]);
                        // Blends from the colour at the band's lower top to the colour at its
                        // upper top; for the first band above the troposphere the start is the
                        // world's own colour.
                        return mix(below, above, through);
                    }
                    below = above;
                }
                // Above the exosphere top the last SKY colour is returned without any dimming by
                // light.
                return SKY[SKY.length - 1];
            }
            return own & 0xffffff;
        }

        /** How far up the layers a height is: 0 at the troposphere top, 1 from the thermosphere top on. */
        public static double deep(Layers layers, double height) {
            if (layers != null && layers.air() && !(height <= layers.troposphere())) {
                // With tops 320 and 1780, height 945 gives 625 / 1460, about 0.43.
                if (height >= layers.thermosphere()) return 1.0;
                return (height - layers.troposphere()) / Math.max(1, layers.thermosphere() - layers.troposphere());
            }
            return 0.0;
        }

        /** How visible stars are: none up to the stratosphere top, fully from the mesosphere top on. */
        public static float stars(Layers layers, double height) {
            if (layers == null) return 0.0F;
            // Airless worlds always show full stars; with air, stars fade in linearly across the
            // mesosphere.
            if (!layers.air()) return 1.0F;
            if (height <= layers.stratosphere()) return 0.0F;
            if (height >= layers.mesosphere()) return 1.0F;
            // With tops 740 and 1150, height 945 gives 205 / 410 = 0.5.
            return (float) ((height - layers.stratosphere()) / Math.max(1.0, layers.mesosphere() - layers.stratosphere()));
        }

        /** Blends two RGB colours; {@code t} is clamped to 0..1, NaN counts as 0. */
        public static int mix(int a, int b, double t) {
            // A t outside 0..1 is clamped, so 2 returns b and -1 returns a.
            double k = Math.max(0.0, Math.min(1.0, Double.isNaN(t) ? 0.0 : t));
            // Each channel is blended and rounded separately, and any bits above the low 24 of a
            // and b are dropped. Blue 0 and 200 at t 0.25 give 50.
            int r = (int) Math.round((a >> 16 & 0xff) * (1.0 - k) + (b >> 16 & 0xff) * k);
            int g = (int) Math.round((a >> 8 & 0xff) * (1.0 - k) + (b >> 8 & 0xff) * k);
            int bl = (int) Math.round((a & 0xff) * (1.0 - k) + (b & 0xff) * k);
            return r << 16 | g << 8 | bl;
        }

        /** World tops read from the dimension files, by world id, in file name order. */
        public static Map<String, Integer> tops(Map<String, JsonElement> files) {
            Map<String, Integer> out = new LinkedHashMap<>();
            // Copying into a TreeMap walks the files in key order. When two files give the same
            // id, the later file name's top wins, but the id keeps the position it got first in
            // the LinkedHashMap.
            for (Map.Entry<String, JsonElement> file : new TreeMap<>(files).entrySet()) {
                // Entries that are not JSON objects are skipped.
                if (!file.getValue().isJsonObject()) continue;
                JsonObject root = file.getValue().getAsJsonObject();
                String id = Universe.Rules.idOf(root);
                JsonObject data = Universe.Rules.object(root, "dimensional_data");
                double top = Universe.Rules.number(data, TOP_KEY, Double.NaN);
                // A file is kept only with an id and a finite top; the top is rounded to the
                // nearest whole number, so 319.6 gives 320.
                if (id != null && !Double.isNaN(top) && !Double.isInfinite(top)) {
                    out.put(id, (int) Math.round(top));
                }
            }
            return out;
        }

        /** A chart with its doors moved to where space begins, and the layers by world id. */
        public record Laid(Universe.Chart chart, Map<String, Layers> layers) {}

        /** The radius of the sphere standing for a world in a system, or {@link #EARTH_RADIUS}. */
        public static double radiusOf(Universe.Chart chart, String system, String world) {
            for (Universe.Sphere sphere : chart.spheresIn(system)) {
                // Only a sphere with no arrival counts, and the first match in the system's order
                // wins.
                if (world.equals(sphere.target()) && sphere.arrival() == null) {
                    return sphere.radius();
                }
            }
            // With no matching sphere the Earth radius applies, so the depth then follows gravity
            // alone.
            return EARTH_RADIUS;
        }

        /**
         * Lays out the layers of every own planet with a known top and moves its upward doors
         * into the system to the height where space begins.
         */
        public static Laid withLayers(Universe.Chart chart, Map<String, Integer> tops, String system) {
            // A null chart gives an empty chart and no layers.
            if (chart == null) return new Laid(Universe.Chart.empty(), Map.of());
            Map<String, Layers> laid = new LinkedHashMap<>();
            // A mutable copy of the door lists, so the input chart's map is not changed.
            Map<String, List<Universe.Door>> doors = new LinkedHashMap<>(chart.doors());
            for (Universe.World world : chart.worlds().values()) {
                // Only planets that are not theirs are laid out; a planet with no entry in tops is
                // skipped and gets no layers.
                if (world.kind() == Universe.Kind.PLANET && !world.theirs()) {
                    Integer top = tops.get(world.id());
                    if (top == null) continue;
                    Layers layers = of(top, world.gravity(), radiusOf(chart, system, world.id()), world.air());
                    laid.put(world.id(), layers);
                    List<Universe.Door> moved = new ArrayList<>();
                    boolean any = false;
                    for (Universe.Door door : chart.doorsOf(world.id())) {
                        // Only upward doors into this system move, and only when they are not
                        // already at the space height. Every other door keeps its place in the
                        // list.
                        if (door.above() && system.equals(door.target()) && door.height() != layers.space()) {
                            moved.add(new Universe.Door(door.world(), layers.space(), true, door.target(),
                                    door.originX(), door.originY(), door.originZ(), door.keepColumn()));
                            any = true;
                            continue;
                        }
                        moved.add(door);
                    }
                    // A world's list is replaced only when at least one door moved; untouched
                    // worlds keep the chart's own list.
                    if (any) doors.put(world.id(), List.copyOf(moved));
                }
            }
            // Worlds, spheres and edges pass through as they were; only the doors and the new
            // layers map differ.
            return new Laid(new Universe.Chart(chart.worlds(), Collections.unmodifiableMap(doors), chart.spheres(),
                    chart.edges()), Collections.unmodifiableMap(laid));
        }
    }

    /** The layers of every laid-out world, by world id. */
    private static volatile Map<String, Rules.Layers> LAID = Map.of();

    /** Replaces the layers and remembers the lowest stratosphere top of any world with air. */
    static void lay(Map<String, Rules.Layers> laid) {
        // A null map clears all layers.
        Map<String, Rules.Layers> now = laid == null ? Map.of() : laid;

        double lowest = Double.MAX_VALUE;
        for (Rules.Layers layers : now.values()) {
            // Airless worlds are left out, since they are never cold. With no world with air, the
            // threshold stays Double.MAX_VALUE and the tick handler skips every entity.
            if (layers.air()) lowest = Math.min(lowest, layers.stratosphere());
        }

        CLIMB_COLD = lowest;
        LAID = now;
    }

    /** The layers of a world, or null if it has none. */
    public static Rules.Layers of(String world) {
        // A null or unknown world gives null.
        return world == null ? null : LAID.get(world);
    }

    /** The layers of a level's world, or null. */
    public static Rules.Layers of(Level level) {
        return level == null ? null : of(Universe.idOf(level.m_46472_()));
    }

    /** Whether the world has air and the height is not above the troposphere. */
    public static boolean breathable(Level level, double height) {
        // A world without air is never breathable. A world with air but no layers is breathable at
        // any height, because thin is false for null.
        if (!Universe.hasAir(level.m_46472_())) return false;
        return !Rules.thin(of(level), height);
    }

    /** Frozen ticks added each tick to whoever is in the mesosphere. */
    public static final int FROST_A_TICK = 3;

    /** The lowest stratosphere top of any world with air; nothing at or below it is cold. */
    private static volatile double CLIMB_COLD = Double.MAX_VALUE;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Nothing happens while SpaceSwitch reports dormant.
        if (SpaceSwitch.dormant()) return;

        LivingEntity who = event.getEntity();
        // A quick exit before the per-world lookup: cold needs a height above that world's
        // stratosphere top, which is never below the lowest one. So an entity at or below
        // CLIMB_COLD cannot be cold. Only entities on a ServerLevel go further.
        if (!(who.m_20188_() <= CLIMB_COLD) && who.m_9236_() instanceof ServerLevel level) {
            Rules.Layers layers = of(level);
            if (layers == null || !Rules.cold(layers, who.m_20188_())) return;

            // Players for whom either m_7500_ or m_5833_ holds are left alone.
            if (who instanceof Player player && (player.m_7500_() || player.m_5833_())) return;

            // Frost also needs m_142079_ to hold and QiShield.keepsWarm to be false.
            if (who.m_142079_() && !QiShield.keepsWarm(who)) {
                // Adds FROST_A_TICK per tick but never goes past m_146888_() + FROST_A_TICK: from
                // 10 with m_146888_() at 140 it goes to 13, while at 143 it stays 143.
                who.m_146917_(Math.min(who.m_146891_() + FROST_A_TICK, who.m_146888_() + FROST_A_TICK));
            }
        }
    }

    /** The last packet sent to each player: only sent again when it changes. */
    private static final Map<ServerPlayer, SkyLayersPacket> TOLD = new WeakHashMap<>();

    /** Sends a player the layers of their world if they changed since the last send. */
    static void tell(ServerPlayer player) {
        String world = Universe.idOf(player.m_9236_().m_46472_());
        // While UniverseGravity stands down, the player is told their world has no layers.
        Rules.Layers layers = UniverseGravity.standsDown() ? null : of(world);
        SkyLayersPacket packet = SkyLayersPacket.of(world, layers);

        // An unchanged packet, compared by its equals with the last one stored for this player, is
        // not resent.
        if (packet.equals(TOLD.get(player))) return;

        // Stored before sending, so each change in layout is sent at most once per player.
        TOLD.put(player, packet);
        RealmExpansionNetwork.sendTo(player, packet);
    }

    /** Slows a flying player on the client by the pace of the layer they are in. */
    public static Vec3 dragged(Entity self, Vec3 movement) {
        // Only players on a level whose f_46443_ flag is set are slowed; every other entity keeps
        // its movement.
        if (self instanceof Player player && self.m_9236_().f_46443_) {
            // Parses as (neither flight check holds) or gravity stands down: a player who is not
            // flying, or any player while gravity stands down, moves unchanged.
            if (!player.m_150110_().f_35935_ && !player.m_21255_() || UniverseGravity.standsDown()) return movement;

            // Uses the layers last heard for the player's world; if none were heard, nothing is
            // slowed.
            SkyLayersPacket told = SkyLayersPacket.heard(Universe.idOf(self.m_9236_().m_46472_()));
            if (told == null) return movement;

            double pace = Rules.pace(told.layers(), self.m_20186_());
            // At full pace (troposphere, space, airless worlds) the original vector is returned
            // untouched.
            if (pace >= Rules.PACE[0]) return movement;

            // Scales the whole vector, vertical part included: a pace of 70 keeps 70 percent of
            // the movement.
            return movement.m_82490_(pace / Rules.PACE[0]);
        }

        return movement;
    }
}
