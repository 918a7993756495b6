/*
 * Builds a density function for the Myriad Realms. It looks up each column's x and z in a
 * plane-and-land map, uses the land's shape index to pick one of the configured shape functions,
 * and mixes in lower-indexed shapes of nearby planes and lands found within hold plus blend, using
 * smoothstep weights. Shaped is decoded from data and validated by check, and it lazily builds its
 * map from values read off a seed function; Known lets visited copies share that map. Rules holds
 * the pure column and weighting logic, and register must be called with the mod bus for the type
 * to be registered.
 */
package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import com.teldavo.realmexpansion.content.MyriadPlanes.Rules.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * A Density Function that picks, for each column of the Myriad Realms, the shape its land
 * names, and blends toward the lower shapes of nearby lands over a hold and blend distance.
 */
public final class MyriadShapes
{

    private MyriadShapes() {}

    /**
     * Deferred register for density function codecs under the mod's namespace; its entries take
     * effect only once register attaches it to the mod bus.
     */
    public static final DeferredRegister<Codec<? extends DensityFunction>> TYPES =
        DeferredRegister.create(Registries.f_256746_, "teldavo_realm_expansion");

    /**
     * Registers the inner codec of Shaped.CODEC under the name myriad_shape.
     */
    public static final RegistryObject<Codec<? extends DensityFunction>> MYRIAD_SHAPE =
        TYPES.register("myriad_shape", () -> Shaped.CODEC.f_216232_());

    /** The pure rules that decide which shapes a column reads and how strongly. */
    public static final class Rules
    {
        /** How many neighbouring planes and lands a border query reports. */
        static final int AROUND = 8;

        private Rules() {}

        /** The shape a column owns and the lower shapes it gives way toward. */
        public static final class Column
        {
            /**
             * Column coordinates, compared by the Shaped column cache to decide whether a Column
             * can be reused.
             */
            public final int x;
            public final int z;
            /**
             * Plane index, negative when the map places the column in no plane, in which case own
             * is 0.
             */
            public final int plane;
            public final int land;
            /**
             * Shape index of the column's own land; shape 0 has nothing lower, so a column on
             * shape 0 never blends.
             */
            public final int own;
            /**
             * Parallel to weight and ordered from the highest lower shape down to 0; value applies
             * them in that order, so later, lower shapes are mixed over earlier ones.
             */
            public final int[] toward;
            public final double[] weight;

            Column(int x, int z, int plane, int land, int own, int[] toward, double[] weight)
            {
                this.x = x;
                this.z = z;
                this.plane = plane;
                this.land = land;
                this.own = own;
                this.toward = toward;
                this.weight = weight;
            }

            public boolean single()
            {
                return toward.length == 0;
            }
        }

        /**
         * Shared empty arrays for every column with nothing to blend, so such columns allocate no
         * arrays of their own.
         */
        private static final int[] NONE = new int[0];
        private static final double[] NO_WEIGHT = new double[0];

        /** Full weight within the hold, a smoothstep fall-off over the blend, none beyond. */
        public static double giveWay(double distance, int hold, int blend)
        {
            // With hold 16 and blend 32, distance 32 gives t = 0.5 and a weight of 0.5, while
            // distance 48 or more gives 0. With blend 0, any distance beyond hold gives 0 without
            // dividing by zero.
            if (distance <= hold) return 1.0;
            if (blend > 0 && !(distance >= hold + blend))
            {
                double t = 1.0 - (distance - hold) / blend;
                return t * t * (3.0 - 2.0 * t);
            }
            return 0.0;
        }

        /**
         * Linear mix from own to other by weight, where weights at or below 0 or at or above 1
         * return the exact end value; for example, own 2, other 6 and weight 0.25 give 3.
         */
        public static double toward(double own, double other, double weight)
        {
            if (weight <= 0.0) return own;
            if (weight >= 1.0) return other;
            return own + (other - own) * weight;
        }

        /** The shape a land names, or shape 0 for a plane or land out of range. */
        public static int shapeOf(int[][] landShape, int plane, int land)
        {
            // Both indices are bounds-checked, so a negative plane such as the no-plane case reads
            // shape 0.
            if (plane >= 0 && plane < landShape.length)
            {
                int[] own = landShape[plane];
                if (land >= 0 && land < own.length) return own[land];
                return 0;
            }
            return 0;
        }

        /**
         * Asks the map for up to AROUND neighbouring planes and land cells within hold plus blend.
         * It then scans every pairing of plane and cell for shapes lower than the own one, keeping
         * the strongest weight for each.
         */
        public static Column column(Map map, int[][] landShape, int hold, int blend, int x, int z)
        {
            int[] otherPlane = new int[AROUND];
            double[] planeGap = new double[AROUND];
            long[] otherCell = new long[AROUND];
            double[] landGap = new double[AROUND];
            // planeBorders returns the column's plane and fills the neighbour planes and their
            // gaps; landBorders does the same for land cells and returns the column's own cell.
            int plane = map.planeBorders(x, z, otherPlane, planeGap, hold + blend);
            long cell = map.landBorders(x, z, otherCell, landGap, hold + blend);
            if (plane < 0) return new Column(x, z, plane, 0, 0, NONE, NO_WEIGHT);
            int land = map.landIn(plane, cell);
            int own = shapeOf(landShape, plane, land);
            // Shape 0 is the lowest, so nothing can pull it down and the scan is skipped.
            if (own == 0) return new Column(x, z, plane, land, own, NONE, NO_WEIGHT);
            int reach = hold + blend;
            // Strongest pull toward each lower shape; index -1 stands for the column's own plane or cell.
            double[] pull = new double[own];
            boolean any = false;
            for (int i = -1; i < AROUND; i++)
            {
                int p = i < 0 ? plane : otherPlane[i];
                double toPlane = i < 0 ? 0.0 : planeGap[i];
                // Neighbour entries that name the own plane are skipped because i = -1 already
                // covers that plane, and planes at or beyond reach cannot contribute.
                if (p < 0 || toPlane >= reach || (i >= 0 && p == plane)) continue;
                for (int j = -1; j < AROUND; j++)
                {
                    // The own plane paired with the own cell is the column's own land, not a
                    // neighbour.
                    if (i < 0 && j < 0) continue;
                    // The distance to a neighbouring land in a neighbouring plane is the larger of
                    // the two gaps, so both borders must be near for it to count.
                    double far = Math.max(toPlane, j < 0 ? 0.0 : landGap[j]);
                    if (far >= reach) continue;
                    // The cell is looked up within plane p, so the same cell can name a different
                    // land in each plane.
                    int s = shapeOf(landShape, p, map.landIn(p, j < 0 ? cell : otherCell[j]));
                    if (s < own)
                    {
                        // Only the nearest occurrence of a shape counts, because the largest
                        // weight is kept per shape.
                        pull[s] = Math.max(pull[s], giveWay(far, hold, blend));
                        any = true;
                    }
                }
            }
            if (!any) return new Column(x, z, plane, land, own, NONE, NO_WEIGHT);
            // Counts the nonzero pulls so the result arrays are sized exactly.
            int n = 0;
            for (double p : pull) if (p > 0.0) n++;
            if (n == 0) return new Column(x, z, plane, land, own, NONE, NO_WEIGHT);
            int[] toward = new int[n];
            double[] weight = new double[n];
            int i = 0;
            // Example: own 3 with pull[1] = 0.5 and pull[0] = 1.0 gives toward [1, 0] and weight
            // [0.5, 1.0], so value mixes halfway to shape 1 and then fully to shape 0.
            for (int s = own - 1; s >= 0; s--)
            {
                if (pull[s] <= 0.0) continue;
                toward[i] = s;
                weight[i] = pull[s];
                i++;
            }
            return new Column(x, z, plane, land, own, toward, weight);
        }

        /**
         * Gives the same blend as Shaped's per-point value but reads precomputed values indexed by
         * shape, so shapeValues must cover own and every toward index.
         */
        public static double value(Column column, double[] shapeValues)
        {
            double v = shapeValues[column.own];
            for (int k = 0; k < column.toward.length; k++)
                v = toward(v, shapeValues[column.toward[k]], column.weight[k]);
            return v;
        }
    }

    /** One plane's shapes: the shape index each of its lands names. */
    public record PlaneShapes(String name, int ring, List<Integer> lands) {

        /**
         * Decodes the name, the ring through MyriadPlanes.RING_FIELD, and the lands as shape
         * indices limited to 0 to 250; whether an index names an existing shape is checked later
         * by Shaped.check.
         */
        public static final Codec<PlaneShapes> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Codec.STRING.fieldOf("name").forGetter(PlaneShapes::name),
                    MyriadPlanes.RING_FIELD.forGetter(PlaneShapes::ring),
                    Codec.intRange(0, 250).listOf().fieldOf("lands")
                        .forGetter(PlaneShapes::lands))
                .apply(i, PlaneShapes::new));
    }

    public static final class Shaped implements DensityFunction
    {
        private static final MapCodec<Shaped> RAW =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    DensityFunction.f_208218_.fieldOf("seed")
                        .forGetter(s -> s.seed),
                    MyriadPlanes.CENTRE_RADIUS_FIELD.forGetter(s -> s.centreRadius),
                    MyriadPlanes.RING_DEPTH_FIELD.forGetter(s -> s.ringDepth),
                    MyriadPlanes.BORDER_WARP_FIELD.forGetter(s -> s.borderWarp),
                    MyriadPlanes.LAND_SIZE_FIELD.forGetter(s -> s.landSize),
                    MyriadPlanes.LAND_WARP_FIELD.forGetter(s -> s.landWarp),
                    Codec.intRange(0, 1000).fieldOf("hold")
                        .forGetter(s -> s.hold),
                    Codec.intRange(0, 1000).fieldOf("blend")
                        .forGetter(s -> s.blend),
                    DensityFunction.f_208218_.listOf().fieldOf("shapes")
                        .forGetter(s -> s.shapes),
                    PlaneShapes.CODEC.listOf().fieldOf("planes")
                        .forGetter(s -> s.planes))
                    // Each decoded function starts with a cache of its own.
                .apply(i, (seed, centreRadius, ringDepth, borderWarp, landSize, landWarp,
                            hold, blend, shapes, planes) ->
                    new Shaped(seed, centreRadius, ringDepth, borderWarp, landSize, landWarp,
                    hold, blend, shapes, planes, new Known())));

        /**
         * flatXmap sends decoded functions through check and encodes them unchanged, so validation
         * applies only when decoding.
         */
        public static final KeyDispatchDataCodec<Shaped> CODEC =
            KeyDispatchDataCodec.m_216238_(RAW.flatXmap(Shaped::check, DataResult::success));

        /** The function whose values at two fixed points give the map its seed. */
        private final DensityFunction seed;
        private final int centreRadius;
        private final int ringDepth;
        private final int borderWarp;
        private final int landSize;
        private final int landWarp;
        private final int hold;
        private final int blend;

        /** The shapes, addressed by index from the planes' lands. */
        private final List<DensityFunction> shapes;
        /** The planes, each naming a shape per land. */
        private final List<PlaneShapes> planes;

        /**
         * Tables derived in the constructor: an array of the shapes, the land count per plane, the
         * ring per plane from MyriadPlanes.Rules.ringsOf, and the shape index per land read by
         * Rules.column.
         */
        private final DensityFunction[] shapeArray;
        private final int[] landCount;
        private final int[] ringOf;
        private final int[][] landShape;
        private final double min;
        private final double max;

        /** The map built for a seed, shared with the copies a visitor makes. */
        private final Known known;

        /**
         * Set lazily by map(); it is volatile so a map built on one thread is visible to others.
         */
        private volatile Map map;
        /** The last column asked for, reused while queries stay on the same x and z. */
        private volatile Rules.Column last;

        /**
         * Copies both lists, then precomputes the lookup tables and value bounds; it runs before
         * check, so an empty shape list gets bounds of 0.
         */
        Shaped(DensityFunction seed, int centreRadius, int ringDepth, int borderWarp,
            int landSize, int landWarp, int hold, int blend,
            List<DensityFunction> shapes, List<PlaneShapes> planes, Known known)
        {
            this.seed = seed;
            this.centreRadius = centreRadius;
            this.ringDepth = ringDepth;
            this.borderWarp = borderWarp;
            this.landSize = landSize;
            this.landWarp = landWarp;
            this.hold = hold;
            this.blend = blend;
            this.shapes = List.copyOf(shapes);
            this.planes = List.copyOf(planes);
            this.known = known;

            this.shapeArray = this.shapes.toArray(new DensityFunction[0]);
            this.landCount = new int[this.planes.size()];
            this.landShape = new int[this.planes.size()][];
            int[] named = new int[this.planes.size()];
            for (int p = 0; p < this.planes.size(); p++)
            {
                var lands = this.planes.get(p).lands();
                landCount[p] = lands.size();
                landShape[p] = new int[lands.size()];
                for (int l = 0; l < lands.size(); l++) landShape[p][l] = lands.get(l);
                // The ring each plane names, which ringsOf turns into ringOf and which check later
                // validates together with landCount.
                named[p] = this.planes.get(p).ring();
            }
            this.ringOf = MyriadPlanes.Rules.ringsOf(named);

            // The bounds span every shape the function can read.
            double lo = Double.POSITIVE_INFINITY;
            double hi = Double.NEGATIVE_INFINITY;
            for (DensityFunction f : shapeArray)
            {
                lo = Math.min(lo, f.m_207402_());
                hi = Math.max(hi, f.m_207401_());
            }
            this.min = shapeArray.length == 0 ? 0.0 : lo;
            this.max = shapeArray.length == 0 ? 0.0 : hi;
        }

        /**
         * Rejects data that the lookups cannot handle: no shapes, no planes or more than 40, more
         * than 250 lands in a plane, or a land naming a shape index outside the shape list. It
         * also rejects any ring layout that MyriadPlanes.Rules.ringProblem reports, and that
         * method returns null when it finds none.
         */
        private static DataResult<Shaped> check(Shaped s)
        {
            if (s.shapes.isEmpty())
                return DataResult.error(() -> "the Myriad Realms' shapes name no shape");
            if (s.planes.isEmpty() || s.planes.size() > 40)
                return DataResult.error(() -> "the Myriad Realms' shapes name "
                    + s.planes.size() + " planes; 1 to 40 are allowed");
            for (var plane : s.planes)
            {
                if (plane.lands().size() > 250)
                    return DataResult.error(
                        () -> "plane " + plane.name() + " names too many lands");
                for (int shape : plane.lands())
                    if (shape < 0 || shape >= s.shapes.size())
                        return DataResult.error(() -> "plane " + plane.name()
                            + " names shape " + shape + " of " + s.shapes.size());
            }
            String[] names = new String[s.planes.size()];
            for (int p = 0; p < names.length; p++) names[p] = s.planes.get(p).name();
            String wrong = MyriadPlanes.Rules.ringProblem(names, s.ringOf, s.landCount);
            if (wrong != null)
                return DataResult.error(() -> "the Myriad Realms' shapes: " + wrong);
            return DataResult.success(s);
        }

        Map map()
        {
            // Reads the volatile field once, so the null check and the returned value refer to the
            // same map.
            Map m = map;
            if (m == null)
            {
                // The seed is read from the seed function at two fixed points; a map already
                // built for the same seed is reused.
                long s = MyriadPlanes.Rules.seedFrom(probe(1000, 2000), probe(3000, 4000));
                // Known is shared with visited copies, so a copy finds an existing map and reuses
                // it when the seed matches instead of building a new one.
                Map before = known.map;
                m = before != null && before.seed == s ? before
                    : new Map(s, centreRadius, ringDepth,
                    borderWarp, landSize, landWarp, landCount, ringOf, null);
                known.map = m;
                map = m;
            }
            return m;
        }

        private long probe(int x, int z)
        {
            // Uses the raw bits of the seed function's value at y 0, so any change in that value
            // changes the seed.
            return Double.doubleToLongBits(
                seed.m_207386_(new SinglePointContext(x, 0, z)));
        }

        private Rules.Column column(int x, int z)
        {
            // A single-entry cache: repeated queries at the same x and z, such as several heights
            // in one column, reuse one immutable Column.
            Rules.Column c = last;
            if (c == null || c.x != x || c.z != z)
            {
                c = Rules.column(map(), landShape, hold, blend, x, z);
                last = c;
            }
            return c;
        }

        @Override
        public double m_207386_(FunctionContext context)
        {
            // Finds the column for the context's x and z, starts from the own shape's value, and
            // mixes in each lower shape in Column order, evaluating each at the same context.
            Rules.Column c = column(context.m_207115_(), context.m_207113_());
            // An own index beyond the shape list reads shape 0 instead.
            if (c.own >= shapeArray.length) return shapeArray[0].m_207386_(context);
            double v = shapeArray[c.own].m_207386_(context);
            for (int k = 0; k < c.toward.length; k++)
                v = Rules.toward(v, shapeArray[c.toward[k]].m_207386_(context), c.weight[k]);
            return v;
        }

        @Override
        public void m_207362_(double[] values, ContextProvider provider)
        {
            // Leaves filling the array to the provider, passing this function.
            provider.m_207207_(values, this);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor)
        {
            List<DensityFunction> mapped = new ArrayList<>(shapes.size());
            for (DensityFunction f : shapes) mapped.add(f.m_207456_(visitor));
            return visitor.m_214017_(new Shaped(seed.m_207456_(visitor), centreRadius,
                ringDepth, borderWarp, landSize, landWarp, hold, blend, mapped, planes, known));
        }

        @Override
        public double m_207402_()
        {
            return min;
        }

        @Override
        public double m_207401_()
        {
            return max;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_()
        {
            return CODEC;
        }
    }

    /** The last map built, shared between a function and its visited copies. */
    static final class Known
    {
        /**
         * Written by map() of every function sharing this object; it is volatile for visibility
         * across threads.
         */
        volatile Map map;
    }

    public static void register(IEventBus modBus)
    {
        // Attaches the deferred register to the mod bus so myriad_shape gets registered.
        TYPES.register(modBus);
    }
}
