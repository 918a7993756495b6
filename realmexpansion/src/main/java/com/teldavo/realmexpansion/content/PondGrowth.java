/*
 * Plans how a still spiritual water pond grows, then applies that plan to a live world. Rules.plan
 * sees the ground only through a Ground. It floodfills the connected pond, then alternates ring
 * steps (outward) and layer steps (downward) to choose new water cells and the lining cells around
 * them. planned and grow each build a LevelGround for the source's own grade; grow writes the
 * lining first and the water after, then plays effects, records the feeding time and tells a
 * nearby player. The ten dark matter blocks registered here carry a matter level, and that level
 * turns into ring and layer counts.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.content.PondCatalyst.Rules.Cell;
import com.teldavo.realmexpansion.network.PondShapeSync;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Pond growth: plans and applies spreading a still spiritual water pond
 * outward in rings and downward in layers, lining the new water with spirit
 * obsidian. Also registers the dark matter blocks whose level sets how far a
 * pond grows.
 */
public final class PondGrowth {

    /**
     * Holds only static members, so no instance is ever made.
     */
    private PondGrowth() {
    }

    // ------------------------------------------------------------------
    //  Pure rules.
    // ------------------------------------------------------------------

    /** Plain rules, working only through a {@link Ground}. */
    public static final class Rules {
        private Rules() {
        }

        /** Every matter level. */
        public static final int LEVELS = 10;
        /** Pieces per block: 9 of a kind -> 1 of the level above. */
        public static final int PER_BLOCK = 9;

        /** Roman numerals for levels 1 to 9; level 0 has none. */
        public static final String[] NUMERALS = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};

        /**
         * n rings outward from the source, for a pond of the given matter level
         * (level 0 -> 1, level 1 -> 2, ...).
         */
        public static int rings(int matterLevel) {
            // Any level outside 0 to 9 gives 0, so plan runs no ring steps for it; level 9 gives
            // 10 rings, while level 10 or -1 gives 0.
            return matterLevel >= 0 && matterLevel < LEVELS ? matterLevel + 1 : 0;
        }

        /** n layers downward, for a pond of the given matter level. */
        public static int layers(int matterLevel) {
            // Layers track rings exactly, so a level-3 pond gets 4 rings and 4 layers.
            return rings(matterLevel);
        }

        /** Has the count reached a positive maximum? */
        public static boolean fullStack(int stored, int max) {
            // A max of 0 or less never counts as full, so an unset limit can't report a full
            // stack.
            return max > 0 && stored >= max;
        }

        /** Matter pieces one block of the given level holds (9^(level+1)); 0 outside the ladder. */
        public static long pieces(int matterLevel) {
            if (matterLevel < 0 || matterLevel >= LEVELS) {
                return 0L;
            }
            // Starts at 9 for level 0 and multiplies by 9 once more per level: level 2 gives 9*9*9
            // = 729, and level 9 gives 9^10 = 3486784401, which is too big for an int but fits the
            // long return.
            long out = PER_BLOCK;
            for (int i = 0; i < matterLevel; i++) {
                out *= PER_BLOCK;
            }
            return out;
        }

        /** What a plan can see of the ground. Implemented over the world. */
        public interface Ground {
            /** A still water block of our grade (part of the pond). */
            boolean isSource(Cell c);

            /** Spirit obsidian lining the pond, which the pond may grow into. */
            boolean isLining(Cell c);

            /** Could this block be turned into spirit obsidian lining? */
            boolean canTurnToStone(Cell c);

            /** Is this block held in place, so it needs no new lining? */
            boolean holds(Cell c);

            /** Water of another grade, or diluted water that our grade would ruin. */
            boolean otherGrade(Cell c);

            /** Touching hardened spirit obsidian: never grows from here. */
            boolean still(Cell c);

            /** Shape the growth round the pond's middle instead of square. */
            default boolean round() {
                // Plain grounds stay square; plan switches to the Round filters only when an
                // implementation overrides this.
                return false;
            }

            /** Step used by the round ring and bed limits. */
            default int bedStep() {
                // Read only when round() is true, and then handed to Round as its reach step.
                return 1;
            }
        }

        /** Why no pond is planned, when none is. */
        public enum Refusal {
            /** Not a still source of our grade, or no lining to grow into. */
            NO_STONE,
            /** The source touches hardened spirit obsidian. */
            HELD,
            /** Lining was found, but none of it could be grown into. */
            FULL,
            /** Water of another grade borders the growth. */
            OTHER,
            /** The pond is larger than the walk limit. */
            SEA
        }

        /** Everything a grow would do, decided once. */
        public record Plan(List<Cell> water, List<Cell> stone, Refusal refusal,
                int size, int rings, int layers) {

            /**
             * Refusal form with zero rings and layers; size still reports the floodfilled pond
             * size, or 0 when refused before the floodfill.
             */
            Plan(List<Cell> water, List<Cell> stone, Refusal refusal, int size) {
                this(water, stone, refusal, size, 0, 0);
            }

            /** Will a grow happen? */
            public boolean grows() {
                // plan never returns a null refusal with empty water, because empty water always
                // sets FULL or NO_STONE, but this check covers both anyway.
                return refusal == null && !water.isEmpty();
            }
        }

        /** 8-neighbourhood, flat. */
        private static final int[][] AROUND = {{-1, 0}, {1, 0}, {0, -1}, {0, 1},
                {-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
        /** Side and bottom faces: where a new water block needs lining. */
        private static final int[][] LINED = {{-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1},
                {0, -1, 0}};
        /** All 6 face neighbours. */
        private static final int[][] FACES = {{-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1},
                {0, -1, 0}, {0, 1, 0}};
        /** Flat diagonal corners, lined as well. */
        private static final int[][] CORNERS = {{-1, 0, -1}, {-1, 0, 1}, {1, 0, -1}, {1, 0, 1}};

        /**
         * Offsets are x, y, z triples; AROUND holds only x, z pairs and is applied directly
         * instead of through here.
         */
        private static Cell at(Cell c, int[] o) {
            return new Cell(c.x() + o[0], c.y() + o[1], c.z() + o[2]);
        }

        /**
         * A cell may be grown into when it is already planned as stone, or is
         * spirit obsidian lining not yet planned as water.
         */
        private static boolean lining(Ground ground, Set<Cell> water, Set<Cell> stone, Cell n) {
            // Stone planned in an earlier step counts as lining before it exists in the world, so
            // later steps can grow into it.
            if (stone.contains(n)) {
                return true;
            }
            // Lining already planned as water is skipped so the same cell isn't picked twice.
            return !water.contains(n) && ground.isLining(n);
        }

        /** The pond: rings outward and layers downward, alternating step by step. */
        public static Plan plan(Ground ground, Cell start, int rings, int layers, int maxBlocks) {
            // The start must be a source of this grade; otherwise NO_STONE is returned with size
            // 0.
            if (!ground.isSource(start)) {
                return new Plan(List.of(), List.of(), Refusal.NO_STONE, 0);
            }
            // HELD is checked on the start alone; other pond cells touching hardened obsidian are
            // just skipped during the steps, not refused.
            if (ground.still(start)) {
                return new Plan(List.of(), List.of(), Refusal.HELD, 0);
            }
            // Floodfill the whole connected pond first.
            Set<Cell> pond = new LinkedHashSet<>();
            // Breadth-first search across all six faces, collecting only sources of this grade.
            ArrayDeque<Cell> queue = new ArrayDeque<>();
            queue.add(start);
            pond.add(start);
            while (!queue.isEmpty()) {
                Cell here = queue.poll();
                for (int[] off : FACES) {
                    Cell next = at(here, off);
                    if (!pond.contains(next) && ground.isSource(next)) {
                        // The limit is checked before adding, so a pond of exactly maxBlocks cells
                        // is accepted and SEA comes only when one more source is found; with
                        // maxBlocks 1, any second source refuses.
                        if (pond.size() >= maxBlocks) {
                            return new Plan(List.of(), List.of(), Refusal.SEA, pond.size());
                        }
                        pond.add(next);
                        queue.add(next);
                    }
                }
            }
            Set<Cell> water = new LinkedHashSet<>();
            Set<Cell> stone = new LinkedHashSet<>();
            // Records whether any step saw growable lining before the round filter and the lining
            // checks, which tells FULL apart from NO_STONE at the end.
            boolean anyStone = false;
            // These count only steps that kept at least one cell, so they may be fewer than asked.
            int ringsDug = 0;
            int layersDug = 0;
            // Round ponds filter the candidates by reach from the pond's middle.
            Round round = ground.round() ? Round.of(pond, ground.bedStep()) : null;
            // Steps interleave: each step does a ring and then a layer until both counts run out,
            // so rings 2 and layers 1 run ring, layer, ring.
            for (int step = 0; step < Math.max(rings, layers); step++) {
                for (int part = 0; part < 2; part++) {
                    boolean ring = part == 0;
                    // Once its own count is used up, that part is skipped while the other
                    // continues.
                    if (!(ring ? step < rings : step < layers)) {
                        continue;
                    }
                    // Each part works from the pond plus all water planned so far, so a layer step
                    // can dig below cells the ring before it just added.
                    Set<Cell> all = new LinkedHashSet<>(pond);
                    all.addAll(water);
                    Set<Cell> eat = new LinkedHashSet<>();
                    for (Cell c : all) {
                        if (ground.still(c)) {
                            continue; // touching hardened spirit obsidian — never grows
                        }
                        if (ring) {
                            // Lining round this cell on the same layer.
                            for (int[] off : AROUND) {
                                // Flat neighbours, diagonals included, at the cell's own height.
                                Cell n = new Cell(c.x() + off[0], c.y(), c.z() + off[1]);
                                if (!all.contains(n) && lining(ground, water, stone, n)) {
                                    eat.add(n);
                                }
                            }
                        } else {
                            // Lining directly below.
                            Cell n = new Cell(c.x(), c.y() - 1, c.z());
                            if (!all.contains(n) && lining(ground, water, stone, n)) {
                                eat.add(n);
                            }
                        }
                    }
                    // Set before filtering, so candidates later dropped by reach or lining checks
                    // still count as lining found.
                    anyStone |= !eat.isEmpty();
                    if (round != null) {
                        // The round filters act on the raw candidates, before any lining is
                        // checked.
                        eat = ring ? round.ring(all, eat) : round.bed(all, eat);
                    }
                    // Each candidate is kept only if its open sides and bottom can all be lined.
                    Map<Cell, List<Cell>> lined = new LinkedHashMap<>();
                    // Candidates that pass every lining check, in the order they were found; lined
                    // keeps the cells each one will need turned to stone.
                    List<Cell> kept = new ArrayList<>();
                    for (Cell e : eat) {
                        // Other-grade water next to any candidate refuses the whole plan.
                        for (int[] off : FACES) {
                            if (ground.otherGrade(at(e, off))) {
                                // A single bad neighbour ends planning at once and discards
                                // everything planned in earlier steps too.
                                return new Plan(List.of(), List.of(), Refusal.OTHER, pond.size());
                            }
                        }
                        List<Cell> mine = new ArrayList<>();
                        boolean ok = true;
                        // Checks the side and bottom faces only; the open top needs no lining.
                        for (int[] off : LINED) {
                            Cell n = at(e, off);
                            // A face needs no new lining when it is pond, another candidate,
                            // planned stone, or held ground that is not planned water; && binds
                            // tighter than ||, so held ground already planned as water still needs
                            // lining.
                            if (all.contains(n) || eat.contains(n) || stone.contains(n)
                                    || ground.holds(n) && !water.contains(n)) {
                                continue;
                            }
                            // A face that needs lining but can't be turned drops only this
                            // candidate, not the plan.
                            if (!ground.canTurnToStone(n)) {
                                ok = false;
                                break;
                            }
                            mine.add(n);
                        }
                        if (!ok) {
                            continue;
                        }
                        // Line the open flat corners too.
                        for (int[] off : CORNERS) {
                            Cell n = at(e, off);
                            // Corners are best effort: one that can't turn is skipped instead of
                            // dropping the candidate, and held corners are never lined even if
                            // they are planned water.
                            if (all.contains(n) || eat.contains(n) || stone.contains(n)
                                    || ground.holds(n) || !ground.canTurnToStone(n)) {
                                continue;
                            }
                            mine.add(n);
                        }
                        kept.add(e);
                        lined.put(e, mine);
                    }
                    if (round != null) {
                        // Keep only candidates connected to the pond.
                        kept = Round.joined(all, kept);
                    }
                    // A step adds to the reported rings or layers only if it kept something.
                    if (!kept.isEmpty()) {
                        if (ring) {
                            ringsDug++;
                        } else {
                            layersDug++;
                        }
                    }
                    // A kept cell leaves the stone set, since planned lining can be grown into and
                    // become water.
                    for (Cell e : kept) {
                        stone.remove(e);
                        water.add(e);
                    }
                    // Lining is added only after the whole step's water is placed, so no cell that
                    // became water in this step is also made stone.
                    for (Cell e : kept) {
                        for (Cell n : lined.get(e)) {
                            if (!water.contains(n)) {
                                stone.add(n);
                            }
                        }
                    }
                }
            }
            // FULL when lining was seen but every candidate was filtered out or failed its checks;
            // NO_STONE when no lining was found at all.
            if (water.isEmpty()) {
                return new Plan(List.of(), List.of(), anyStone ? Refusal.FULL : Refusal.NO_STONE,
                        pond.size());
            }
            // Copies keep the sets' insertion order: water in dig order and stone in the order it
            // was lined.
            return new Plan(new ArrayList<>(water), new ArrayList<>(stone), null, pond.size(),
                    ringsDug, layersDug);
        }

        /** Round-pond filters, measured from the pond's middle and surface height. */
        static final class Round {
            private final PondShape.Rules.Middle middle;
            private final int surface;
            private final int step;

            private Round(PondShape.Rules.Middle middle, int surface, int step) {
                this.middle = middle;
                this.surface = surface;
                this.step = step;
            }

            /** Measures the pond's middle and surface. */
            static Round of(Set<Cell> pond, int step) {
                // The middle and surface come from the floodfilled pond alone, so they stay fixed
                // through every step of one plan even as water is added.
                return new Round(PondShape.Rules.middleOf(pond),
                        PondShape.Rules.surface(pond), step);
            }

            /** Cells grouped by height, top layer first. */
            private static TreeMap<Integer, List<Cell>> layers(Set<Cell> all) {
                // Reverse order makes iteration run from the highest y down.
                TreeMap<Integer, List<Cell>> out = new TreeMap<>(Comparator.reverseOrder());
                for (Cell c : all) {
                    out.computeIfAbsent(c.y(), y -> new ArrayList<>()).add(c);
                }
                return out;
            }

            /** Keeps only the ring blocks inside each layer's own reach. */
            Set<Cell> ring(Set<Cell> all, Set<Cell> eat) {
                Set<Cell> out = new LinkedHashSet<>();
                // Layers below the surface may reach no farther than the layer
                // above them, less two steps.
                int cap = Integer.MAX_VALUE;
                // Walks layers from the top down, so each layer's reach can cap the layer under
                // it.
                for (Map.Entry<Integer, List<Cell>> layer : layers(all).entrySet()) {
                    int y = layer.getKey();
                    // The reach the layer's existing cells already occupy around the middle, per
                    // PondShape.Rules.holding.
                    int holding = PondShape.Rules.holding(middle, layer.getValue());
                    // Keep the candidates within the first tried reach that catches any.
                    int reached = holding;
                    // Reaches come from PondShape.Rules.tries and are capped only for layers below
                    // the surface; the first reach that catches any candidate at this height keeps
                    // every candidate within it.
                    for (int reach : PondShape.Rules.tries(middle, holding,
                            y < surface ? cap : Integer.MAX_VALUE)) {
                        boolean any = false;
                        for (Cell e : eat) {
                            if (e.y() == y && PondShape.Rules.within(middle, e.x(), e.z(), reach)) {
                                out.add(e);
                                any = true;
                            }
                        }
                        if (any) {
                            // reached never falls below the layer's own holding reach; if no try
                            // catches anything it stays at holding.
                            reached = Math.max(holding, reach);
                            break;
                        }
                    }
                    // Layers at or below the surface set the cap for the next one down: with
                    // reached 5 and step 1, the next layer may reach at most 3, and the cap never
                    // drops below 0.
                    if (y <= surface) {
                        cap = Math.max(0, reached - step * 2);
                    }
                }
                return out;
            }

            /** Keeps only the floor blocks within the bed reach of the layer above them. */
            Set<Cell> bed(Set<Cell> all, Set<Cell> eat) {
                Map<Integer, Integer> beds = new HashMap<>();
                for (Map.Entry<Integer, List<Cell>> layer : layers(all).entrySet()) {
                    // Each layer's bed reach is stored under the height just below it, so a floor
                    // candidate is judged by the layer above it.
                    beds.put(layer.getKey() - 1, PondShape.Rules.bed(middle,
                            PondShape.Rules.holding(middle, layer.getValue()), step));
                }
                Set<Cell> out = new LinkedHashSet<>();
                for (Cell e : eat) {
                    // A candidate with no layer directly above it has no entry and is dropped.
                    Integer reach = beds.get(e.y());
                    if (reach != null && PondShape.Rules.within(middle, e.x(), e.z(), reach)) {
                        out.add(e);
                    }
                }
                return out;
            }

            /** Keeps only the kept blocks connected face to face to the existing pond. */
            static List<Cell> joined(Set<Cell> all, List<Cell> kept) {
                Set<Cell> left = new LinkedHashSet<>(kept);
                Set<Cell> in = new HashSet<>();
                ArrayDeque<Cell> queue = new ArrayDeque<>();
                // Seeds are kept cells with a face on the pond. Each is queued once, and the break
                // stops at the first touching face.
                for (Cell e : kept) {
                    // Seeds: blocks touching the pond.
                    for (int[] off : FACES) {
                        if (all.contains(at(e, off))) {
                            if (in.add(e)) {
                                queue.add(e);
                            }
                            break;
                        }
                    }
                }
                // Spreads through kept cells face to face, so a cell joined to the pond only
                // through other kept cells still survives.
                while (!queue.isEmpty()) {
                    Cell here = queue.poll();
                    for (int[] off : FACES) {
                        Cell next = at(here, off);
                        if (left.contains(next) && in.add(next)) {
                            queue.add(next);
                        }
                    }
                }
                List<Cell> out = new ArrayList<>();
                // Output follows the order of kept, not the search order, so the water order stays
                // stable.
                for (Cell e : kept) {
                    if (in.contains(e)) {
                        out.add(e);
                    }
                }
                return out;
            }
        }
    }

    // ------------------------------------------------------------------
    //  Matter blocks — the level ladder made of solid matter.
    // ------------------------------------------------------------------

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    /**
     * Both registers share the mod id and are attached to the mod bus in register.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Level 0 keeps its plain id; higher levels read as a condensed ladder. */
    public static String registryName(int level) {
        // Level 0 gives dark_matter_block and level 3 gives condensed_dark_matter_block_3; names()
        // lists the same ids.
        return level == 0 ? "dark_matter_block" : "condensed_dark_matter_block_" + level;
    }

    /**
     * Filled by the static block below, so each list's index equals the matter level.
     */
    private static final List<RegistryObject<Block>> MATTER_BLOCKS = new ArrayList<>();
    private static final List<RegistryObject<Item>> MATTER_ITEMS = new ArrayList<>();

    static {
        // Registers one block and one item per level under the same name.
        for (int level = 0; level < Rules.LEVELS; level++) {
            String name = registryName(level);
            // A final copy of the loop value, since the item lambda can't capture the changing
            // level.
            final int which = level;
            RegistryObject<Block> block = BLOCKS.register(name,
                    () -> new Block(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283927_)
                            .m_60913_(10.0F, 1200.0F)
                            .m_60918_(SoundType.f_154654_)));
            MATTER_BLOCKS.add(block);
            // The item lambda reads block.get(), so it depends on the block entry being resolved
            // before the item is built.
            MATTER_ITEMS.add(ITEMS.register(name, () -> new MatterBlockItem(block.get(), which)));
        }
    }

    /** Matter block item; its tooltip shows the rings, layers and pieces of its level. */
    public static final class MatterBlockItem extends BlockItem {
        private final int level;
        static final String TIP_KEY = "block.teldavo_realm_expansion.dark_matter_block.tip";

        MatterBlockItem(Block block, int level) {
            // Rarity steps up with level: 0 is uncommon, 1 to 4 are rare, and 5 and above are
            // epic.
            super(block, new Item.Properties().m_41497_(
                    level >= 5 ? Rarity.EPIC : level >= 1 ? Rarity.RARE : Rarity.UNCOMMON));
            this.level = level;
        }

        public int level() {
            return level;
        }

        @Override
        public void m_7373_(ItemStack stack, Level world, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, world, lines, flag);
            // Rings, layers and pieces fill the translation's arguments; a level-1 item shows 2, 2
            // and 81.
            lines.add(Component.m_237110_(TIP_KEY, Rules.rings(level), Rules.layers(level),
                    Rules.pieces(level)).m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    /** The matter level of a block item, or -1 for anything else. */
    public static int levelOf(ItemStack stack) {
        // Empty stacks and other items give -1, which Rules.rings and Rules.layers turn into 0.
        return !stack.m_41619_() && stack.m_41720_() instanceof MatterBlockItem item
                ? item.level() : -1;
    }

    // ------------------------------------------------------------------
    //  The live ground (world glue — in-game only).
    // ------------------------------------------------------------------

    static final class LevelGround implements Rules.Ground {
        private final Level level;
        /**
         * The grade every query compares against, taken from the source block that started the
         * plan.
         */
        private final WaterGrade grade;

        LevelGround(Level level, WaterGrade grade) {
            this.level = level;
            this.grade = grade;
        }

        static BlockPos pos(Cell c) {
            return new BlockPos(c.x(), c.y(), c.z());
        }

        @Override
        public boolean isSource(Cell c) {
            BlockState state = level.m_8055_(pos(c));
            // Both the fluid check and the grade must pass; a block of another grade or with a
            // failing fluid check is not part of this pond.
            return state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) == grade;
        }

        @Override
        public boolean isLining(Cell c) {
            return level.m_8055_(pos(c)).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get());
        }

        @Override
        public boolean canTurnToStone(Cell c) {
            BlockPos at = pos(c);
            if (level.m_151570_(at)) {
                return false; // outside the build height
            }
            BlockState state = level.m_8055_(at);
            // Block entities, unbreakable blocks, spiritual water sources and
            // any spirit obsidian never turn to stone.
            return !state.m_155947_()
                    && !(state.m_60800_(level, at) < 0.0F)
                    && !(SpiritualWater.tierOf(state) != null && state.m_60819_().m_76170_())
                    && !state.m_204336_(SpiritObsidian.ANY_SHAPE)
                    && !state.m_204336_(HardenedSpiritObsidian.HOLDS);
        }

        @Override
        public boolean holds(Cell c) {
            return PondCatalyst.holdsAt(level, pos(c));
        }

        @Override
        public boolean otherGrade(Cell c) {
            BlockPos at = pos(c);
            if (level.m_151570_(at)) {
                return false;
            }
            BlockState state = level.m_8055_(at);
            WaterGrade there = SpiritualWater.tierOf(state);
            // Spiritual water of any other grade counts, whatever its fluid state.
            if (there != null) {
                return there != grade;
            }
            // Otherwise only diluted water counts, and only when RuinedWater.Rules.ruins reports
            // it against our grade, with the two flags fixed as shown.
            WaterGrade diluted = DilutedWater.gradeOf(state);
            return diluted != null && RuinedWater.Rules.ruins(
                    grade.ordinal(), false, diluted.ordinal(), true);
        }

        @Override
        public boolean still(Cell c) {
            return HardenedSpiritObsidian.touches(level, pos(c));
        }

        @Override
        public boolean round() {
            // Both shape settings come from PondShapeSync for this level, so the planned shape
            // follows whatever it reports at call time.
            return PondShapeSync.round(level.m_5776_());
        }

        @Override
        public int bedStep() {
            return PondShapeSync.bedStep(level.m_5776_());
        }
    }

    /** The plan a grow here would follow. {@code null}: the spot is not a still spiritual water source. */
    static Rules.Plan planned(ServerLevel level, BlockPos spot, int rings, int layers) {
        BlockState source = level.m_8055_(spot);
        WaterGrade grade = SpiritualWater.tierOf(source);
        // Same grade and source check as grow, so a preview matches what grow would do at that
        // moment.
        if (grade == null || !source.m_60819_().m_76170_()) {
            return null;
        }
        // The walk limit is at least 1 even when WaterNumbers.pondWalkBlocks is 0 or negative.
        return Rules.plan(new LevelGround(level, grade),
                new Cell(spot.m_123341_(), spot.m_123342_(), spot.m_123343_()),
                rings, layers, Math.max(1, WaterNumbers.pondWalkBlocks));
    }

    /** Apply a pond growth. Returns {@code true} when anything changed. */
    static boolean grow(ServerLevel level, BlockPos spot, ItemStack thrown, int rings, int layers) {
        // grow rechecks the spot and replans instead of reusing an earlier plan, since the world
        // may have changed since then.
        BlockState source = level.m_8055_(spot);
        WaterGrade grade = SpiritualWater.tierOf(source);
        if (grade == null || !source.m_60819_().m_76170_()) {
            return false;
        }
        Rules.Plan plan = Rules.plan(new LevelGround(level, grade),
                new Cell(spot.m_123341_(), spot.m_123342_(), spot.m_123343_()),
                rings, layers, Math.max(1, WaterNumbers.pondWalkBlocks));
        if (!plan.grows()) {
            // The message suffix comes from the enum name, so SEA becomes sea; a null refusal
            // falls back to full.
            String why = plan.refusal() == null ? "full"
                    : plan.refusal().name().toLowerCase(Locale.ROOT);
            tell(level, spot, Component.m_237110_(MESSAGE_KEY + why, thrown.m_41786_()));
            return false;
        }
        // Stone is placed before water, so each new water block already has its lining when it is
        // set.
        for (Cell c : plan.stone()) {
            BlockPos at = LevelGround.pos(c);
            if (level.m_8055_(at).m_60713_(SpiritObsidian.ESSENCE_CLUSTER.get())) {
                level.m_46961_(at, true); // break the cluster, dropping it as items
            }
            // Every planned stone cell becomes plain spirit obsidian, whatever stood there before.
            level.m_7731_(at, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), PLACE_FLAGS);
        }
        for (Cell c : plan.water()) {
            // Every new water cell copies the exact source state, grade included.
            level.m_7731_(LevelGround.pos(c), source, PLACE_FLAGS);
        }
        level.m_5594_(null, spot, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.0F, 0.6F);
        level.m_5594_(null, spot, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.8F, 0.6F);
        level.m_8767_(ParticleTypes.f_123789_, spot.m_123341_() + 0.5, spot.m_123342_() + 0.8,
                spot.m_123343_() + 0.5, 40, 1.0, 0.4, 1.0, 0.08);
        // Record when this pond was last fed.
        PondLedger.of(level).setFedAt(spot.m_121878_(), level.m_46467_());
        // Reports the water count plus the rings and layers that actually kept cells, which may be
        // fewer than asked.
        tell(level, spot, Component.m_237110_(MESSAGE_KEY + "grew", thrown.m_41786_(),
                plan.water().size(), plan.rings(), plan.layers()));
        return true;
    }

    private static final int PLACE_FLAGS = 3; // block update + client sync

    /**
     * Suffixes appended here are grew, full, and each refusal name in lower case.
     */
    static final String MESSAGE_KEY = "message.teldavo_realm_expansion.pond_growth.";

    private static void tell(ServerLevel level, BlockPos spot, Component what) {
        // Only the one player returned by this lookup around the block centre gets the message;
        // null means no one does.
        Player near = level.m_45924_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5,
                spot.m_123343_() + 0.5, 16.0, false);
        if (near != null) {
            near.m_5661_(what, true);
        }
    }

    // ------------------------------------------------------------------

    /** File our blocks under the spirit-water tab, level by level. */
    private static void fillMatterTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs are ignored; matter items are added in level order from MATTER_ITEMS.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (RegistryObject<Item> item : MATTER_ITEMS) {
            event.accept(item);
        }
    }

    public static void register(IEventBus modBus) {
        // Attaches both registers and the tab listener to the given mod bus.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(PondGrowth::fillMatterTab);
    }

    public static List<String> names() {
        List<String> out = new ArrayList<>();
        // Lists the same ids the static block registered, level 0 first.
        for (int level = 0; level < Rules.LEVELS; level++) {
            out.add(registryName(level));
        }
        return out;
    }
}
