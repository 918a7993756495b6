/*
 * Turns clashing spiritual waters into ruined fluids. When a graded water block is noticed beside
 * water of a different grade that Rules.ruins accepts, meet stores an order-free Touch in a
 * per-level waiting map. Each server level tick re-checks those touches, shimmers them every ten
 * ticks and, after 100 ticks, ruin floods outward from both ends and queues every block it finds;
 * the queue then drains 100 blocks per tick, turning sources into the pair's ruined fluid and
 * other water into air. MEETINGS, TURNING and DOOMED are keyed by the level's key string, are
 * shared by noticed, the tick handler and ruin, and are cleared when a server level unloads, while
 * register must be called once with the mod bus to wire everything up.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.client.RuinedWaterClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Ruined spiritual water: when two waters of different grades touch, they
 * are warned for a while and then both bodies turn into the ruined water of
 * their grade pair.
 */
public final class RuinedWater
{
    /**
     * Holds only static state and helpers and is never instantiated.
     */
    private RuinedWater()
    {
    }

    /** Coolant strength of every ruined fluid. */
    public static final int COOLANT_STRENGTH = 1000;

    /** @return the coolant strength of a fluid, or {@code 0} if not a ruined fluid. */
    public static int coolantStrength(Fluid fluid)
    {
        // Goes through pairOf, so any ruined source or flowing fluid yields 1000 and everything
        // else yields 0, including every fluid asked about before the lookup table can be built.
        return pairOf(fluid) == null ? 0 : COOLANT_STRENGTH;
    }

    /** Pure rules of the clash, kept free of any registry. */
    public static final class Rules
    {
        private Rules()
        {
        }

        /**
         * Index i names grade i, and pair indices and registry names follow this order; the grade
         * numbers that reach these rules are WaterGrade ordinals taken in kindOf.
         */
        public static final String[] GRADE_NAMES = {
                "inferior", "low", "mid", "high", "top", "supreme", "immortal"};

        /**
         * With seven names, PAIRS is 7 * 6 / 2 = 21, so 21 ruined fluid families are registered.
         */
        public static final int GRADES = GRADE_NAMES.length;
        /** Number of distinct ruined fluids: one per unordered grade pair. */
        public static final int PAIRS = GRADES * (GRADES - 1) / 2;

        /** Ticks a meeting waits before the two bodies are ruined. */
        public static final int WARNING_TICKS = 100;
        /** Ticks between shimmers while a meeting waits. */
        public static final int SHIMMER_TICKS = 10;

        /**
         * Returned by pair when no ruined fluid exists for the two grades.
         */
        public static final int NONE = -1;

        /** Does a meeting of these two waters ruin them?  Only real, different grades can. */
        public static boolean ruins(int gradeA, boolean dilutedA, int gradeB, boolean dilutedB)
        {
            // Equal grades never ruin, whatever their dilution, and a grade outside the valid
            // range never ruins either.
            if (!real(gradeA) || !real(gradeB) || gradeA == gradeB)
            {
                return false;
            } else
            {
                /* A diluted water does not ruin a stronger undiluted one. */
                if (dilutedA && !dilutedB && gradeB > gradeA)
                {
                    // For example, diluted grade 2 meeting undiluted grade 4 returns false here,
                    // but diluted grade 4 meeting undiluted grade 2 passes both checks and returns
                    // true; two diluted or two undiluted waters of different grades always ruin.
                    return false;
                }
                if (dilutedB && !dilutedA && gradeA > gradeB)
                {
                    return false;
                }

                return true;
            }
        }

        /**
         * A grade is real when it is a valid index into GRADE_NAMES, from 0 to GRADES - 1.
         */
        public static boolean real(int grade)
        {
            return grade >= 0 && grade < GRADES;
        }

        /**
         * Dense index of the unordered pair; the order of the two grades
         * does not matter.
         *
         * @return the pair index, or {@link #NONE} if either grade is not real or both are equal
         */
        public static int pair(int gradeA, int gradeB)
        {
            if (!real(gradeA) || !real(gradeB) || gradeA == gradeB)
            {
                return NONE;
            } else
            {
                // Sorting the two grades first makes pair(3, 1) equal pair(1, 3).
                int low = Math.min(gradeA, gradeB);
                int high = Math.max(gradeA, gradeB);
                int index = 0;

                // Skips every block of pairs with a smaller lower grade, since lower grade i owns
                // GRADES - 1 - i pairs. For grades 1 and 3 the loop adds 6 for low 0, then high -
                // low - 1 = 1 is added, giving index 7.
                for (int i = 0; i < low; i++)
                {
                    index += GRADES - 1 - i;
                }

                return index + (high - low - 1);
            }
        }

        /**
         * Inverse of {@link #pair}.
         *
         * @return {@code {lowGrade, highGrade}}, or {@code null} for an invalid index
         */
        public static int[] grades(int pair)
        {
            // Walks the pairs in the same low-then-high order that pair counts them, so pair 7 is
            // reached at low 1, high 3 after the six low-0 pairs; an index of 21 or more runs off
            // the end and returns null.
            if (pair < 0)
            {
                return null;
            } else
            {
                int index = 0;

                for (int low = 0; low < GRADES; low++)
                {
                    for (int high = low + 1; high < GRADES; high++)
                    {
                        if (index++ == pair)
                        {
                            return new int[]{
                                    low, high
                            };
                        }
                    }
                }

                return null;
            }
        }

        /** The registry suffix of a pair's fluid, without the namespace. */
        public static String registryName(int pair)
        {
            int[] two = grades(pair);

            if (two == null)
            {
                return null;
            } else
            {
                // For pair 7 this gives "ruined_low_high_spiritual_water". The same string names
                // the fluid type, source fluid and block, and "_flowing" and "_bucket" are
                // appended at registration.
                return "ruined_" + GRADE_NAMES[two[0]] + "_" + GRADE_NAMES[two[1]] + "_spiritual_water";
            }
        }

        /** A meeting is due once it has waited {@link #WARNING_TICKS}. */
        public static boolean due(long sinceTicks)
        {
            // The age is counted in level game time from when the meeting was stored, so a meeting
            // stored at tick 1000 is due from tick 1100.
            return sinceTicks >= WARNING_TICKS;
        }

        /** While a meeting waits, it shimmers every {@link #SHIMMER_TICKS}. */
        public static boolean shimmers(long sinceTicks)
        {
            // With 100 and 10 this holds at 0, 10, ..., 90 ticks waited, giving ten shimmers
            // before the meeting is due; a negative age never shimmers.
            return sinceTicks >= 0 && sinceTicks < WARNING_TICKS && sinceTicks % SHIMMER_TICKS == 0;
        }

        /** Queued blocks turned per tick. */
        public static final int PER_TICK = 100;
        public static final long AMBIENT_QI = 0L;
        /**
         * Read by both the Liquid block and RuinedType, so the block and the fluid type give the
         * same light.
         */
        public static final int LIGHT = 0;
        /**
         * Passed to canHydrate in RuinedType.
         */
        public static final boolean HYDRATES = false;
        public static final boolean BLESSES = false;
        public static final boolean STEEPS = false;
        public static final long FUEL_WORTH = 0;
        public static final boolean MAKES_ITS_OWN_SOURCE = false;
        /** Most meetings kept waiting per level. */
        public static final int MEETINGS_CAP = 200;
    }

    /**
     * The four deferred registers share one namespace and only take effect once register hands
     * them the mod event bus; the static block fills them before that.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "teldavo_realm_expansion");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "teldavo_realm_expansion");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Temperature of the ruined fluid types. */
    public static final int TEMPERATURE = 10;

    /** One ruined fluid family: type, fluids, block and bucket of one grade pair. */
    public static final class Set
    {
        /**
         * Fields are assigned only in the static block, one Set per pair, and are read through the
         * accessors.
         */
        private int pair;
        private RegistryObject<FluidType> type;
        private RegistryObject<ForgeFlowingFluid> source;
        private RegistryObject<ForgeFlowingFluid> flowing;
        private RegistryObject<LiquidBlock> block;
        private RegistryObject<Item> bucket;

        public int pair()
        {
            return this.pair;
        }

        public RegistryObject<ForgeFlowingFluid> source()
        {
            return this.source;
        }

        public RegistryObject<ForgeFlowingFluid> flowing()
        {
            return this.flowing;
        }

        public RegistryObject<LiquidBlock> block()
        {
            return this.block;
        }

        public RegistryObject<Item> bucket()
        {
            return this.bucket;
        }
    }

    /**
     * Filled in pair order by the static block, so each Set's list index equals its pair.
     */
    private static final List<Set> SETS = new ArrayList<>();
    /**
     * Lazy fluid-to-pair table built by pairOf. It stays null until every Set's source and flowing
     * fluid is present, and it is volatile so a built table is seen by any thread that reads it
     * afterwards.
     */
    private static volatile Map<Fluid, Integer> BY_FLUID;

    /** Meetings waiting to become due, per level, in the order they were seen. */
    private static final Map<String, Map<Touch, Meeting>> MEETINGS = new HashMap<>();
    /** Positions queued to turn into ruined water, per level. */
    private static final Map<String, java.util.ArrayDeque<Turn>> TURNING = new HashMap<>();
    /** Positions already queued, per level. */
    private static final Map<String, java.util.Set<Long>> DOOMED = new HashMap<>();
    /** Range in blocks within which players are told of a meeting or a ruin. */
    private static final int TELL_RANGE = 20;

    /**
     * Translation keys for the chat messages from meet and ruin: WARNING_KEY takes the two water
     * names, and RUINED_KEY takes the ruined block's name.
     */
    static final String WARNING_KEY = "message.teldavo_realm_expansion.ruined_water.warning";
    static final String RUINED_KEY = "message.teldavo_realm_expansion.ruined_water.ruined";

    static
    {
        // Each supplier captures the local Set and reads its fields only when the registry later
        // calls it, by which time every RegistryObject field of that Set has been assigned below.
        // The fluids, block and bucket thus reach each other through those handles.
        for (int pair = 0; pair < Rules.PAIRS; pair++)
        {
            // A copy of the loop variable, because lambdas can only capture effectively final
            // locals.
            final int which = pair;
            String name = Rules.registryName(pair);
            Set set = new Set();
            set.pair = pair;
            set.type = FLUID_TYPES.register(name, () -> new RuinedType(which));
            set.source = FLUIDS.register(name, () -> new Still(propertiesOf(set)));
            // Source and flowing fluid get different names but are built from the same Set, each
            // with a fresh Properties.
            set.flowing = FLUIDS.register(name + "_flowing", () -> new Running(propertiesOf(set)));
            set.block = BLOCKS.register(name, () -> new Liquid(set.source));
            set.bucket = ITEMS.register(name + "_bucket", () -> new Bucket(which, set.source));
            SETS.add(set);
        }
    }

    public static Set set(int pair)
    {
        // Out-of-range pairs, including Rules.NONE, give null instead of throwing.
        return pair >= 0 && pair < SETS.size() ? SETS.get(pair) : null;
    }

    private static ForgeFlowingFluid.Properties propertiesOf(Set set)
    {
        // Both fluids tick every 5 ticks and lose one level per block, and the properties tie the
        // pair's type, source, flowing fluid, block and bucket together.
        return new ForgeFlowingFluid.Properties(set.type, set.source, set.flowing)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .tickRate(5)
                .block(set.block)
                .bucket(set.bucket);
    }

    /**
     * @return the pair index of a fluid — source or flowing — or
     *         {@code null} if it is not a ruined fluid or the fluids are not registered yet
     */
    public static Integer pairOf(Fluid fluid)
    {
        if (fluid == null)
        {
            return null;
        } else
        {
            // Read once into a local so that the null check and the lookup see the same table.
            Map<Fluid, Integer> table = BY_FLUID;

            if (table == null)
            {
                // IdentityHashMap compares keys by reference, so fluids are matched as the very
                // instances the registry objects return.
                Map<Fluid, Integer> built = new IdentityHashMap<>(64);

                for (Set set : SETS)
                {
                    // If any fluid is not yet present, nothing is cached and null is returned, so
                    // a later call tries the whole build again; a fluid asked about this early
                    // counts as non-ruined.
                    if (!set.source.isPresent() || !set.flowing.isPresent())
                    {
                        return null;
                    }

                    built.put(set.source.get(), set.pair);
                    built.put(set.flowing.get(), set.pair);
                }

                // Publishes the finished table: both the source and flowing instance of pair p map
                // to p, for 42 entries in all.
                table = BY_FLUID = built;
            }

            return table.get(fluid);
        }
    }

    public static boolean is(BlockState state)
    {
        // True when the block's fluid is any ruined source or flowing fluid.
        return state != null && pairOf(state.m_60819_().m_76152_()) != null;
    }

    /** A water's grade and whether it is the diluted kind. */
    private record Kind(int grade, boolean diluted, Fluid fluid)
    {
        /**
         * Compares grade and dilution only and ignores the stored fluid, so any two fluids that
         * kindOf maps to the same grade and dilution count as the same kind.
         */
        boolean same(FluidState other)
        {
            Kind there = kindOf(other);
            return there != null && there.grade == this.grade && there.diluted == this.diluted;
        }
    }

    private static Kind kindOf(FluidState fluid)
    {
        // A null state, or one for which m_76178_ holds, has no kind.
        if (fluid == null || fluid.m_76178_())
        {
            return null;
        } else
        {
            // Undiluted spiritual water is tried first; DilutedWater.gradeOf is asked only when
            // SpiritualWater.tierOf finds no grade, and a fluid that neither recognises gives
            // null.
            WaterGrade graded = SpiritualWater.tierOf(fluid.m_76152_());

            if (graded != null)
            {
                return new Kind(graded.ordinal(), false, fluid.m_76152_());
            } else
            {
                WaterGrade diluted = DilutedWater.gradeOf(fluid.m_76152_());
                return diluted != null ? new Kind(diluted.ordinal(), true, fluid.m_76152_()) : null;
            }
        }
    }

    /** Order-free key for a touch between two blocks. */
    private record Touch(long first, long second)
    {
        /**
         * Positions are stored in their long form. Putting the smaller value first makes
         * Touch.of(a, b) equal Touch.of(b, a), so a clash noticed from either side becomes one
         * meeting.
         */
        static Touch of(BlockPos a, BlockPos b)
        {
            long ka = a.m_121878_();
            long kb = b.m_121878_();
            return ka <= kb ? new Touch(ka, kb) : new Touch(kb, ka);
        }
    }

    /**
     * Game time when the touch was first stored; onRuinTick subtracts it from the current time to
     * get the meeting's age.
     */
    private record Meeting(long since)
    {
    }

    /**
     * A queued block: its long position and the pair whose ruined fluid it becomes.
     */
    private record Turn(long pos, int pair)
    {
    }

    /**
     * Checks a water block against its neighbours and records a meeting
     * with each one it would ruin.
     */
    public static void noticed(Level level, BlockPos pos)
    {
        // Client levels are ignored, so meetings exist only on the server.
        if (level instanceof ServerLevel server)
        {
            BlockState state = server.m_8055_(pos);
            Kind here = kindOf(state.m_60819_());

            // Water for which ExposedWater.ownSea holds never starts a meeting, and a neighbour
            // for which it holds is skipped below.
            if (here != null && !ExposedWater.ownSea(server, pos, state))
            {
                java.util.Set<Long> doomed = DOOMED.get(key(server));

                // A block already queued to turn starts no new meeting.
                if (doomed != null && doomed.contains(pos.m_121878_()))
                {
                    return;
                }

                for (Direction side : Direction.values())
                {
                    BlockPos there = pos.m_121945_(side);

                    // Only neighbours that pass m_46749_ are read.
                    if (server.m_46749_(there))
                    {
                        BlockState theirs = server.m_8055_(there);
                        Kind that = kindOf(theirs.m_60819_());

                        // Each of the six faces can yield its own meeting, one per touching pair
                        // of blocks.
                        if (that != null && Rules.ruins(here.grade(), here.diluted(), that.grade(), that.diluted()))
                        {
                            if (!ExposedWater.ownSea(server, there, theirs))
                            {
                                meet(server, pos, there);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Records a meeting; the first one waiting in a level warns nearby players. */
    private static void meet(ServerLevel level, BlockPos a, BlockPos b)
    {
        // LinkedHashMap keeps insertion order, so the tick handler visits meetings oldest first.
        Map<Touch, Meeting> waiting = MEETINGS.computeIfAbsent(key(level), k -> new LinkedHashMap<>());
        Touch touch = Touch.of(a, b);

        // A touch that is already waiting keeps its first time, so being noticed again does not
        // restart the countdown; once 200 meetings wait in a level, new touches are dropped until
        // some clear.
        if (!waiting.containsKey(touch) && waiting.size() < Rules.MEETINGS_CAP)
        {
            // Only the meeting that finds the level's map empty plays the sound and warns players,
            // and meetings stored while others wait stay silent.
            boolean first = waiting.isEmpty();
            waiting.put(touch, new Meeting(level.m_46467_()));

            if (first)
            {
                level.m_5594_(null, a, SoundEvents.f_11738_, SoundSource.BLOCKS, 0.6f, 1.8f);
                // Both names come from nameOf applied to each block's current fluid.
                tellAround(level, a, Component.m_237110_(WARNING_KEY,
                        nameOf(kindOf(level.m_6425_(a))),
                        nameOf(kindOf(level.m_6425_(b)))).m_130940_(ChatFormatting.GOLD));
            }
        }
    }

    /**
     * Ages the waiting meetings, ruins the due ones and turns a share of
     * the queued blocks.
     */
    @SubscribeEvent
    public static void onRuinTick(TickEvent.LevelTickEvent event)
    {
        // Acts only in the END phase of each level tick and only on server levels.
        if (event.phase == TickEvent.Phase.END)
        {
            if (event.level instanceof ServerLevel level)
            {
                String key = key(level);
                Map<Touch, Meeting> waiting = MEETINGS.get(key);
                // Created even when nothing waits, so the turning loop below always has a set to
                // remove from.
                java.util.Set<Long> doomed = DOOMED.computeIfAbsent(key, k -> new java.util.HashSet<>());

                if (waiting != null && !waiting.isEmpty())
                {
                    long now = level.m_46467_();

                    // Iterates over a copy because entries are removed during the loop.
                    for (Map.Entry<Touch, Meeting> entry : new ArrayList<>(waiting.entrySet()))
                    {
                        // Drops a touch when either end is already queued, so a body is not ruined
                        // twice.
                        if (doomed.contains(entry.getKey().first()) || doomed.contains(entry.getKey().second()))
                        {
                            /* A queued turn already owns this touch. */
                            waiting.remove(entry.getKey());
                            continue;
                        }

                        BlockPos a = BlockPos.m_122022_(entry.getKey().first());
                        BlockPos b = BlockPos.m_122022_(entry.getKey().second());
                        // Age in ticks since the meeting was stored, which Rules.due and
                        // Rules.shimmers judge.
                        long since = now - entry.getValue().since();
                        Kind ka = kindOf(level.m_6425_(a));
                        Kind kb = kindOf(level.m_6425_(b));

                        // Kinds are read again on every tick because the blocks may have changed
                        // since the meeting was stored.
                        if (ka == null || kb == null || !Rules.ruins(ka.grade(), ka.diluted(), kb.grade(), kb.diluted()))
                        {
                            /* The waters changed or parted: the meeting is dropped. */
                            waiting.remove(entry.getKey());
                        } else if (Rules.due(since))
                        {
                            // Removed before ruin so the touch is handled only once; ruin then
                            // marks both bodies in DOOMED.
                            waiting.remove(entry.getKey());
                            ruin(level, a, ka, b, kb);
                        } else if (Rules.shimmers(since))
                        {
                            shimmer(level, a, b);
                        }
                    }
                }

                java.util.ArrayDeque<Turn> queue = TURNING.get(key);

                if (queue != null && !queue.isEmpty())
                {
                    // At most 100 queued blocks turn per level tick, so a queue of 250 blocks
                    // takes three ticks, with the leftovers taken in order on later ticks.
                    for (int i = 0; i < Rules.PER_TICK && !queue.isEmpty(); i++)
                    {
                        Turn turn = queue.poll();
                        // The position leaves DOOMED as soon as it is taken off the queue, whether
                        // or not it changes, so it can join a later meeting.
                        doomed.remove(turn.pos());
                        Set set = set(turn.pair());

                        // A pair with no Set, or whose block is not present, turns nothing.
                        if (set == null || !set.block().isPresent())
                        {
                            continue;
                        }

                        BlockPos pos = BlockPos.m_122022_(turn.pos());
                        FluidState body = level.m_6425_(pos);

                        if (kindOf(body) == null)
                        {
                            /* No longer graded water: leave it alone. */
                            continue;
                        }

                        /* Sources turn into ruined water, flowing water into air. */
                        level.m_7731_(pos, body.m_76170_()
                                ? set.block().get().m_49966_()
                                : Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRuinLevelUnload(LevelEvent.Unload event)
    {
        // Only server levels hold entries, so only their unload clears them, and all three maps
        // drop the level's entries together.
        if (event.getLevel() instanceof Level level && !level.f_46443_)
        {
            MEETINGS.remove(key(level));
            TURNING.remove(key(level));
            DOOMED.remove(key(level));
        }
    }

    /**
     * All per-level state is found under this one string taken from the level's key.
     */
    private static String key(Level level)
    {
        return level.m_46472_().m_135782_().toString();
    }

    /** Queues both touching bodies to turn into the ruined water of their grade pair. */
    private static void ruin(ServerLevel level, BlockPos a, Kind ka, BlockPos b, Kind kb)
    {
        // Uses the grades only and ignores dilution, so diluted grade 4 meeting undiluted grade 2
        // gives the same pair as undiluted grades 2 and 4.
        int pair = Rules.pair(ka.grade(), kb.grade());
        Set set = set(pair);

        // Equal or invalid grades give NONE, and set(NONE) gives null, so ruin then queues nothing
        // and stays silent.
        if (set == null)
        {
            return;
        }

        java.util.ArrayDeque<Turn> queue = TURNING.computeIfAbsent(key(level), k -> new java.util.ArrayDeque<>());
        java.util.Set<Long> doomed = DOOMED.computeIfAbsent(key(level), k -> new java.util.HashSet<>());

        // Both bodies turn into the same pair's fluid. Because DOOMED.add returns false for a
        // position already queued, overlapping or repeated bodies queue each block only once.
        for (BlockPos pos : body(level, a, ka))
        {
            if (doomed.add(pos.m_121878_()))
            {
                queue.add(new Turn(pos.m_121878_(), pair));
            }
        }

        for (BlockPos pos : body(level, b, kb))
        {
            if (doomed.add(pos.m_121878_()))
            {
                queue.add(new Turn(pos.m_121878_(), pair));
            }
        }

        // Sound, particles and message happen once, immediately, while the queued blocks turn over
        // the following ticks.
        level.m_5594_(null, a, SoundEvents.f_11824_, SoundSource.BLOCKS, 1.0f, 0.6f);
        // Particles are centred between the two touching blocks and raised 0.8 above their
        // averaged corner.
        level.m_8767_(ParticleTypes.f_123765_, (a.m_123341_() + b.m_123341_()) / 2.0 + 0.5,
                (a.m_123342_() + b.m_123342_()) / 2.0 + 0.8,
                (a.m_123343_() + b.m_123343_()) / 2.0 + 0.5, 30, 0.6, 0.3, 0.6, 0.02);
        tellAround(level, a, Component.m_237110_(RUINED_KEY, Component.m_237115_(set.block().get().m_7705_()))
                .m_130940_(ChatFormatting.DARK_RED));
    }

    /** Face-connected water of the same kind, outside its own sea, bounded by the pond budget. */
    private static List<BlockPos> body(ServerLevel level, BlockPos start, Kind kind)
    {
        // Breadth-first flood across the six faces, starting from start.
        List<BlockPos> out = new ArrayList<>();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        java.util.Set<Long> seen = new java.util.HashSet<>();
        queue.add(start);
        seen.add(start.m_121878_());
        // The budget comes from WaterNumbers.pondWalkBlocks but is at least 1, so the start block
        // can always be taken.
        int most = Math.max(1, WaterNumbers.pondWalkBlocks);

        // Stops once the budget is reached even if more matching water is still queued, so a large
        // body is only partly collected.
        while (!queue.isEmpty() && out.size() < most)
        {
            BlockPos here = queue.poll();
            BlockState state = level.m_8055_(here);

            // Blocks of another kind, or for which ownSea holds, are neither added nor expanded,
            // but they stay marked as seen, so each position is read at most once.
            if (kind.same(state.m_60819_()) && !ExposedWater.ownSea(level, here, state))
            {
                out.add(here);

                for (Direction side : Direction.values())
                {
                    BlockPos next = here.m_121945_(side);

                    // seen.add returns false for a position met before, which keeps the walk from
                    // looping back.
                    if (level.m_46749_(next) && seen.add(next.m_121878_()))
                    {
                        queue.add(next);
                    }
                }
            }
        }

        return out;
    }

    /** Particles and a sound between the two touching blocks while a meeting waits. */
    private static void shimmer(ServerLevel level, BlockPos a, BlockPos b)
    {
        // Centre between the two blocks: for a at x 4 and b at x 5 this gives 5.0, the face they
        // share.
        double x = (a.m_123341_() + b.m_123341_()) / 2.0 + 0.5;
        double y = (a.m_123342_() + b.m_123342_()) / 2.0 + 0.5;
        double z = (a.m_123343_() + b.m_123343_()) / 2.0 + 0.5;
        level.m_8767_(ParticleTypes.f_175830_, x, y, z, 10, 0.3, 0.3, 0.3, 0.05);
        level.m_8767_(ParticleTypes.f_175827_, x, y + 0.3, z, 4, 0.3, 0.2, 0.3, 0.01);
        level.m_5594_(null, a, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.4f, 0.5f);
    }

    private static void tellAround(ServerLevel level, BlockPos at, Component what)
    {
        // The m_20275_ result is compared with 20 * 20 = 400, so players within 20 blocks of the
        // block's centre are told.
        double reach = (double)TELL_RANGE * TELL_RANGE;

        for (ServerPlayer player : level.m_6907_())
        {
            if (player.m_20275_(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5) <= reach)
            {
                player.m_5661_(what, true);
            }
        }
    }

    /**
     * Gives an empty component for a null kind and the grade's name key for undiluted water. For
     * diluted water it gives the diluted block's name, falling back to the grade name when no
     * DilutedWater set or block is present.
     */
    private static Component nameOf(Kind kind)
    {
        if (kind == null)
        {
            return Component.m_237119_();
        } else
        {
            // kind.grade() came from a WaterGrade ordinal in kindOf, so indexing values() recovers
            // that grade.
            WaterGrade grade = WaterGrade.values()[kind.grade()];

            if (!kind.diluted())
            {
                return Component.m_237115_(grade.nameKey());
            } else
            {
                DilutedWater.Set set = DilutedWater.set(grade);
                return set != null && set.block().isPresent()
                        ? Component.m_237115_(set.block().get().m_7705_())
                        : Component.m_237115_(grade.nameKey());
            }
        }
    }

    /** Source of a ruined fluid. */
    public static final class Still extends ForgeFlowingFluid.Source
    {
        Still(ForgeFlowingFluid.Properties properties)
        {
            super(properties);
        }

        /** Ruined water never makes new sources. */
        @Override
        public boolean canConvertToSource(FluidState state, Level level, BlockPos pos)
        {
            return false;
        }
    }

    /** Flowing form of a ruined fluid. */
    public static final class Running extends ForgeFlowingFluid.Flowing
    {
        Running(ForgeFlowingFluid.Properties properties)
        {
            super(properties);
        }

        /** See {@link Still#canConvertToSource}. */
        @Override
        public boolean canConvertToSource(FluidState state, Level level, BlockPos pos)
        {
            return false;
        }
    }

    /** Block of a ruined fluid. */
    public static final class Liquid extends LiquidBlock
    {
        /**
         * The block holds the fluid as a supplier over the registry handle, so the fluid is
         * fetched only when needed.
         */
        Liquid(RegistryObject<ForgeFlowingFluid> fluid)
        {
            // Light comes from Rules.LIGHT, and the push reaction is DESTROY.
            super(fluid::get, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283861_)
                    .m_280170_()
                    .m_60910_()
                    .m_60978_(100.0F)
                    .m_278166_(PushReaction.DESTROY)
                    .m_222994_()
                    .m_60953_(state -> RuinedWater.Rules.LIGHT)
                    .m_278788_());
        }
    }

    /** Bucket of a ruined fluid. */
    public static final class Bucket extends BucketItem
    {
        /**
         * Pair index this bucket was registered for, equal to its Set's pair.
         */
        private final int pair;

        Bucket(int pair, RegistryObject<ForgeFlowingFluid> fluid)
        {
            super(fluid::get, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1));
            this.pair = pair;
        }

        public int pair()
        {
            return this.pair;
        }

        static final String TIP_KEY = "item.teldavo_realm_expansion.ruined_spiritual_water_bucket.tip";
        static final String COOLANT_KEY = "item.teldavo_realm_expansion.ruined_spiritual_water_bucket.coolant";

        /**
         * Adds two lines after the superclass tooltip: a grey tip, and an aqua coolant line that
         * passes COOLANT_STRENGTH (1000) into its translation.
         */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
        {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(TIP_KEY)
                    .m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237110_(COOLANT_KEY, COOLANT_STRENGTH)
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /** Fluid type of one ruined pair. */
    public static final class RuinedType extends FluidType
    {
        private final int pair;

        RuinedType(int pair)
        {
            // The description id reuses Rules.registryName, so pair 7's type is
            // "fluid.teldavo_realm_expansion.ruined_low_high_spiritual_water". Source conversion
            // is turned off here as well as in Still and Running.
            super(FluidType.Properties.create()
                    .descriptionId("fluid.teldavo_realm_expansion." + Rules.registryName(pair))
                    .fallDistanceModifier(0.0F)
                    .canExtinguish(true)
                    .canConvertToSource(false)
                    .supportsBoating(true)
                    .canSwim(true)
                    .canDrown(true)
                    .canHydrate(Rules.HYDRATES)
                    .lightLevel(RuinedWater.Rules.LIGHT)
                    .temperature(TEMPERATURE)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_));
            this.pair = pair;
        }

        public int pair()
        {
            return this.pair;
        }

        @Override
        public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer)
        {
            // Every ruined type takes its client look from RuinedWaterClient.extensions().
            consumer.accept(RuinedWaterClient.extensions());
        }
    }

    private static void fillRuinedTab(BuildCreativeModeTabContentsEvent event)
    {
        // Every creative tab other than the spiritual water tab is left untouched.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey()))
        {
            return;
        }

        // Adds the 21 buckets to the spiritual water tab in pair order.
        for (Set set : SETS)
        {
            event.accept(set.bucket);
        }
    }

    /**
     * Must run once with the mod bus: the four registers attach to it and the tab listener joins
     * it. The class itself goes on the Forge bus so that the static onRuinTick and
     * onRuinLevelUnload handlers receive game events.
     */
    public static void register(IEventBus modBus)
    {
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(RuinedWater::fillRuinedTab);
        MinecraftForge.EVENT_BUS.register(RuinedWater.class);
    }
}
