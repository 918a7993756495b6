package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Myriad Realms: planes laid out in rings around a middle plane, each ring
 * split into angular halves, with every plane's lands spread over a jittered
 * hexagonal grid of cells. All of it is a function of position and seed.
 *
 * <p>This file holds the geometry, which is pure maths, and the biome source
 * that applies it to a world.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MyriadPlanes {
    private MyriadPlanes() {}

    public static final DeferredRegister<Codec<? extends BiomeSource>> SOURCES =
            DeferredRegister.create(Registries.f_256826_, "teldavo_realm_expansion");

    /** The biome source this file is about: a world of planes read by position. */
    public static final RegistryObject<Codec<? extends BiomeSource>> MYRIAD =
            SOURCES.register("myriad", () -> Source.CODEC);

    /** Biomes of the infernal plane. */
    public static final TagKey<Biome> INFERNAL = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("teldavo_realm_expansion", "infernal_plane"));

    /** Biomes of the verdant plane. */
    public static final TagKey<Biome> VERDANT = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("teldavo_realm_expansion", "verdant_plane"));

    /**
     * The layout, pure and testable: give it a position and get back the plane
     * under it, with no world and nothing registered behind it.
     */
    public static final class Rules {
        /** Default radius of the middle plane, in blocks. */
        public static final int CENTRE_RADIUS = 60_000;

        /** Default radial depth of each ring around the middle. */
        public static final int RING_DEPTH = 120_000;

        /** Default amplitude of the wide border warp, in blocks. */
        public static final int BORDER_WARP = 2_000;

        /** The wavelength of the wide border warp. */
        public static final int BORDER_WARP_SPAN = 20_000;

        /** The most the fine warp laid over the wide one may reach. */
        public static final int BORDER_WARP_FINE = 200;

        /** The wavelength of the fine warp. */
        public static final int BORDER_WARP_FINE_SPAN = 4_000;

        /** Default size of a land cell, in blocks. */
        public static final int LAND_SIZE = 3_000;

        /** Default amplitude of the warp applied before land cells are picked. */
        public static final int LAND_WARP = 300;

        /** The wavelength of the land warp. */
        public static final int LAND_WARP_SPAN = 2_000;

        public static final int LAND_JITTER = 30;

        public static final int WORLD_EDGE = 30_000_000;

        /** Below this height a plane's low band land, if it has one, is shown. */
        public static final int LOW_BAND_TOP = 120;

        /** Where the sampler is probed to derive the layout seed. */
        public static final int PROBE_A_X = 1_000;
        public static final int PROBE_A_Z = 2_000;
        public static final int PROBE_B_X = 3_000;
        public static final int PROBE_B_Z = 4_000;

        /** The most planes a Myriad source may name. */
        public static final int MOST_PLANES = 40;

        /** The most lands one plane may name. */
        public static final int MOST_LANDS = 250;

        /** The highest ring a plane may be named to. */
        public static final int MOST_RINGS = 10;

        /** A plane named to no ring. */
        public static final int NO_RING = -1;

        /** Bearings swept when looking for the nearest border. */
        public static final int BORDER_RAYS = 40;
        /** Sub-steps per ray gap in the fine sweep. */
        public static final int BORDER_NARROW = 10;
        /** The coarse step along a ray. */
        public static final int BORDER_STEP = 5_000;
        /** How far along a ray a border is looked for. */
        public static final int BORDER_REACH = 500_000;
        /** The bisection stops once the bracket is this narrow. */
        public static final int BORDER_CLOSE = 10;

        /** Slots in a {@link Columns} cache, one per 4x4 quart tile. */
        static final int CHUNK_COLUMNS = 16;

        private static final long SALT_ORDER = 50L;
        private static final long SALT_LAND_POINT = 60L;
        private static final long SALT_LAND_PICK = 70L;
        private static final long SALT_WARP_X = 80L;
        private static final long SALT_WARP_Z = 90L;
        private static final long SALT_FINE_X = 100L;
        private static final long SALT_FINE_Z = 110L;
        private static final long SALT_LAND_X = 120L;
        private static final long SALT_LAND_Z = 130L;
        private static final long SALT_RING_ORDER = 140L;
        private static final long SALT_RING_TURN = 150L;

        private Rules() {}

        /** sin of 60 degrees: a row of hex centres steps this far. */
        private static final double ROW = Math.sqrt(3.0) / 2.0;
        private static final double TAU = Math.PI * 2.0;

        static long mix(long z) {
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            return z ^ (z >>> 31);
        }

        static long hash(long seed, long x, long z, long salt) {
            return mix(seed + mix(x * 0x9E3779B97F4A7C15L + z) + salt * -3335678366873096957L);
        }

        /** The low 32 bits as a fraction in [0, 1). */
        static double low(long h) {
            return (h & 0xFFFFFFFFL) / 4_294_967_296.0;
        }

        /** The high 32 bits as a fraction in [0, 1). */
        static double high(long h) {
            return (h >>> 32) / 4_294_967_296.0;
        }

        public static long seedFrom(long first, long second) {
            return mix(mix(first) ^ (second * 0x9E3779B97F4A7C15L));
        }

        /**
         * The ring each plane is of: the named rings where any plane names one,
         * otherwise the first plane in the middle and the rest on ring 1.
         */
        public static int[] ringsOf(int[] named) {
            boolean any = false;
            for (int ring : named) {
                any |= ring != NO_RING;
            }
            int[] out = new int[named.length];
            for (int p = 0; p < named.length; p++) {
                out[p] = any ? named[p] : p == 0 ? 0 : 1;
            }
            return out;
        }

        /** What is wrong with a ring assignment, or null where nothing is. */
        public static String ringProblem(String[] names, int[] ringOf, int[] landCount) {
            int centres = 0;
            int highest = 0;
            for (int p = 0; p < ringOf.length; p++) {
                if (ringOf[p] == NO_RING) {
                    return "plane " + names[p] + " of the Myriad Realms names no ring";
                }
                highest = Math.max(highest, ringOf[p]);
                if (ringOf[p] == 0) {
                    centres++;
                    if (landCount[p] == 0) {
                        return "the plane at the centre of the Myriad Realms has no land";
                    }
                }
            }
            if (centres != 1) {
                return "the Myriad Realms name " + centres + " planes at the centre; one is allowed";
            }
            for (int ring = 1; ring <= highest; ring++) {
                boolean any = false;
                for (int r : ringOf) {
                    any |= r == ring;
                }
                if (!any) {
                    return "ring " + ring + " of the Myriad Realms names no plane";
                }
            }
            return null;
        }

        private static double smooth(double t) {
            return t * t * (3 - 2 * t);
        }

        static double frac(double turns) {
            double f = turns - Math.floor(turns);
            return f >= 1 ? 0 : f;
        }

        /** Continuous noise in [-1, 1], for the borders to wander with. */
        static double valueNoise(long seed, long salt, double x, double z, int span) {
            double fx = x / span;
            double fz = z / span;
            double ox = Math.floor(fx);
            double oz = Math.floor(fz);
            long ix = (long) ox;
            long iz = (long) oz;
            double tx = smooth(fx - ox);
            double tz = smooth(fz - oz);
            double v00 = low(hash(seed, ix, iz, salt)) * 2 - 1;
            double v10 = low(hash(seed, ix + 1, iz, salt)) * 2 - 1;
            double v01 = low(hash(seed, ix, iz + 1, salt)) * 2 - 1;
            double v11 = low(hash(seed, ix + 1, iz + 1, salt)) * 2 - 1;
            double top = v00 + (v10 - v00) * tx;
            double bottom = v01 + (v11 - v01) * tx;
            return top + (bottom - top) * tz;
        }

        public static final class Map {
            public final long seed;
            final int centreRadius;
            final int ringDepth;
            final int borderWarp;
            final int borderFine;
            final int landSize;
            final int landWarp;
            /** Lands each plane names. */
            final int[] landCount;
            /** The low band land of each plane, or -1 where it has none. */
            final int[] lowLand;
            /** The ring each plane is of. */
            final int[] ringOf;
            /** The planes with any land. */
            final int[] placed;
            /** The plane of the middle, or -1. */
            final int centre;
            /** The single plane of the highest ring when it stands alone, or -1. */
            final int outer;
            /** How many rings wrap the middle, the outer plane's not counted. */
            final int rings;
            /** Each ring's planes in their shuffled order; the middle's is empty. */
            final int[][] order;
            /** Where each ring's halves begin, in turns. */
            final double[] turn;
            /** Each ring's halves, or null where no plane of it has land. */
            final int[][] halves;
            /** Each plane's lands in shuffled order, as their indices. */
            final int[][] landOrder;
            /** The outer plane's ring, or the last ring where there is none. */
            final int outermost;
            /** The ring that shows in each ring, skipping rings without land. */
            final int[] shown;
            /** The direction of each of a ring's half sides. */
            final double[][] sideX;
            final double[][] sideZ;

            public Map(long seed, int centreRadius, int ringDepth, int borderWarp,
                       int landSize, int landWarp,
                       int[] landCount, int[] ringOf, int[] lowLand) {
                this.seed = seed;
                this.centreRadius = Math.max(1, centreRadius);
                this.ringDepth = Math.max(1, ringDepth);
                this.borderWarp = Math.max(0, borderWarp);
                this.borderFine = this.borderWarp > 0 ? Math.min(BORDER_WARP_FINE, this.borderWarp) : 0;
                this.landSize = Math.max(1, landSize);
                this.landWarp = Math.max(0, landWarp);
                this.landCount = landCount.clone();
                int planes = landCount.length;
                this.ringOf = new int[planes];
                this.lowLand = new int[planes];
                int highest = 0;
                for (int p = 0; p < planes; p++) {
                    this.ringOf[p] = ringOf == null || p >= ringOf.length ? 1 : Math.max(0, ringOf[p]);
                    this.lowLand[p] = lowLand == null || p >= lowLand.length ? -1 : lowLand[p];
                    highest = Math.max(highest, this.ringOf[p]);
                }

                int n = 0;
                for (int c : landCount) {
                    if (c > 0) {
                        n++;
                    }
                }
                placed = new int[n];
                n = 0;
                for (int p = 0; p < planes; p++) {
                    if (landCount[p] > 0) {
                        placed[n++] = p;
                    }
                }

                // A highest ring of two or more holding a single plane makes
                // that plane the outer one, which wraps everything beyond.
                int middle = -1;
                int beyond = -1;
                int inHighest = 0;
                for (int p = 0; p < planes; p++) {
                    if (this.ringOf[p] == 0 && middle < 0) {
                        middle = p;
                    }
                    if (this.ringOf[p] == highest) {
                        inHighest++;
                        beyond = p;
                    }
                }
                this.centre = middle;
                this.outer = highest >= 2 && inHighest == 1 ? beyond : -1;
                this.rings = outer >= 0 ? highest - 1 : highest;

                order = new int[rings + 1][];
                turn = new double[rings + 1];
                halves = new int[rings + 1][];
                order[0] = new int[0];
                for (int k = 1; k <= rings; k++) {
                    int count = 0;
                    for (int p = 0; p < planes; p++) {
                        if (this.ringOf[p] == k) {
                            count++;
                        }
                    }
                    int[] ring = new int[count];
                    count = 0;
                    for (int p = 0; p < planes; p++) {
                        if (this.ringOf[p] == k) {
                            ring[count++] = p;
                        }
                    }
                    shuffle(ring, ring.length, SALT_RING_ORDER, k);
                    order[k] = ring;
                    turn[k] = low(hash(seed, k, 0, SALT_RING_TURN));
                    halves[k] = share(ring);
                }

                // Each plane's lands in a shuffled order of its own.
                landOrder = new int[planes][];
                for (int p = 0; p < planes; p++) {
                    int m = Math.max(0, landCount[p]);
                    landOrder[p] = new int[m];
                    for (int l = 0; l < m; l++) {
                        landOrder[p][l] = l;
                    }
                    shuffle(landOrder[p], m, SALT_ORDER, p);
                }

                outermost = outer >= 0 ? rings + 1 : rings;
                shown = new int[outermost + 1];
                for (int k = 0; k <= outermost; k++) {
                    shown[k] = shownRing(k);
                }
                sideX = new double[rings + 1][];
                sideZ = new double[rings + 1][];
                for (int k = 1; k <= rings; k++) {
                    int count = 2 * order[k].length;
                    sideX[k] = new double[count];
                    sideZ[k] = new double[count];
                    for (int h = 0; h < count; h++) {
                        double angle = TAU * (turn[k] + (double) h / count);
                        sideX[k][h] = Math.cos(angle);
                        sideZ[k][h] = Math.sin(angle);
                    }
                }
            }

            /** The ring whose planes show in a ring, falling inward past rings without land. */
            private int shownRing(int ring) {
                int k = ring;
                while (k > 0) {
                    if (k > rings) {
                        if (isPlaced(outer)) {
                            return rings + 1;
                        }
                        k = rings;
                        continue;
                    }
                    if (halves[k] != null) {
                        return k;
                    }
                    k--;
                }
                return 0;
            }

            public static Map of(long seed, int[] landCount, int[] ringOf) {
                return new Map(seed, CENTRE_RADIUS, RING_DEPTH, BORDER_WARP, LAND_SIZE, LAND_WARP,
                        landCount, ringOf, null);
            }

            private void shuffle(int[] values, int n, long salt, long which) {
                for (int i = n - 1; i > 0; i--) {
                    int j = (int) Math.floorMod(hash(seed, which, i, salt), (long) (i + 1));
                    int t = values[i];
                    values[i] = values[j];
                    values[j] = t;
                }
            }

            /** Two halves per plane of a ring, with each landless plane's halves
             *  handed to its nearest placed neighbours; null where none is placed. */
            private int[] share(int[] ring) {
                int n = ring.length;
                boolean any = false;
                for (int p : ring) {
                    any |= isPlaced(p);
                }
                if (!any || n == 0) {
                    return null;
                }
                int[] out = new int[2 * n];
                for (int s = 0; s < n; s++) {
                    if (isPlaced(ring[s])) {
                        out[2 * s] = ring[s];
                        out[2 * s + 1] = ring[s];
                        continue;
                    }
                    int left = s;
                    int before = 0;
                    do {
                        left = Math.floorMod(left - 1, n);
                        before++;
                    } while (!isPlaced(ring[left]));
                    int right = s;
                    int after = 0;
                    do {
                        right = Math.floorMod(right + 1, n);
                        after++;
                    } while (!isPlaced(ring[right]));
                    int run = before + after - 1;
                    for (int half = 0; half < 2; half++) {
                        int at = 2 * (before - 1) + half;
                        out[2 * s + half] = at < run ? ring[left] : ring[right];
                    }
                }
                return out;
            }

            public int placedCount() {
                return placed.length;
            }

            public boolean isPlaced(int plane) {
                return plane >= 0 && plane < landCount.length && landCount[plane] > 0;
            }

            public int rings() {
                return rings;
            }

            public int centre() {
                return centre;
            }

            public int outer() {
                return outer;
            }

            public int[] ringOrder(int ring) {
                return ring >= 1 && ring <= rings ? order[ring].clone() : new int[0];
            }

            /** The inner radius of a ring. */
            public double edgeRadius(int ring) {
                return centreRadius + (double) (ring - 1) * ringDepth;
            }

            /** A position with its border warp applied. */
            double[] bent(double x, double z) {
                if (borderWarp == 0) {
                    return new double[] {x, z};
                }
                double bx = x + borderWarp * valueNoise(seed, SALT_WARP_X, x, z, BORDER_WARP_SPAN)
                        + borderFine * valueNoise(seed, SALT_FINE_X, x, z, BORDER_WARP_FINE_SPAN);
                double bz = z + borderWarp * valueNoise(seed, SALT_WARP_Z, x, z, BORDER_WARP_SPAN)
                        + borderFine * valueNoise(seed, SALT_FINE_Z, x, z, BORDER_WARP_FINE_SPAN);
                return new double[] {bx, bz};
            }

            /** The ring of a warped radius. */
            int ringAt(double r) {
                if (r < centreRadius) {
                    return 0;
                }
                int last = outer >= 0 ? rings + 1 : rings;
                return (int) Math.min(last, 1 + (long) Math.floor((r - centreRadius) / ringDepth));
            }

            /** The half of a ring a warped bearing is in. */
            int halfAt(int ring, double turns) {
                int count = 2 * order[ring].length;
                return Math.floorMod((int) Math.floor(frac(turns - turn[ring]) * count), count);
            }

            /** Which plane shows in a warped ring and bearing, or -1 where none does. */
            int shownIn(int ring, double turns) {
                int k = ring;
                while (k > 0) {
                    if (k > rings) {
                        if (isPlaced(outer)) {
                            return outer;
                        }
                        k = rings;
                        continue;
                    }
                    int[] h = halves[k];
                    if (h != null) {
                        return h[halfAt(k, turns)];
                    }
                    k--; // a ring without land shows the ring inside it
                }
                return isPlaced(centre) ? centre : -1;
            }

            /** A bearing as turns of the circle, 0 at the origin itself. */
            static double turnsOf(double x, double z) {
                return x == 0.0 && z == 0.0 ? 0.0 : frac(Math.atan2(z, x) / TAU);
            }

            /** The plane at a position, or -1 where none has land. */
            public int plane(double x, double z) {
                double[] b = bent(x, z);
                double turns = turnsOf(b[0], b[1]);
                return shownIn(ringAt(Math.sqrt(b[0] * b[0] + b[1] * b[1])), turns);
            }

            public int plane(int x, int z) {
                return plane((double) x, (double) z);
            }

            /** The ring under a position. */
            public int ring(int x, int z) {
                double[] b = bent(x, z);
                return ringAt(Math.sqrt(b[0] * b[0] + b[1] * b[1]));
            }

            /** The plane a position's sector belongs to, whether or not it has land. */
            public int sectorPlane(int x, int z) {
                double[] b = bent(x, z);
                double turns = turnsOf(b[0], b[1]);
                int k = ringAt(Math.sqrt(b[0] * b[0] + b[1] * b[1]));
                if (k <= 0) {
                    return centre;
                }
                if (k > rings) {
                    return outer;
                }
                return order[k][halfAt(k, turns) / 2];
            }

            /**
             * The nearest border of this position's plane: its distance and the
             * bearing to it in turns, or a distance of -1 where none is found.
             */
            public double[] nearestBorder(int x, int z) {
                int here = plane(x, z);
                double[] found = new double[BORDER_RAYS];
                double best = Double.MAX_VALUE;
                double way = 0;
                // Coarse sweep of evenly spaced bearings.
                for (int ray = 0; ray < BORDER_RAYS; ray++) {
                    double turns = ray / (double) BORDER_RAYS;
                    found[ray] = along(x, z, here, turns, best);
                    if (found[ray] >= 0 && found[ray] < best) {
                        best = found[ray];
                        way = turns;
                    }
                }
                // Refine around the rays that came within a step of the best.
                if (best < Double.MAX_VALUE) {
                    double near = best;
                    for (int ray = 0; ray < BORDER_RAYS; ray++) {
                        if (found[ray] < 0 || found[ray] > near + BORDER_STEP) {
                            continue;
                        }
                        for (int f = -BORDER_NARROW + 1; f < BORDER_NARROW; f++) {
                            if (f == 0) {
                                continue;
                            }
                            double turns = frac((ray + f / (double) BORDER_NARROW) / (double) BORDER_RAYS);
                            double d = along(x, z, here, turns, best);
                            if (d >= 0 && d < best) {
                                best = d;
                                way = turns;
                            }
                        }
                    }
                    return new double[] {best, way};
                }

                // Out in the outer plane the border is the ring edge behind it.
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (outer >= 0 && here == outer && ring(x, z) > rings) {
                    return new double[] {Math.max(0, r - edgeRadius(rings + 1)), frac(turnsOf(x, z) + 0.5)};
                }
                return new double[] {-1, 0};
            }

            /** The distance to the first other plane down a bearing, or -1 where
             *  there is none within reach; stepped coarsely, then bisected. */
            private double along(int x, int z, int here, double turns, double within) {
                double dx = Math.cos(turns * TAU);
                double dz = Math.sin(turns * TAU);
                double near = 0;
                double far = -1;
                for (double d = BORDER_STEP; d <= BORDER_REACH && d - BORDER_STEP < within; d += BORDER_STEP) {
                    if (plane(x + d * dx, z + d * dz) != here) {
                        far = d;
                        break;
                    }
                    near = d;
                }
                if (far < 0) {
                    return -1;
                }
                while (far - near > BORDER_CLOSE) {
                    double mid = (near + far) / 2;
                    if (plane(x + mid * dx, z + mid * dz) != here) {
                        far = mid;
                    } else {
                        near = mid;
                    }
                }
                return far;
            }

            /**
             * The land cell at a position: the nearest jittered centre of a
             * hexagonal grid after the land warp, packed as row in the high 32
             * bits and column in the low 32.
             */
            public long landCell(int x, int z) {
                double wx = x;
                double wz = z;
                if (landWarp > 0) {
                    wx += landWarp * valueNoise(seed, SALT_LAND_X, x, z, LAND_WARP_SPAN);
                    wz += landWarp * valueNoise(seed, SALT_LAND_Z, x, z, LAND_WARP_SPAN);
                }
                double gx = wx / landSize;
                double gz = wz / (landSize * ROW);
                long r0 = (long) Math.floor(gz);
                double jitter = 0.3;
                double best = Double.MAX_VALUE;
                long br = r0;
                long bc = 0;
                for (long r = r0 - 1; r <= r0 + 1; r++) {
                    double shift = (r & 1) == 0 ? 0.0 : 0.5;
                    long c0 = (long) Math.floor(gx - shift);
                    for (long c = c0 - 1; c <= c0 + 1; c++) {
                        long h = hash(seed, c, r, SALT_LAND_POINT);
                        double dx = gx - (c + 0.5 + shift + jitter * (low(h) - 0.5));
                        double dz = (gz - (r + 0.5 + jitter * (high(h) - 0.5) / ROW)) * ROW;
                        double d = dx * dx + dz * dz;
                        if (d < best) {
                            best = d;
                            br = r;
                            bc = c;
                        }
                    }
                }
                return (br << 32) | (bc & 0xFFFFFFFFL);
            }

            /** One of three classes a cell falls in, so that neighbours differ. */
            public static int classOf(long cell) {
                long r = cell >> 32;
                long c = (int) cell;
                long q = c - (r >> 1);
                return (int) Math.floorMod(q - r, 3L);
            }

            /** Which of a plane's lands a cell takes. */
            public int landIn(int plane, long cell) {
                if (plane < 0 || plane >= landCount.length) {
                    return 0;
                }
                int m = landCount[plane];
                if (m <= 1) {
                    return 0;
                }
                int cls = classOf(cell);
                // Lands are picked from those whose shuffled index shares the
                // cell's class, or from all of them where the class is empty.
                int[] ord = landOrder[plane];
                int inClass = m > cls ? (m - cls + 2) / 3 : 0;
                long r = cell >> 32;
                long c = (int) cell;
                long h = hash(seed, c, r, SALT_LAND_PICK);
                if (inClass <= 0) {
                    return ord[(int) Math.floorMod(h, (long) m)];
                } else {
                    return ord[cls + 3 * (int) Math.floorMod(h, (long) inClass)];
                }
            }

            public int land(int x, int z) {
                return landIn(plane(x, z), landCell(x, z));
            }

            /** A column key: the plane shifted above the land, or -1 where no plane has land. */
            public int column(int x, int z) {
                int p = plane(x, z);
                if (p < 0) {
                    return -1;
                }
                return (p << 8) | landIn(p, landCell(x, z));
            }

            /** The land a column shows at a height: the plane's low band land below
             *  {@link #LOW_BAND_TOP} where it has one, the column's land otherwise. */
            public int landAt(int column, int y) {
                if (column < 0) {
                    return -1;
                }
                int p = column >>> 8;
                if (y < LOW_BAND_TOP && p < lowLand.length && lowLand[p] >= 0) {
                    return lowLand[p];
                }
                return column & 0xFF;
            }

            /**
             * Gathers the distinct other planes within {@code limit} of a
             * position, each at its nearest distance, into the given slots, and
             * returns the plane at the position.
             */
            public int planeBorders(int x, int z, int[] otherPlane, double[] distance, double limit) {
                double[] b = bent(x, z);
                double bx = b[0];
                double bz = b[1];
                double r = Math.sqrt(bx * bx + bz * bz);
                double turns = turnsOf(bx, bz);
                int k = ringAt(r);
                int here = shownIn(k, turns);
                Arrays.fill(otherPlane, -1);
                Arrays.fill(distance, Double.POSITIVE_INFINITY);
                // Inward first, then outward, while the ring edges are in reach.
                for (int j = k; j >= 0; j--) {
                    double across = j == k ? 0 : r - edgeRadius(j + 1);
                    if (across >= limit) {
                        break;
                    }
                    bordersIn(j, bx, bz, turns, across, here, otherPlane, distance, limit);
                }
                for (int j = k + 1; j <= outermost; j++) {
                    double across = edgeRadius(j) - r;
                    if (across >= limit) {
                        break;
                    }
                    bordersIn(j, bx, bz, turns, across, here, otherPlane, distance, limit);
                }
                return here;
            }

            private void bordersIn(
                    int j, double bx, double bz, double turns, double across,
                    int here, int[] otherPlane, double[] distance, double limit) {
                int s = shown[j];
                if (s == 0 || s > rings) {
                    // The middle and the outer ring hold a single plane each.
                    note(s == 0 ? (isPlaced(centre) ? centre : -1) : outer,
                            across, here, otherPlane, distance, limit);
                    return;
                }
                int[] h = halves[s];
                int count = h.length;
                int at = halfAt(s, turns);
                note(h[at], across, here, otherPlane, distance, limit);
                // Walk the neighbouring halves both ways until their sides are out of reach.
                double inner = edgeRadius(j);
                double outerEdge = j >= outermost ? Double.POSITIVE_INFINITY : edgeRadius(j + 1);
                for (int step = 1; step <= count / 2; step++) {
                    int half = Math.floorMod(at + step, count);
                    if (toLine(s, half, bx, bz) >= limit) {
                        break;
                    }
                    note(h[half], toHalf(s, half, bx, bz, inner, outerEdge), here, otherPlane, distance, limit);
                }
                for (int step = 1; step <= count / 2; step++) {
                    int half = Math.floorMod(at - step, count);
                    if (toLine(s, Math.floorMod(half + 1, count), bx, bz) >= limit) {
                        break;
                    }
                    note(h[half], toHalf(s, half, bx, bz, inner, outerEdge), here, otherPlane, distance, limit);
                }
            }

            /** The distance to a side's ray from the origin, or to the origin
             *  where the position is behind it. */
            private double toLine(int ring, int side, double bx, double bz) {
                double ux = sideX[ring][side];
                double uz = sideZ[ring][side];
                if (bx * ux + bz * uz <= 0) {
                    return Math.sqrt(bx * bx + bz * bz);
                }
                return Math.abs(bx * uz - bz * ux);
            }

            /** A position's distance to a half's side, a radial segment between
             *  {@code inner} and {@code outerEdge}. */
            private double toSide(int ring, int side, double bx, double bz, double inner, double outerEdge) {
                double ux = sideX[ring][side];
                double uz = sideZ[ring][side];
                double t = Math.max(inner, Math.min(outerEdge, bx * ux + bz * uz));
                double dx = bx - t * ux;
                double dz = bz - t * uz;
                return Math.sqrt(dx * dx + dz * dz);
            }

            private double toHalf(int ring, int half, double bx, double bz, double inner, double outerEdge) {
                int next = Math.floorMod(half + 1, sideX[ring].length);
                return Math.min(
                        toSide(ring, half, bx, bz, inner, outerEdge),
                        toSide(ring, next, bx, bz, inner, outerEdge));
            }

            /** Records a plane at a distance, keeping its nearest, filling a free
             *  slot or replacing the farthest one. */
            private static void note(
                    int plane, double d, int here, int[] otherPlane, double[] distance, double limit) {
                if (plane < 0 || plane == here || d >= limit) {
                    return;
                }
                d = Math.max(0, d);
                int free = -1;
                int farthest = -1;
                for (int i = 0; i < otherPlane.length; i++) {
                    if (otherPlane[i] == plane) {
                        if (d < distance[i]) {
                            distance[i] = d;
                        }
                        return;
                    }
                    if (otherPlane[i] < 0) {
                        if (free < 0) {
                            free = i;
                        }
                    } else if (farthest < 0 || distance[i] > distance[farthest]) {
                        farthest = i;
                    }
                }
                int i = free >= 0 ? free : (farthest >= 0 && distance[farthest] > d ? farthest : -1);
                if (i < 0) {
                    return;
                }
                otherPlane[i] = plane;
                distance[i] = d;
            }

            /**
             * The land cell at a position, with the eight neighbouring cells and
             * an estimate of the distance to each, in blocks.
             */
            public long landBorders(int x, int z, long[] otherCell, double[] distance, double limit) {
                double wx = x;
                double wz = z;
                if (landWarp > 0) {
                    wx += landWarp * valueNoise(seed, SALT_LAND_X, x, z, LAND_WARP_SPAN);
                    wz += landWarp * valueNoise(seed, SALT_LAND_Z, x, z, LAND_WARP_SPAN);
                }
                double gx = wx / landSize;
                double gz = wz / (landSize * ROW);
                long r0 = (long) Math.floor(gz);
                double jitter = 0.3;
                long[] cells = new long[9];
                double[] hx = new double[9];
                double[] hz = new double[9];
                double[] d2 = new double[9];
                int n = 0;
                int best = 0;
                double bestD = Double.MAX_VALUE;
                for (long r = r0 - 1; r <= r0 + 1; r++) {
                    double shift = (r & 1) == 0 ? 0.0 : 0.5;
                    long c0 = (long) Math.floor(gx - shift);
                    for (long c = c0 - 1; c <= c0 + 1; c++) {
                        long h = hash(seed, c, r, SALT_LAND_POINT);
                        double dx = gx - (c + 0.5 + shift + jitter * (low(h) - 0.5));
                        double dz = (gz - (r + 0.5 + jitter * (high(h) - 0.5) / ROW)) * ROW;
                        hx[n] = gx - dx;
                        hz[n] = gz * ROW - dz;
                        d2[n] = dx * dx + dz * dz;
                        cells[n] = (r << 32) | (c & 0xFFFFFFFFL);
                        if (d2[n] < bestD) {
                            bestD = d2[n];
                            best = n;
                        }
                        n++;
                    }
                }
                int out = 0;
                for (int k = 0; k < 9; k++) {
                    if (k == best) {
                        continue;
                    }
                    otherCell[out] = cells[k];
                    // computed in cell units, then scaled to blocks
                    distance[out] = toCell(k, best, hx, hz, d2, limit / landSize) * landSize;
                    out++;
                }
                return cells[best];
            }

            /** The distance to cell {@code k}: past its bisector with {@code own},
             *  and where that is within {@code limit}, past every other bisector too. */
            static double toCell(int k, int own, double[] hx, double[] hz, double[] d2, double limit) {
                double far = past(k, own, hx, hz, d2);
                if (far >= limit) {
                    return far;
                }
                for (int m = 0; m < hx.length; m++) {
                    if (m != k && m != own) {
                        far = Math.max(far, past(k, m, hx, hz, d2));
                    }
                }
                return far;
            }

            /** How far the position must move to be nearer {@code k} than {@code m}. */
            static double past(int k, int m, double[] hx, double[] hz, double[] d2) {
                double ex = hx[m] - hx[k];
                double ez = hz[m] - hz[k];
                double apart = Math.sqrt(ex * ex + ez * ez);
                return apart > 0 ? Math.max(0, (d2[k] - d2[m]) / (2 * apart)) : 0;
            }
        }

        /**
         * A small direct-mapped cache of {@link Map#column} answers, one slot per
         * quart position in a 4x4 tile; {@link #set} guards an unused slot.
         */
        public static final class Columns {
            public final Map map;
            private final int[] keyX = new int[CHUNK_COLUMNS];
            private final int[] keyZ = new int[CHUNK_COLUMNS];
            private final int[] value = new int[CHUNK_COLUMNS];
            private final boolean[] set = new boolean[CHUNK_COLUMNS];

            public Columns(Map map) {
                this.map = map;
            }

            /** The column at these quart coordinates, sampled at the quart's middle. */
            public int column(int qx, int qz) {
                int i = (qx & 3) | ((qz & 3) << 2);
                if (set[i] && keyX[i] == qx && keyZ[i] == qz) {
                    return value[i];
                }
                int v = map.column((qx << 2) + 2, (qz << 2) + 2);
                keyX[i] = qx;
                keyZ[i] = qz;
                value[i] = v;
                set[i] = true;
                return v;
            }
        }
    }

    public record Plane(String name, int ring, List<Holder<Biome>> lands, Optional<Holder<Biome>> lowBand) {
        /** No ring at all. */
        static final int NO_RING = -1;

        public static final Codec<Plane> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(Plane::name),
                RING_FIELD.forGetter(Plane::ring),
                Biome.f_47431_.listOf().fieldOf("lands").forGetter(Plane::lands),
                Biome.f_47431_.optionalFieldOf("low_band").forGetter(Plane::lowBand))
                .apply(i, Plane::new));
    }

    public static final MapCodec<Integer> CENTRE_RADIUS_FIELD =
            Codec.intRange(1_000, 10_000_000).optionalFieldOf("centre_radius", Rules.CENTRE_RADIUS);
    public static final MapCodec<Integer> RING_DEPTH_FIELD =
            Codec.intRange(1_000, 10_000_000).optionalFieldOf("ring_depth", Rules.RING_DEPTH);
    public static final MapCodec<Integer> BORDER_WARP_FIELD =
            Codec.intRange(0, 100_000).optionalFieldOf("border_warp", Rules.BORDER_WARP);
    public static final MapCodec<Integer> LAND_SIZE_FIELD =
            Codec.intRange(10, 100_000).optionalFieldOf("land_size", Rules.LAND_SIZE);
    public static final MapCodec<Integer> LAND_WARP_FIELD =
            Codec.intRange(0, 10_000).optionalFieldOf("land_warp", Rules.LAND_WARP);
    public static final MapCodec<Integer> RING_FIELD =
            Codec.intRange(Plane.NO_RING, Rules.MOST_RINGS).optionalFieldOf("ring", Plane.NO_RING);

    /**
     * The world of planes as a biome source: only the lands are biomes the
     * registry resolves, everything else is a position.
     */
    public static final class Source extends BiomeSource {
        private static final MapCodec<Source> RAW = RecordCodecBuilder.mapCodec(i -> i.group(
                CENTRE_RADIUS_FIELD.forGetter(s -> s.centreRadius),
                RING_DEPTH_FIELD.forGetter(s -> s.ringDepth),
                BORDER_WARP_FIELD.forGetter(s -> s.borderWarp),
                LAND_SIZE_FIELD.forGetter(s -> s.landSize),
                LAND_WARP_FIELD.forGetter(s -> s.landWarp),
                Plane.CODEC.listOf().fieldOf("planes").forGetter(s -> s.planes))
                .apply(i, Source::new));

        /** Decoding fails on a plane table that breaks the ring rules. */
        public static final Codec<Source> CODEC = RAW.flatXmap(Source::check, DataResult::success).codec();

        private static DataResult<Source> check(Source source) {
            if (source.planes.isEmpty() || source.planes.size() > Rules.MOST_PLANES) {
                return DataResult.error(() -> "the Myriad Realms name " + source.planes.size()
                        + " planes; 1 to " + Rules.MOST_PLANES + " are allowed");
            }
            for (int count : source.landCount) {
                if (count > Rules.MOST_LANDS) {
                    return DataResult.error(() -> "a plane names too many lands");
                }
            }
            String wrong = Rules.ringProblem(
                    source.names().toArray(new String[0]), source.ringOf, source.landCount);
            return wrong == null ? DataResult.success(source) : DataResult.error(() -> wrong);
        }

        private final int centreRadius;
        private final int ringDepth;
        private final int borderWarp;
        private final int landSize;
        private final int landWarp;
        private final List<Plane> planes;
        private final List<List<Holder<Biome>>> lands = new ArrayList<>();
        private final int[] landCount;
        private final int[] ringOf;
        private final int[] lowLand;
        private volatile Rules.Map last;

        /** A thread's column cache and the sampler it was built for: a different
         *  sampler may mean a different seed and restarts the cache. */
        private static final class Asked {
            Climate.Sampler sampler;
            Rules.Columns columns;
        }

        private final ThreadLocal<Asked> asked = ThreadLocal.withInitial(Asked::new);

        Source(int centreRadius, int ringDepth, int borderWarp, int landSize, int landWarp,
               List<Plane> planes) {
            this.centreRadius = centreRadius;
            this.ringDepth = ringDepth;
            this.borderWarp = borderWarp;
            this.landSize = landSize;
            this.landWarp = landWarp;
            this.planes = List.copyOf(planes);
            this.landCount = new int[this.planes.size()];
            this.lowLand = new int[this.planes.size()];
            int[] named = new int[this.planes.size()];
            for (int p = 0; p < named.length; p++) {
                named[p] = this.planes.get(p).ring();
            }
            this.ringOf = Rules.ringsOf(named);
            for (int p = 0; p < this.planes.size(); p++) {
                Plane plane = this.planes.get(p);
                List<Holder<Biome>> own = new ArrayList<>(plane.lands());
                landCount[p] = own.size();
                lowLand[p] = -1;
                // The low band land goes after the plane's own lands and is not
                // counted among them, so it is never picked for a cell.
                if (plane.lowBand().isPresent() && !own.isEmpty()) {
                    lowLand[p] = own.size();
                    own.add(plane.lowBand().get());
                }
                lands.add(own);
            }
        }

        protected Codec<? extends BiomeSource> m_5820_() {
            return CODEC;
        }

        @Override
        protected Stream<Holder<Biome>> m_274359_() {
            return lands.stream().flatMap(Collection::stream);
        }

        @Override
        public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
            Asked here = asked.get();
            if (here.sampler != sampler) {
                Rules.Map map = mapFor(sampler);
                if (here.columns == null || here.columns.map != map) {
                    here.columns = new Rules.Columns(map);
                }
                here.sampler = sampler;
            }
            int column = here.columns.column(qx, qz);
            if (column < 0) {
                return fallback(); // no plane with land here
            }
            int land = here.columns.map.landAt(column, QuartPos.m_175402_(qy));
            List<Holder<Biome>> own = lands.get(column >>> 8);
            return own.get(Math.min(land, own.size() - 1));
        }

        private Holder<Biome> fallback() {
            for (List<Holder<Biome>> own : lands) {
                if (!own.isEmpty()) {
                    return own.get(0);
                }
            }
            throw new IllegalStateException("no plane of the Myriad Realms has a land");
        }

        /** The plane names in index order. */
        public List<String> names() {
            List<String> out = new ArrayList<>(planes.size());
            for (Plane plane : planes) {
                out.add(plane.name());
            }
            return out;
        }

        /**
         * The geometry under {@code sampler}'s world. The seed is derived from
         * two probes of the sampler's first density function, so every caller
         * with the same world gets the same layout; the last map is reused
         * while the seed is unchanged.
         */
        public Rules.Map mapFor(Climate.Sampler sampler) {
            long seed = Rules.seedFrom(probe(sampler, Rules.PROBE_A_X, Rules.PROBE_A_Z),
                    probe(sampler, Rules.PROBE_B_X, Rules.PROBE_B_Z));
            Rules.Map map = last;
            if (map == null || map.seed != seed) {
                map = new Rules.Map(seed, centreRadius, ringDepth, borderWarp, landSize, landWarp,
                        landCount, ringOf, lowLand);
                last = map;
            }
            return map;
        }

        private static long probe(Climate.Sampler sampler, int x, int z) {
            double v = sampler.f_207848_().m_207386_(new DensityFunction.SinglePointContext(x, 0, z));
            return Double.doubleToLongBits(v);
        }
    }

    /** Piglins and hoglins joining the sky realm on an infernal plane biome get the flag set on arrival. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        boolean patrols = entity instanceof AbstractPiglin || entity instanceof Hoglin;
        if (!patrols || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!"teldavo_realm_expansion:sky_realm".equals(Universe.idOf(level.m_46472_()))) {
            return;
        }

        BlockPos at = entity.m_20183_();
        if (!level.m_204166_(at).m_203656_(INFERNAL)) {
            return;
        }

        if (entity instanceof AbstractPiglin piglin) {
            piglin.m_34670_(true);
        } else {
            ((Hoglin) entity).m_34564_(true);
        }
    }

    public static void register(IEventBus modBus) {
        SOURCES.register(modBus);
    }
}
