/*
 * Registers the essence items and grows essence crystals on spirit obsidian from two entry points:
 * a random tick on the stone (tick) and a feeding by hand or dispenser (quicken). Both follow one
 * path. brimSource finds the best-grade source beside the stone, faces reads what each of the six
 * neighbours holds, and Rules picks a face and the next stage. Then resting walks the joined pond
 * of that grade through the ledger, and place writes the crystal. Rules keeps every decision as
 * plain arithmetic on int arrays, so it needs no world. register must be given the mod bus to hook
 * up the items, creative tab entries and dispenser behaviour.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.OptionalDispenseItemBehavior;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Essence items and the growth of {@link SpiritualEssenceCluster} crystals on spirit obsidian
 * beside a pond of spiritual water source blocks.
 *
 * A cluster grows on a face of the obsidian and climbs through four stages. Essence bone meal,
 * used by hand or from a dispenser, steps a cluster up a stage or starts a crystal on the
 * obsidian, as long as the pond is resting (see {@link #resting}).
 */
public final class SpiritualEssence {

    private SpiritualEssence() {}

    /**
     * Every item below goes through this register; none of them exist until register(modBus)
     * attaches it to the bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * These names serve both as registry ids and as the name handed to each Told item; the bone
     * meal tooltip key is built from BONE_MEAL_NAME.
     */
    public static final String POWDER_NAME = "essence_powder";
    public static final String PASTE_NAME = "essence_paste";
    public static final String JADE_NAME = "essence_jade";
    public static final String AWAKENED_NAME = "awakened_essence_jade";
    public static final String CORE_NAME = "essence_core";

    /**
     * Every essence item except the bone meal is a Told item that differs only in name and rarity.
     */
    public static final RegistryObject<Item> ESSENCE_POWDER = ITEMS.register(POWDER_NAME,
            () -> new SpiritObsidian.Told(new Item.Properties().m_41497_(Rarity.UNCOMMON), POWDER_NAME));

    public static final RegistryObject<Item> ESSENCE_PASTE = ITEMS.register(PASTE_NAME,
            () -> new SpiritObsidian.Told(new Item.Properties().m_41497_(Rarity.UNCOMMON), PASTE_NAME));

    public static final RegistryObject<Item> ESSENCE_JADE = ITEMS.register(JADE_NAME,
            () -> new SpiritObsidian.Told(new Item.Properties().m_41497_(Rarity.RARE), JADE_NAME));

    /** Essence jade steeped in water that awakens it (see {@link #steepInto}). */
    public static final RegistryObject<Item> AWAKENED_JADE = ITEMS.register(AWAKENED_NAME,
            () -> new SpiritObsidian.Told(new Item.Properties().m_41497_(Rarity.RARE), AWAKENED_NAME));
    public static final RegistryObject<Item> ESSENCE_CORE = ITEMS.register(CORE_NAME,
            () -> new SpiritObsidian.Told(new Item.Properties().m_41497_(Rarity.EPIC), CORE_NAME));

    public static final String MIX_NAME = "essence_meal_mix";
    public static final String BONE_MEAL_NAME = "essence_bone_meal";

    /** Level-event id for the bone-meal particles. */
    private static final int BONE_MEAL_EVENT = 1505;

    /**
     * The mix does nothing on its own here; steepInto turns it into essence bone meal in water
     * that awakens.
     */
    public static final RegistryObject<Item> MEAL_MIX = ITEMS.register(MIX_NAME,
            () -> new SpiritObsidian.Told(new Item.Properties().m_41497_(Rarity.UNCOMMON), MIX_NAME));

    /** Bone meal that grows essence clusters, steeped from the meal mix. */
    public static final RegistryObject<Item> ESSENCE_BONE_MEAL = ITEMS.register(BONE_MEAL_NAME, EssenceMeal::new);

    /**
     * Use-on handler. It asks mayQuicken first, so a side that cannot run quicken can still answer
     * SUCCESS for a target that will take a feeding.
     */
    static final class EssenceMeal extends Item {

        EssenceMeal() {
            super(new Properties().m_41497_(Rarity.RARE));
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            BlockPos pos = context.m_8083_();
            // mayQuicken skips the pond's rest check, so this can pass while quicken below still
            // returns null.
            if (!SpiritualEssence.mayQuicken(level, pos)) {
                return InteractionResult.PASS;
            }
            // Past this check the level is cast to ServerLevel. This branch reports SUCCESS
            // without changing the world.
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }
            BlockPos grown = SpiritualEssence.quicken((ServerLevel) level, pos, level.m_213780_());
            if (grown == null) {
                return InteractionResult.PASS;   // pond not resting, or nothing left to grow
            }
            Player player = context.m_43723_();
            // The stack shrinks by one unless a player is present with that ability flag set; a
            // use with no player always consumes.
            if (player == null || !player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
            // The event fires at the grown position. When the stone was fed, that is the new
            // crystal's block, not the clicked stone.
            level.m_46796_(BONE_MEAL_EVENT, grown, 0);
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + BONE_MEAL_NAME)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Dispensing essence bone meal quickens the block in front of the dispenser; the dispense
     * succeeds, and one item is used, only when something grew.
     */
    static final class Dispensed extends OptionalDispenseItemBehavior {
        @Override
        protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
            ServerLevel level = source.m_7727_();
            // The target is the block one step from the dispenser, in the direction its facing
            // property points.
            BlockPos target = source.m_7961_().m_121945_(source.m_6414_().m_61143_(DispenserBlock.f_52659_));
            // No mayQuicken check is made here; quicken itself returns null for any block it will
            // not grow.
            BlockPos grown = SpiritualEssence.quicken(level, target, level.m_213780_());
            this.m_123573_(grown != null);
            if (grown != null) {
                stack.m_41774_(1);
                level.m_46796_(BONE_MEAL_EVENT, grown, 0);
            }
            return stack;
        }
    }

    /**
     * The essence rules as pure decisions, world-free: light and shape per stage, the growth
     * odds, the pond's rest, and which face grows.
     */
    public static final class Rules {

        /**
         * GROWN is the highest stage index, so stages run 0..3. The cluster's STAGE property uses
         * the same range.
         */
        public static final int STAGES = 4;
        public static final int GROWN = STAGES - 1;

        private Rules() {}

        /** Light level per stage. */
        static final int[] LIGHT = {1, 2, 4, 5};

        /** {height in px, inset from the edges in px} per stage. */
        static final int[][] BOXES = {{3, 4}, {4, 3}, {5, 3}, {7, 3}};

        /** A roll comes up when it lands below this many out of the odds. */
        public static final int CHANCES = 10;

        /** Default odds per water grade, indexed by grade ordinal. */
        public static final int[] ODDS = {800, 640, 480, 320, 240, 160, 80};

        /** How long after the last feeding a pond waits before crystals grow. */
        public static final int REST_SECONDS = 600;

        public static final int TICKS_PER_SECOND = 20;

        /**
         * Side indexes match Direction.ordinal(). The marks are WET for a neighbour holding fluid,
         * AIR for empty, OWN for a cluster pointing away from this stone, and OTHER for anything
         * else.
         */
        public static final int SIDES = 6;            // Direction.values() order
        public static final int WET = 0;
        public static final int AIR = 1;
        public static final int OWN = 2;
        public static final int OTHER = 3;

        public static int light(int stage) {
            return stage >= 0 && stage < STAGES ? LIGHT[stage] : 0;
        }

        public static int height(int stage) {
            // The stage is clamped into 0..GROWN, so stage 9 reads stage 3's box and -2 reads
            // stage 0's.
            return BOXES[Math.max(0, Math.min(GROWN, stage))][0];
        }

        public static int inset(int stage) {
            return BOXES[Math.max(0, Math.min(GROWN, stage))][1];
        }

        /** The highest grade in the list, or -1 if there is none. */
        public static int best(int[] waterTiers) {
            // Because best starts at -1, a null, empty or all-negative array yields -1. brimSource
            // relies on this when it passes {bestGrade, ordinal}.
            int best = -1;
            if (waterTiers == null) {
                return best;
            }
            for (int t : waterTiers) {
                best = Math.max(best, t);
            }
            return best;
        }

        /** Whether any grade was found. */
        public static boolean brimming(int bestTier) {
            return bestTier >= 0;
        }

        public static int odds(int[] odds, int bestTier) {
            // Returns 0 when there is no table or no grade. A grade beyond the table reads the
            // last entry: grade 9 against seven entries reads index 6. Negative entries clamp to
            // 0.
            if (odds == null || odds.length == 0 || bestTier < 0) {
                return 0;
            }
            return Math.max(0, odds[Math.min(bestTier, odds.length - 1)]);
        }

        /** Whether a roll in {@code [0, pool)} lands below {@link #CHANCES}. */
        public static boolean comesUp(int pool, int roll) {
            // The min with pool means a small pool always comes up: pool 5 accepts every roll
            // 0..4. Pool 800 accepts roll 9 but not roll 10, and pool 0 never comes up.
            return pool > 0 && roll >= 0 && roll < Math.min(CHANCES, pool);
        }

        public static long restTicks(int seconds) {
            // The cast to long comes before the multiply, so a large second count can't overflow
            // int. Zero or negative seconds mean no rest at all.
            return seconds <= 0 ? 0L : seconds * (long) TICKS_PER_SECOND;
        }

        /** Whether the pond was fed within the rest period. */
        public static boolean fedRecently(long fedAt, long now, int seconds) {
            // A fedAt of -1 means never fed, so it is never recent. With fedAt 1000 and 600 s
            // (12000 ticks), now 12999 is still recent and now 13000 is not.
            return fedAt >= 0L && now - fedAt < restTicks(seconds);
        }

        /** Whether the pond holds no pieces and is past its rest period. */
        public static boolean resting(long pieces, long fedAt, long now, int seconds) {
            return pieces <= 0L && !fedRecently(fedAt, now, seconds);
        }

        public static int dryFaces(int[] marks) {
            // AIR, OWN and OTHER all count here, even a capped OWN face or an OTHER face that
            // stepTo will later refuse. marks must hold at least SIDES entries.
            int n = 0;
            for (int i = 0; i < SIDES; i++) {
                if (marks[i] != WET) {
                    n++;
                }
            }
            return n;
        }

        /** Which side to grow on: a uniform pick across every non-WET side. */
        public static int face(int[] marks, int pick) {
            int dry = dryFaces(marks);
            if (dry == 0) {
                return -1;
            }
            // floorMod accepts any pick, negatives included. rem counts down only on non-WET
            // sides, because the && skips the decrement on WET. Example: marks {WET, AIR, OTHER,
            // WET, OWN, WET} give dry 3. Pick 4 gives rem 1, which passes side 1 and returns side
            // 2; pick -1 gives rem 2 and returns side 4.
            int rem = Math.floorMod(pick, dry);
            for (int i = 0; i < SIDES; i++) {
                if (marks[i] != WET && rem-- == 0) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The stage a face may step to, or {@code -1} for "no." An air face opens at stage 0;
         * a face holding its own cluster climbs by one, but never past GROWN.
         */
        public static int stepTo(int mark, int stage) {
            // WET and OTHER always give -1, as does OWN at GROWN or with a negative stage. OWN at
            // stage 2 gives 3; OWN at stage 3 gives -1.
            if (mark == AIR) {
                return 0;
            }
            if (mark == OWN && stage >= 0 && stage < GROWN) {
                return stage + 1;
            }
            return -1;
        }

        /** Whether the last stage has been reached. */
        public static boolean capped(int stage) {
            return stage >= GROWN;
        }

        /** Whether this water grade awakens steeped items. */
        public static boolean awakens(WaterGrade grade) {
            // Only the IMMORTAL grade awakens; a null grade does not.
            return grade == WaterGrade.IMMORTAL;
        }

        /** How many faces have a step left to take. */
        public static int growableFaces(int[] marks, int[] stages) {
            // Unlike dryFaces, this leaves out OTHER faces and capped clusters, so a pick made
            // over this count always lands on a face that can grow.
            int n = 0;
            for (int i = 0; i < SIDES; i++) {
                if (stepTo(marks[i], stages[i]) >= 0) {
                    n++;
                }
            }
            return n;
        }

        /** Which face the meal grows: a uniform pick across the growable faces. */
        public static int mealFace(int[] marks, int[] stages, int pick) {
            int open = growableFaces(marks, stages);
            if (open == 0) {
                return -1;
            }
            // Same countdown as face(), but only over faces where stepTo succeeds.
            int rem = Math.floorMod(pick, open);
            for (int i = 0; i < SIDES; i++) {
                if (stepTo(marks[i], stages[i]) >= 0 && rem-- == 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** The live pond as source blocks of one water grade. */
    private static final class Pond implements PondCatalyst.Rules.Pond {

        private final ServerLevel level;
        private final WaterGrade grade;

        Pond(ServerLevel level, WaterGrade grade) {
            this.level = level;
            this.grade = grade;
        }

        @Override
        public boolean isSource(PondCatalyst.Rules.Cell cell) {
            BlockState state = level.m_8055_(at(cell));
            return state.m_60819_().m_76170_()
                    && SpiritualWater.tierOf(state) == grade;
        }

        // Only the sources matter for this walk.
        @Override
        public boolean isLining(PondCatalyst.Rules.Cell cell) {
            return false;
        }

        @Override
        public boolean canTurnToStone(PondCatalyst.Rules.Cell cell) {
            return false;
        }

        @Override
        public boolean touchesHardened(PondCatalyst.Rules.Cell cell) {
            return false;
        }
    }

    /**
     * at and cell convert between the walk's cells and block positions, keeping all three
     * coordinates as they are.
     */
    static BlockPos at(PondCatalyst.Rules.Cell cell) {
        return new BlockPos(cell.x(), cell.y(), cell.z());
    }

    static PondCatalyst.Rules.Cell cell(BlockPos pos) {
        return new PondCatalyst.Rules.Cell(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * The horizontal neighbour of the stone that is a spiritual water source of the highest
     * grade, or null if there is none.
     */
    private static BlockPos brimSource(Level level, BlockPos stone) {
        // Only the four horizontal neighbours count, so sources above or below are ignored.
        // Non-source fluid and blocks with no grade are skipped. The strict greater-than keeps the
        // first neighbour found when two share the top grade.
        BlockPos best = null;
        int bestGrade = -1;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = stone.m_121945_(side);
            BlockState there = level.m_8055_(next);
            if (!there.m_60819_().m_76170_()) {
                continue;
            }
            WaterGrade grade = SpiritualWater.tierOf(there);
            if (grade == null) {
                continue;
            }
            int place = Rules.best(new int[]{bestGrade, grade.ordinal()});
            if (place > bestGrade) {
                bestGrade = place;
                best = next;
            }
        }
        return best;
    }

    /** What each face holds: the marks, and the stages already standing in them. */
    private static int[][] faces(Level level, BlockPos stone) {
        // Both arrays are indexed by Direction.ordinal(). Any non-empty fluid state is tested
        // first, so a cluster holding fluid reads as WET, not OWN. A cluster is OWN only when its
        // FACING equals the side, meaning it points away from this stone. stages stays -1 for
        // every mark but OWN.
        int[] marks = new int[Rules.SIDES];
        int[] stages = new int[Rules.SIDES];
        for (Direction side : Direction.values()) {
            BlockState there = level.m_8055_(stone.m_121945_(side));
            int i = side.ordinal();
            stages[i] = -1;
            if (!there.m_60819_().m_76178_()) {
                marks[i] = Rules.WET;
            } else if (there.m_60795_()) {
                marks[i] = Rules.AIR;
            } else if (there.m_60713_(SpiritObsidian.ESSENCE_CLUSTER.get())
                    && there.m_61143_(SpiritualEssenceCluster.FACING) == side) {
                marks[i] = Rules.OWN;
                stages[i] = there.m_61143_(SpiritualEssenceCluster.STAGE);
            } else {
                marks[i] = Rules.OTHER;
            }
        }
        return new int[][]{marks, stages};
    }

    /** Whether the pond joined to this source holds no ledger pieces and is past its rest period. */
    static boolean resting(ServerLevel level, BlockPos source, WaterGrade grade) {
        // Pieces are summed and the latest feeding time is kept across every walked cell, keyed by
        // each position's long form. fedAt starts at -1, so if no cell reports a later time, Rules
        // treats the pond as never fed. The rest length comes from WaterNumbers, not
        // Rules.REST_SECONDS.
        PondCatalyst.Rules.Walk walk = PondCatalyst.Rules.walk(new Pond(level, grade), cell(source));
        PondLedger ledger = PondLedger.of(level);
        long pieces = 0L;
        long fedAt = -1L;
        for (PondCatalyst.Rules.Cell at : walk.walked()) {
            long key = at(at).m_121878_();
            pieces += ledger.pieces(key);
            fedAt = Math.max(fedAt, ledger.fedAt(key));
        }
        return Rules.resting(pieces, fedAt, level.m_46467_(), WaterNumbers.essenceRestSeconds);
    }

    /** Places a crystal of the given stage on one face of the stone. */
    private static void place(ServerLevel level, BlockPos stone, Direction side, int stage) {
        // FACING is set to the side, so the crystal points away from this stone. That is exactly
        // the shape faces() later reads as OWN.
        BlockState crystal = SpiritObsidian.ESSENCE_CLUSTER.get().m_49966_()
                .m_61124_(SpiritualEssenceCluster.FACING, side)
                .m_61124_(SpiritualEssenceCluster.STAGE, stage);
        level.m_46597_(stone.m_121945_(side), crystal);
    }

    /** One random tick of a spirit obsidian block: may grow a crystal on one of its faces. */
    static void tick(ServerLevel level, BlockPos stone, RandomSource random) {
        BlockPos source = brimSource(level, stone);
        if (source == null) {
            return;
        }
        // The grade is never null here, because brimSource skipped neighbours with no grade.
        WaterGrade grade = SpiritualWater.tierOf(level.m_8055_(source));

        // Odds come from WaterNumbers.essenceOdds, not Rules.ODDS.
        int odds = Rules.odds(WaterNumbers.essenceOdds, grade.ordinal());
        // When odds is 0 no random draw is made, since a zero bound can't be drawn; comesUp
        // rejects a pool of 0 anyway. With odds 80, a tick comes up 10 times in 80.
        if (!Rules.comesUp(odds, odds > 0 ? random.m_188503_(odds) : 1)) {
            return;
        }
        int[][] faces = faces(level, stone);
        int dry = Rules.dryFaces(faces[0]);
        // The pick covers every dry face, including OTHER and capped ones, so a roll can land on a
        // face stepTo rejects and the tick ends there.
        int side = Rules.face(faces[0], dry > 0 ? random.m_188503_(dry) : 0);
        if (side < 0) {
            return;   // a block fully surrounded by water has no face left to grow
        }
        int stage = Rules.stepTo(faces[0][side], faces[1][side]);
        if (stage < 0) {
            return;   // the chosen face can't take a crystal
        }
        // The pond walk is the costliest step, so it runs last, only after the roll passed and a
        // face can really grow.
        if (!resting(level, source, grade)) {
            return;
        }
        place(level, stone, Direction.values()[side], stage);
    }

    /** Whether {@code target} will take a quickening, without performing one. */
    static boolean mayQuicken(Level level, BlockPos target) {
        // Repeats quicken's checks except the pond's rest and the random pick, so it works on a
        // plain Level without changing anything.
        BlockState state = level.m_8055_(target);
        if (state.m_60713_(SpiritObsidian.ESSENCE_CLUSTER.get())) {
            return Rules.stepTo(Rules.OWN, state.m_61143_(SpiritualEssenceCluster.STAGE)) >= 0;
        }
        if (state.m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get()) && brimSource(level, target) != null) {
            int[][] faces = faces(level, target);
            return Rules.growableFaces(faces[0], faces[1]) > 0;
        }
        return false;
    }

    /**
     * Feeds {@code target} once: a cluster climbs a stage, spirit obsidian beside a resting pond
     * grows one of its faces. Returns the grown position, or null when nothing happened.
     */
    static BlockPos quicken(ServerLevel level, BlockPos target, RandomSource random) {
        BlockState state = level.m_8055_(target);
        // A cluster climbs wherever it stands; the rest check applies only to new growth on the
        // stone.
        if (state.m_60713_(SpiritObsidian.ESSENCE_CLUSTER.get())) {
            int stage = state.m_61143_(SpiritualEssenceCluster.STAGE);
            int next = Rules.stepTo(Rules.OWN, stage);
            if (next < 0) {
                return null;
            }
            level.m_46597_(target, state.m_61124_(SpiritualEssenceCluster.STAGE, next));
            return target;
        }
        if (!state.m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) {
            return null;
        }
        BlockPos source = brimSource(level, target);
        if (source == null) {
            return null;
        }
        int[][] faces = faces(level, target);
        // Uses growableFaces, not dryFaces, so unlike tick the pick never lands on a face that
        // can't grow.
        int open = Rules.growableFaces(faces[0], faces[1]);
        int side = Rules.mealFace(faces[0], faces[1], open > 0 ? random.m_188503_(open) : 0);
        if (side < 0) {
            return null;   // no face left to grow
        }
        // The random draw above is used up even when the pond turns out not to be resting.
        if (!resting(level, source, SpiritualWater.tierOf(level.m_8055_(source)))) {
            return null;
        }
        place(level, target, Direction.values()[side], Rules.stepTo(faces[0][side], faces[1][side]));
        // Returns the neighbour where the crystal now stands, which both callers use for the
        // particle event.
        return target.m_121945_(Direction.values()[side]);
    }

    /** What an item becomes when steeped in water of this grade, or null. */
    public static Item steepInto(Item input, WaterGrade grade) {
        // Anything but IMMORTAL water, a null grade included, yields null; only the jade and the
        // mix have results.
        if (input == null || !Rules.awakens(grade)) {
            return null;
        }
        if (input == ESSENCE_JADE.get()) {
            return AWAKENED_JADE.get();
        }
        if (input == MEAL_MIX.get()) {
            return ESSENCE_BONE_MEAL.get();
        }
        return null;
    }

    /** Whether {@link #steepInto} can turn this item into something. */
    public static boolean watchable(Item input) {
        // Checks the item alone, not the water, so it is true for jade and mix even where
        // steepInto returns null for the grade.
        return input != null && (input == ESSENCE_JADE.get() || input == MEAL_MIX.get());
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        // Entries are chained, each inserted after the one before, starting behind the essence
        // crystal, so the seven appear in list order right after it.
        ItemStack after = new ItemStack(SpiritObsidian.ESSENCE_CRYSTAL.get());
        for (RegistryObject<Item> item : java.util.List.of(
                ESSENCE_POWDER, ESSENCE_PASTE, ESSENCE_JADE, AWAKENED_JADE, ESSENCE_CORE, MEAL_MIX, ESSENCE_BONE_MEAL)) {
            ItemStack stack = new ItemStack(item.get());
            event.getEntries().putAfter(after, stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            after = stack;
        }
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // The tab filler listens at LOW priority, so it runs after normal-priority listeners of
        // the same event.
        modBus.addListener(EventPriority.LOW, SpiritualEssence::fillCreativeTab);
        modBus.addListener(SpiritualEssence::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the dispenser registration out of the parallel setup phase to the
        // main thread.
        event.enqueueWork(() -> DispenserBlock.m_52672_(ESSENCE_BONE_MEAL.get(), new Dispensed()));
    }
}
