/*
 * Shapes floating islands and lays them block by block during world generation. Rules holds the
 * pure math. A hash-driven value noise feeds a two-octave field, and a fixed quantile table turns
 * a wanted share of the world into a field threshold. From these come each column's top and
 * bottom, the ponds in 80-block cells, the ore picks and the layer at each height. The Isles
 * feature resolves a world's Band and Shape from its config and settings, gathers the ponds near
 * its chunk, then walks the chunk's 256 columns asking Rules what to place and filling only air.
 * The spawn position that centres the clearing is cached per server in shared static fields.
 */
package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Floating Isles: islands of stone and earth hung in a world's sky, with ponds
 * lying on them.
 *
 * <p>Every column and every pond is a pure function of the world seed and its
 * position, so a column reads the same from every chunk generated around it.</p>
 */
public final class FloatingIsles {

    private FloatingIsles() {}

    /**
     * Deferred register under the mod id; its feature only exists once register(IEventBus) has
     * attached it to the mod bus.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "teldavo_realm_expansion");

    /**
     * One feature instance serves every world; the config decoded by Config.CODEC picks which
     * world and which blocks.
     */
    public static final RegistryObject<Feature<FloatingIsles.Config>> ISLES =
            FEATURES.register("floating_isles", () -> new Isles(FloatingIsles.Config.CODEC));

    // ------------------------------------------------------------------
    // The pure rules.
    // ------------------------------------------------------------------

    /** The shape. No Minecraft types, so it is testable headless. */
    public static final class Rules {

        private Rules() {}

        /** Lateral feature scales, in blocks. */
        public static final int CONTINENT_SPAN = 400;

        /**
         * Scales of the small-isle field, the broad lift field that sets isle height, the hill
         * noise on tops and the keel noise on bottoms; a larger span stretches the same noise
         * wider.
         */
        public static final int ISLE_SPAN = 60;
        public static final int LIFT_SPAN = 600;
        public static final int CROWN_SPAN = 80;
        public static final int KEEL_SPAN = 20;

        /** Continents take this percent of the share and hang deeper than isles. */
        public static final int CONTINENT_PART = 60;
        /**
         * Full-mass hanging depths in blocks and the tallest crown, each later scaled by the
         * band's depth percent.
         */
        public static final int CONTINENT_DEEPEST = 80;
        public static final int ISLE_DEEPEST = 30;
        public static final int CROWN_HIGHEST = 20;

        /** The least air kept between the ground and an isle's bottom. */
        public static final int LAND_CLEARANCE = 30;

        /** Room kept free under the world's top. */
        public static final int TOP_ROOM = 10;

        /**
         * A clear disc around the spawn where no isle stands; isles fade in
         * across {@link #SPAWN_FADE} blocks beyond it.
         */
        public static final int SPAWN_CLEAR = 300;
        public static final int SPAWN_FADE = 100;

        /** Ponds sit on a grid of cells this wide, each holding at most one. */
        public static final int POND_CELL = 80;

        /**
         * POND_HEART does two jobs: half of a hash range of twice its value passes, so half the
         * cells may hold a pond, and a pond's middle needs heart of at least that percent. Radius
         * is POND_WIDEST times a percent running from POND_LEAST to POND_LEAST plus twice
         * POND_DEPTH, so 4 to 10 blocks; POND_DEPTH also sets the deepest water as a percent of
         * radius.
         */
        public static final int POND_SHARE = 50;
        public static final int POND_HEART = 50;
        public static final int POND_WIDEST = 10;
        public static final int POND_LEAST = 40;
        public static final int POND_DEPTH = 30;

        /** The least heart, in percent, each rim point of a pond needs. */
        public static final int POND_RIM_HEART = 20;

        /**
         * Rim points are sampled every 36 degrees. POND_INSET keeps a pond's middle 20 to 59
         * blocks into its cell, so even a 10-block pond plus its lip spans 8.5 to 70.5 and stays
         * inside its own cell.
         */
        public static final int POND_RIM_POINTS = 10;
        public static final int POND_INSET = 20;

        /** Width of the rim raised around a pond, in blocks. */
        public static final double LIP = 1.5;

        /** Ore blocks per thousand stone blocks. */
        public static final int ORES_PER_THOUSAND = 10;

        /** The highest share, in percent. */
        public static final int SHARE_MOST = 50;

        /**
         * Added to the seed so each noise layer draws from its own hash stream; changing one
         * reshapes every world generated with it.
         */
        static final long CONTINENT_SALT = 7310;
        static final long ISLE_SALT = 4720;
        static final long LIFT_SALT = 9130;
        static final long CROWN_SALT = 2650;
        static final long KEEL_SALT = 5890;
        static final long POND_SALT = 8040;
        static final long ORE_SALT = 6170;
        static final long QUANTILE_SEED = 3020;

        // ------------------------------------------------------------------
        // Per-world shapes.
        // ------------------------------------------------------------------

        /** One world's shape, in one record. */
        public record Band(String world, int share, int low, int span, int depth, int least, int most) {

            /** The highest an isle top can reach in this world. */
            public int highest() {
                // Base height plus the full lift span plus the keel span scaled by depth; for the
                // overworld band 220 + 60 + 20 = 300.
                return most + span + KEEL_SPAN * depth / 100;
            }
        }

        /** The worlds that grow isles, each with its shape. */
        public static final List<Band> BANDS = List.of(
                new Band("overworld", 10, 200, ISLE_SPAN, 100, 100,   220),
                new Band("spirit_moon", 20, 200, CROWN_SPAN, 100, 100, 270),
                new Band("jade_giant", 20, 270, 50, 100, 100,    300),
                new Band("ember", 20, 180, ISLE_SPAN, 100, 100,   220),
                new Band("frostvein", 20, 170, ISLE_SPAN, 100, 100,  220),
                new Band("nine_peaks", 20, 380, CROWN_SPAN, 100, 100, 400),
                new Band("asteroid_belt", 20, 210, KEEL_SPAN, 50, 100, 210),
                new Band("comet", 20, 200, KEEL_SPAN, 50, 100, 210),
                new Band("immortal_realm", 30, 200, CROWN_SPAN, 100, 100, 270),
                new Band("sunscar", 20, 180, ISLE_SPAN, 100, 100,   220),
                new Band("pearlsea", 30, 200, CROWN_SPAN, 100, 100, 270),
                new Band("starglass", 20, 190, ISLE_SPAN, 100, 100,   220),
                new Band("wildheart", 20, 200, ISLE_SPAN, 100, 100,   220),
                new Band("ashfall", 20, 180, ISLE_SPAN, 100, 100,   220),
                new Band("sporemoor", 20, 190, ISLE_SPAN, 100, 100,   220),
                new Band("petal_vale", 20, 280, 50, 100, 100, 300)
        );

        /**
         * Exact-name linear search; null means the world grows no isles, and the feature then
         * places nothing.
         */
        public static Band band(String world) {
            for (Band band : BANDS) {
                if (band.world().equals(world)) return band;
            }
            return null;
        }

        /** A world's shape, with its settings applied. */
        public record Shape(int share, int low, int span, int depth,
                            int worldTop, int clearX, int clearZ) {

        }

        /** Clamps the configured share and height to the band. */
        public static Shape shape(Band band, int share, int low,
                                  int worldTop, int clearX, int clearZ) {
            // For the overworld band a low of 50 becomes 100 and 500 becomes 220; a share of 70
            // becomes 50.
            int s = Math.max(0, Math.min(SHARE_MOST, share));
            int l = Math.max(band.least(), Math.min(band.most(), low));
            return new Shape(s, l, band.span(), band.depth(), worldTop, clearX, clearZ);
        }

        /** One island column: where it lies, and how deep it hangs. */
        public record Isle(int top, int bottom, double heart) {

        }

        /** A column's build: solid from {@code bottom} to {@code top}, water up to {@code waterTop}. */
        public record Column(int bottom, int top, int waterTop) {

        }

        /** One pond: where, how big, and where its water stands. */
        public record Pond(int x, int z, double radius, int level) {

        }

        // ------------------------------------------------------------------
        // The noise
        // ------------------------------------------------------------------

        static long stir(long z) {
            // Xor-shift and multiply rounds spread every input bit across the output, so
            // neighbouring coordinates give unrelated values.
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        /** A hash of a seed and three coordinates. */
        public static long hash(long seed, long i, long j, long salt) {
            // Each coordinate is folded in after stirring the earlier ones, so swapping i and j
            // gives a different hash.
            return stir(stir(stir(seed + i * 0x9E3779B97F4A7C15L) + j) + salt);
        }

        static double unit(long h) {
            // Keeps the top 53 bits and scales them into [0, 1), every step exact in a double.
            return (h >>> 11) * 0x1.0p-53;
        }

        static double fade(double t) {
            // 6t^5 - 15t^4 + 10t^3: 0 at 0 and 1 at 1, with flat slope and curvature at both ends,
            // so neighbouring cells join without creases.
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        /** Smooth 2-D value noise in [0, 1]. */
        public static double noise(long seed, double x, double z) {
            // Floor rather than a cast, so x = -0.5 lands in cell -1 with fraction 0.5.
            int ix = (int) Math.floor(x);
            int iz = (int) Math.floor(z);
            double u = fade(x - ix);
            double v = fade(z - iz);

            // Corners come from lattice hashes alone, so every chunk sees the same corner values.
            double a = unit(hash(seed, ix, iz, 0));
            double b = unit(hash(seed, ix + 1L, iz, 0));
            double c = unit(hash(seed, ix, iz + 1L, 0));
            double d = unit(hash(seed, ix + 1L, iz + 1L, 0));

            // Eased bilinear blend; the result stays within the corners' range, hence within [0,
            // 1).
            double top = a + (b - a) * u;
            double under = c + (d - c) * u;
            return top + (under - top) * v;
        }


        // ------------------------------------------------------------------
        // The field
        // ------------------------------------------------------------------

        /**
         * Two octaves of noise on a rotated grid, weighted to the broad one, so
         * the finer grain roughens a rim rather than redrawing a coast.
         */
        public static double field(long seed, double x, double z, int span) {
            // The 0.8/0.6 pair is a unit rotation: distances are kept, but the lattice tips off
            // the block axes so coasts don't run straight north-south.
            double u = (x * 0.8 - z * 0.6) / span;
            double v = (x * 0.6 + z * 0.8) / span;
            // The second octave uses seed + 1, double frequency and a half-cell offset so its
            // lattice doesn't coincide with the first; 2:1 weights keep the sum in [0, 1].
            return (2 * noise(seed, u, v) + noise(seed + 1, u * 2 + 0.5, v * 2 + 0.5)) / 3;
        }

        // A sorted sample of the field, read by quantile.
        private static final double[] QUANTILES = quantiles();

        /**
         * Built once at class load from 40000 samples 0.7 lattice cells apart, then read for every
         * seed and span. Entry k is the value with k thousandths of the samples at or below it.
         */
        private static double[] quantiles() {
            int side = 200;
            double[] all = new double[side * side];
            for (int i = 0; i < side; i++) {
                for (int j = 0; j < side; j++) {
                    all[i * side + j] = field(QUANTILE_SEED, i * 70.0, j * 70.0, 100);
                }
            }

            Arrays.sort(all);
            double[] out = new double[1000 + 1];

            for (int k = 0; k <= 1000; k++) {
                // k = 500 picks sample 500 * 39999 / 1000 = 19999; k = 1000 picks the largest.
                out[k] = all[(int) ((long) k * (all.length - 1) / 1000)];
            }
            return out;
        }

        /** The level above which {@code perMille} thousandths of the field stand. */
        public static double above(int perMille) {
            // perMille 60 reads QUANTILES[940], so about 6% of the field lies above it; 0 reads
            // the largest sample, 1000 the smallest.
            int k = 1000 - Math.max(0, Math.min(1000, perMille));
            return QUANTILES[k];
        }

        /** What share of the field sits below this value. */
        public static double rank(double value) {
            // Binary search for the first entry not below value among indexes 0..999; entry 1000
            // is never read, and a value past entry 999 ranks 1.0.
            int lo = 0;
            int hi = 1000;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (QUANTILES[mid] < value) lo = mid + 1;
                else hi = mid;
            }
            return lo / 1000.0;
        }

        /** How far a value stands past the rim, scaled to [0, 1]. */
        static double mass(double value, double rim) {
            if (value <= rim) return 0;

            // Mass reaches 1 at the 999th entry. With rim 0.6, peak 0.8 and value 0.7 it is 0.5.
            // The 1e-6 floor keeps the divisor positive when the rim sits at or above the peak.
            double peak = QUANTILES[999];
            return Math.min(1, (value - rim) / Math.max(1e-6, peak - rim));
        }

        // ------------------------------------------------------------------
        // The spawn clearing
        // ------------------------------------------------------------------

        /**
         * How much of an isle may stand at (x, z): 0 within {@link #SPAWN_CLEAR}
         * blocks of the spawn, rising across {@link #SPAWN_FADE} blocks to 1 beyond.
         */
        public static double clearing(double x, double z, int clearX, int clearZ) {
            // At 350 blocks from the spawn, (350 - 300) / 100 = 0.5 of an isle's mass remains;
            // from 400 blocks on, all of it remains.
            double dx = x - clearX;
            double dz = z - clearZ;
            double d = Math.sqrt(dx * dx + dz * dz);
            return Math.max(0, Math.min(1, (d - SPAWN_CLEAR) / SPAWN_FADE));
        }

        /** Whether (x, z) stands wholly inside the clearing. */
        public static boolean cleared(double x, double z, int clearX, int clearZ) {
            return clearing(x, z, clearX, clearZ) <= 0;
        }

        // ------------------------------------------------------------------
        // A column
        // ------------------------------------------------------------------

        /** The thousandths of the world kept as continents at this share. */
        public static int continentPerMille(int share) {
            // Share is a percent and times 10 gives thousandths. Share 10 gives 10 * 10 * 60 / 100
            // = 60 for continents, and islePerMille then takes 100 - 60 = 40, so the two always
            // sum to share * 10.
            return share * 10 * CONTINENT_PART / 100;
        }

        /** The thousandths kept as small isles: the rest of the share. */
        public static int islePerMille(int share) {
            return (share * 10) - continentPerMille(share);
        }

        /** The isle over (x, z), or null where there is none. */
        public static Isle isle(long seed, int x, int z, Shape s) {
            if (s.share() <= 0) return null;

            // Isles fade in outside the spawn clearing.
            double keep = clearing(x, z, s.clearX(), s.clearZ());
            if (keep <= 0) return null;

            // Each threshold is read from the quantile table so the wanted thousandths stand above
            // it; keep scales both masses down near the spawn.
            double mc = mass(field(seed + CONTINENT_SALT, x, z, CONTINENT_SPAN), above(continentPerMille(s.share()))) * keep;
            double mi = mass(field(seed + ISLE_SALT, x, z, ISLE_SPAN), above(islePerMille(s.share()))) * keep;
            // A column is land where either field passes its rim, and the stronger mass sets
            // heart.
            double heart = Math.max(mc, mi);
            if (heart <= 0) return null;

            // How deep the isle hangs, roughened by the keel noise.
            double keel = noise(seed + KEEL_SALT, x / (double) KEEL_SPAN, z / (double) KEEL_SPAN);
            // With mc = 0.5, depth 100 and keel 0.5 the depth is 80 * 0.5 * 0.8 = 32 blocks; keel
            // always scales by 0.6 to 1.0.
            double deep = Math.max(CONTINENT_DEEPEST * mc, ISLE_DEEPEST * mi)
                    * s.depth() / 100.0
                    * (0.6 + 0.4 * keel);
            // A column under one block deep is dropped rather than laid as a sliver.
            if (deep < 1) return null;

            // The top: the band's base, lifted by the broad field and crowned by hills.
            double lift = rank(field(seed + LIFT_SALT, x, z, LIFT_SPAN));
            // Lift is the broad field's rank, so tops spread evenly over the band's span instead
            // of bunching at middling field values. The hill noise then adds a crown that grows
            // with the square root of heart.
            double hill = noise(seed + CROWN_SALT, x / (double) CROWN_SPAN, z / (double) CROWN_SPAN);
            double crown = CROWN_HIGHEST * s.depth() / 100.0 * Math.sqrt(heart) * (0.5 + 0.5 * hill);
            // With low 200, span 60, lift 0.5, depth 100, heart 0.25 and hill 0, the crown is 20 *
            // 0.5 * 0.5 = 5, so the top is floor(200 + 30 + 5) = 235.
            int top = (int) Math.floor(s.low() + s.span() * lift + crown);
            top = Math.min(top, s.worldTop() - 1 - TOP_ROOM);

            // Taken after the cap, so a capped isle keeps its depth. With top 235 and deep 32.7
            // the bottom is 235 - 32 + 1 = 204.
            int bottom = top - (int) Math.floor(deep) + 1;
            return new Isle(top, bottom, heart);
        }

        // ------------------------------------------------------------------
        // The ponds
        // ------------------------------------------------------------------

        /** Whether the cell holds a pond, and where. */
        public static Pond pond(long seed, int cellX, int cellZ, Shape s) {
            if (s.share() <= 0) return null;

            // One hash per cell feeds every choice below from separate bits: the low bits for
            // whether, shifts of 8 and 24 for position, and 40 for size.
            long h = hash(seed + POND_SALT, cellX, cellZ, 0);
            if (Math.floorMod(h, POND_HEART * 2) >= POND_HEART) return null;

            int room = POND_CELL - 2 * POND_INSET;
            int px = cellX * POND_CELL + POND_INSET + (int) Math.floorMod(h >> 8, (long) room);
            int pz = cellZ * POND_CELL + POND_INSET + (int) Math.floorMod(h >> 24, (long) room);

            // The percent runs 40 to 100, so with a remainder of 20 the radius is 10 * 60 / 100 =
            // 6.0.
            double radius = POND_WIDEST * (POND_LEAST + Math.floorMod(h >> 40, POND_DEPTH * 2 + 1)) / 100.0;

            // A pond needs solid land at its middle and all round its rim; its
            // water stands at the lowest rim top.
            Isle middle = isle(seed, px, pz, s);
            // Both middle and rim are read through isle(), so a pond lies only where the same land
            // exists from every chunk.
            if (middle == null || middle.heart() * 100.0 < POND_HEART) return null;

            // The minimum over the middle and ten points just past the lip keeps the water from
            // standing above any rim point.
            int level = middle.top();
            for (int i = 0; i < POND_RIM_POINTS; i++) {
                double a = i * Math.PI * 2 / POND_RIM_POINTS;
                int rx = (int) Math.round(px + Math.cos(a) * (radius + LIP));
                int rz = (int) Math.round(pz + Math.sin(a) * (radius + LIP));
                Isle rim = isle(seed, rx, rz, s);
                // One rim point off land or below 0.2 heart cancels the whole pond.
                if (rim == null || rim.heart() * 100.0 < POND_RIM_HEART) return null;
                level = Math.min(level, rim.top());
            }
            return new Pond(px, pz, radius, level);
        }

        /** The cell a block falls in. */
        public static int pondCell(int block) {
            // floorDiv maps block -1 to cell -1, 79 to cell 0 and 80 to cell 1.
            return Math.floorDiv(block, POND_CELL);
        }

        /** What a column is. */
        public static Column column(long seed, int x, int z, Shape s, int ground, List<Pond> ponds) {
            // Ponds only reshape land that exists, so no water is written where there is no isle.
            Isle isle = isle(seed, x, z, s);
            if (isle == null) return null;

            int top = isle.top();
            int water = isle.top();
            // Ponds apply in list order; where two overlap, the later one's water level wins.
            for (Pond pond : ponds) {
                double dx = x - pond.x();
                double dz = z - pond.z();
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d <= pond.radius()) {
                    // Deepest at the middle, at least one block everywhere.
                    int deep = Math.max(1, (int) Math.ceil(pond.radius() * POND_DEPTH / 100.0 * (1 - d / pond.radius())));
                    top = Math.min(top, pond.level() - deep);
                    water = pond.level();
                } else if (d <= pond.radius() + LIP) {
                    // In the lip ring the land is raised to at least the pond level with no water
                    // on it, walling the pond in; this can stand above the isle's own top.
                    top = Math.max(top, pond.level());
                    water = top;
                }
            }

            // Keep clear of the ground below.
            int bottom = Math.max(isle.bottom(), ground + LAND_CLEARANCE + 1);
            if (bottom > top) return null;

            // waterTop never falls below top, so a dry column has waterTop == top and layer()
            // finds no water.
            return new Column(bottom, top, Math.max(water, top));
        }

        /** Every pond whose cell overlaps the chunk at (minX, minZ). */
        public static List<Pond> pondsNear(long seed, int minX, int minZ, Shape s) {
            // A 16-block chunk touches one or two 80-block cells per axis. A pond and its lip
            // never leave their own cell, so every pond reaching the chunk is found here.
            List<Pond> out = new ArrayList<>();
            for (int cx = pondCell(minX); cx <= pondCell(minX + 15); cx++) {
                for (int cz = pondCell(minZ); cz <= pondCell(minZ + 15); cz++) {
                    Pond pond = pond(seed, cx, cz, s);
                    if (pond != null) out.add(pond);
                }
            }
            return out;
        }

        // ------------------------------------------------------------------
        // Ores
        // ------------------------------------------------------------------

        /**
         * Which ore, if any, the stone block at (x, y, z) takes: an index into
         * the world's ores, or -1 for plain stone.
         */
        public static int ore(long seed, int x, int y, int z, int ores) {
            if (ores <= 0) return -1;

            // z goes in as the salt so each block hashes alone; a remainder under 10 in 1000 makes
            // about 1% of stone ore.
            long h = hash(seed + ORE_SALT, x, y, z);
            if (Math.floorMod(h, 1000L) >= ORES_PER_THOUSAND) return -1;

            // Bits from 20 up pick among the ores, apart from the bits used in the 1% test.
            return (int) Math.floorMod(h >> 20, (long) ores);
        }

        // ------------------------------------------------------------------
        // The layers
        // ------------------------------------------------------------------

        public enum Layer {
            TOP, UNDER, STONE, WATER
        }

        /**
         * The stack at a height: water above the top, the top block, the under
         * layer beneath it, stone down to the bottom. A pond floor is the under block.
         */
        public static Layer layer(Column c, int y, int underDepth, boolean pondFloor) {
            // Water is tested first because it lies above top, where the solid range test would
            // give null.
            if (y > c.top() && y <= c.waterTop()) return Layer.WATER;
            if (y < c.bottom() || y > c.top()) return null;
            if (y == c.top()) return pondFloor ? Layer.UNDER : Layer.TOP;
            // With underDepth 3 the stack is the top block, under blocks from top - 1 to top - 3,
            // then stone; a short column may end sooner.
            if (y >= c.top() - underDepth) return Layer.UNDER;
            return Layer.STONE;
        }
    }
    // ------------------------------------------------------------------
    // The feature
    // ------------------------------------------------------------------

    /** A world's isle settings: its blocks and its ores. */
    public record Config(
            String world,
            net.minecraft.world.level.block.state.BlockState stone,
            net.minecraft.world.level.block.state.BlockState top,
            net.minecraft.world.level.block.state.BlockState under,
            int underDepth,
            List<net.minecraft.world.level.block.state.BlockState> ores,
            Optional<net.minecraft.world.level.block.state.BlockState> pond
    ) implements FeatureConfiguration {

        /**
         * The same block-state codec reads stone, top, under, each ore and the optional pond
         * block. Without a pond block the feature looks up no ponds and lays no water.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("world").forGetter(Config::world),
                BlockState.f_61039_.fieldOf("stone").forGetter(Config::stone),
                BlockState.f_61039_.fieldOf("top").forGetter(Config::top),
                BlockState.f_61039_.fieldOf("under").forGetter(Config::under),
                Codec.intRange(0, 10).fieldOf("under_depth").forGetter(Config::underDepth),
                BlockState.f_61039_.listOf().fieldOf("ores").forGetter(Config::ores),
                BlockState.f_61039_.optionalFieldOf("pond").forGetter(Config::pond)
        ).apply(i, Config::new));
    }

    static final class Isles extends Feature<FloatingIsles.Config> {

        Isles(Codec<Config> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<FloatingIsles.Config> context) {
            // Each early false places nothing: a world with no band, a level that isn't the
            // config's world, or a share of zero or less.
            Config config = context.m_159778_();
            FloatingIsles.Rules.Band band = FloatingIsles.Rules.band(config.world());
            if (band == null) return false;

            WorldGenLevel level = context.m_159774_();
            ServerLevel server = level.m_6018_();
            if (!FloatingIsles.meant(server, config.world())) return false;

            // Share and height come from per-world settings and are clamped by shape().
            int share = UniverseNumbers.islesShare(config.world());
            if (share <= 0) return false;

            int[] clear = spawnTarget(server);
            FloatingIsles.Rules.Shape shape = FloatingIsles.Rules.shape(band, share, UniverseNumbers.islesHeight(config.world()),
                    server.m_151558_(), clear[0], clear[1]);

            // Only this chunk's 16 by 16 columns are written; neighbouring chunks compute matching
            // columns from the same seed and settings.
            ChunkPos chunk = new ChunkPos(context.m_159777_());
            int minX = chunk.m_45604_();
            int minZ = chunk.m_45605_();
            long seed = level.m_7328_();
            List<FloatingIsles.Rules.Pond> ponds = config.pond().isPresent()
                    ? FloatingIsles.Rules.pondsNear(seed, minX, minZ, shape)
                    : List.of();
            BlockState water = config.pond().orElse(null);
            List<BlockState> ores = config.ores();

            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            boolean laid = false;
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    int x = minX + dx;
                    int z = minZ + dz;
                    // The ground the column must stay clear of.
                    int ground = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                    FloatingIsles.Rules.Column c = FloatingIsles.Rules.column(seed, x, z, shape, ground, ponds);
                    if (c == null) continue;

                    // wet turns the top block of a flooded column into the pond floor.
                    boolean wet = c.waterTop() > c.top() && water != null;
                    // Climbs from bottom through the water; heights where layer() gives null are
                    // skipped.
                    for (int y = c.bottom(); y <= c.waterTop(); y++) {
                        FloatingIsles.Rules.Layer layer = FloatingIsles.Rules.layer(c, y, config.underDepth(), wet);
                        if (layer == null) continue;

                        BlockState state = switch (layer) {
                            case TOP -> config.top();
                            case UNDER -> config.under();
                            case WATER -> water;
                            case STONE -> {
                                int ore = FloatingIsles.Rules.ore(seed, x, y, z, ores.size());
                                yield ore >= 0 ? ores.get(ore) : config.stone();
                            }
                        };
                        // Guards the WATER case when no pond block is configured.
                        if (state == null) continue;
                        at.m_122178_(x, y, z);
                        // Only fill air; never replace what is already there.
                        if (level.m_8055_(at).m_60795_()) {
                            // laid turns true on the first block written, so the method reports
                            // false when every target was already filled.
                            level.m_7731_(at, state, 2);
                            laid = true;
                        }
                    }
                }
            }
            return laid;
        }

    }

    /** Whether the level is the given world. */
    static boolean meant(ServerLevel level, String world) {
        // The overworld matches by its level key; any other world must carry the mod's id string
        // and the world name in its level id.
        if ("overworld".equals(world)) return Level.f_46428_.equals(level.m_46472_());

        ResourceLocation id = level.m_46472_().m_135782_();
        return "teldavo_realm_expansion".equals(id.m_135827_()) && world.equals(id.m_135815_());
    }

    /** The spawn position's x and z, read once per server and held. */
    private static volatile java.lang.ref.WeakReference<MinecraftServer> spawnOf
            = new java.lang.ref.WeakReference<>(null);
    /**
     * spawn and spawnOf form one cache. The weak reference lets a stopped server be collected, and
     * a different server instance misses the cache.
     */
    private static volatile int[] spawn;

    static int[] spawnTarget(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        int[] known = spawn;
        // Lock-free fast path; both fields are volatile, so a reader sees a fully built array.
        if (known != null && spawnOf.get() == server) return known;

        synchronized (FloatingIsles.class) {
            // Checked again under the lock so only one thread computes the spawn for a new server.
            if (spawn != null && spawnOf.get() == server) return spawn;

            // Uses the server's home level, falling back to the level passed in when that call
            // gives null.
            ServerLevel home = server.m_129783_();
            var at = (home != null ? home : level).m_7726_().m_214994_()
                    .m_224579_().m_183230_();
            int[] found = new int[]{at.m_123341_(), at.m_123343_()};
            // Every caller gets this same array, so writing into it would move the clearing for
            // all chunks.
            spawn = found;
            spawnOf = new java.lang.ref.WeakReference<>(server);
            return found;
        }
    }

    // ------------------------------------------------------------------
    // Registration
    // ------------------------------------------------------------------

    public static void register(IEventBus modBus) {
        // Without this call the deferred register is never attached, and ISLES never resolves.
        FEATURES.register(modBus);
    }

}
