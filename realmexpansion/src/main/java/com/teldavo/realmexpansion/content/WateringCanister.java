/*
 * Implements a watering canister that is filled from a graded water source block and poured onto
 * crops to leave a per-block mark in the level's saved data. The pure arithmetic lives in Rules,
 * the canister's pours and grade live on the stack's tag through pours, grade and write, and the
 * marks live in one Marks instance per server level. Growth events read a mark to roll a forced
 * growth. Breaking a fully grown marked crop queues a Replant in the shared static list, and that
 * level's end-of-tick handler plants it, paid for by a nearby dropped seed. register must be
 * called with the mod bus before any of this is active.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WateringCanister {
    private WateringCanister() {}

    /** The canister's tuning and rules, free of Minecraft types. */
    public static final class Rules {
        public static final int NONE = -1;          // grade code for "no water inside"

        /**
         * Every successful fill sets the count to exactly this, however many pours were left, and
         * pours clamps stored counts into 0..this value.
         */
        public static final int POURS_PER_FILL = 10;

        // ── Grade → effectiveness, per pour ──

        public static final int GROWTH_PERCENT = 10;

        /**
         * Upper bound for growthPercent, so a high grade times a high configured value never goes
         * past a certain chance.
         */
        public static final int MOST_PERCENT = 100;

        /**
         * harvests gives this times grade plus one, so grade 0 gives 10 harvests and grade 2 gives
         * 30.
         */
        public static final int HARVESTS_PER_GRADE = 10;

        // ── Transitions ──

        private Rules() {}

        /**
         * Single validity test used for every grade here, whether read from a stack tag, from
         * saved marks or from a pour.
         */
        public static boolean real(int g) {
            return DilutedWater.Rules.real(g);
        }

        /** 0..100 percent growth chance for one pour. */
        public static int growthPercent(int grade, int configured) {
            // An unreal grade or a nonpositive configured value yields 0, and grows then always
            // fails.
            if (!real(grade) || configured <= 0) return 0;
            // Multiplied as a long so a large configured value cannot overflow before the cap,
            // e.g. configured 10 at grade 2 gives 30, and configured 40 at grade 3 gives 160,
            // capped to 100.
            long p = (long) configured * (grade + 1);
            return (int) Math.min(MOST_PERCENT, p);
        }

        /** Does THIS growth slot water-roll? (drawn by the caller from the level RNG) */
        public static boolean grows(int growthPercent, int roll) {
            // The caller rolls 0..99, so with 30 percent the rolls 0..29 pass, 30 chances in 100.
            // A negative roll never passes.
            return growthPercent > 0 && roll >= 0 && roll < growthPercent;
        }

        public static int harvests(int grade) {
            return real(grade) ? HARVESTS_PER_GRADE * (grade + 1) : 0;
        }

        /**
         * A source block of water meets a canister's current contents → the canister's new contents,
         * or {@code null} if the two don't match (grades are never mixed).
         *
         * @param pours canister's current pours (0 = empty)
         * @param held  canister's current grade ({@link #NONE} if empty)
         * @param gem   the source's water grade ordinal
         */
        public static int[] fill(int pours, int held, int gem) {
            // Null is returned both for an unreal source grade and for a grade mismatch.
            if (!real(gem)) return null;
            // An empty canister takes any grade. With 3 pours of grade 1 left, a grade 1 source
            // refills to {10, 1} and a grade 2 source gives null.
            if (pours > 0 && held != gem) return null; // water left + different grade = mixing
            return new int[] {POURS_PER_FILL, gem};
        }

        /** A canister's contents → the contents after pouring once. */
        public static int[] pour(int pours, int held) {
            // Never goes below zero: {5, g} becomes {4, g}, {1, g} becomes {0, NONE}, and {0, g}
            // stays {0, NONE}.
            int next = Math.max(0, pours - 1);
            // The grade clears with the last drop — an empty can stores any water.
            return new int[] {next, next > 0 ? held : NONE};
        }

        /**
         * A crop receives a pour of grade {@code poured}. A better mark that still has harvests
         * left is kept; otherwise the pour sets a fresh mark.
         * @param oldGrade the current mark ({@link #NONE} if fresh)
         * @param oldLeft  harvests left on the current mark
         * @param poured   the grade being poured
         * @return new {grade, harvestsLeft}, or null to keep the old mark
         */
        public static int[] marked(int oldGrade, int oldLeft, int poured) {
            if (!real(poured)) return null; // no real water poured: the mark stays as it is
            // With old grade 3 and 5 harvests left, a grade 1 pour returns null. A grade 3 pour
            // returns {3, 40}, so re-pouring the same grade refills the harvests. Once the old
            // mark has 0 left, even a grade 0 pour replaces it with {0, 10}.
            if (real(oldGrade) && oldLeft > 0 && oldGrade > poured) return null; // the better mark guards itself
            return new int[] {poured, harvests(poured)};
        }

        /** Does a harvest of a mark with harvestsLeft remaining replant the seed? */
        public static boolean replants(int harvestsLeft) {
            // Checked against the mark's count before the harvest is subtracted.
            return harvestsLeft > 0;
        }

        /** Harvests remaining after one more harvest. */
        public static int after(int harvestsLeft) {
            // Never negative, so an exhausted count stays at 0.
            return Math.max(0, harvestsLeft - 1);
        }

        /** Does a mark survive this harvest? */
        public static boolean keeps(int harvestsLeft) {
            // Applied to the count after after(), so a mark with 1 left replants once and the new
            // seedling is left unmarked.
            return harvestsLeft > 0;
        }

        /**
         * The replant eats one dropped seed. Takes and returns a count — the caller rebuilds
         * the stack.
         */
        public static int seedsLeft(int dropped, boolean replants) {
            // A nonpositive count gives 0. A replant takes one seed, so 1 becomes 0 and 4 becomes
            // 3.
            if (dropped <= 0) return 0;
            return replants ? dropped - 1 : dropped;
        }
    }

    /**
     * Entries reach the game only once register hands this to the mod bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final String NAME = "watering_canister";
    /**
     * Registered under NAME and built by the Canister constructor.
     */
    public static final RegistryObject<Item> CANISTER = ITEMS.register(NAME, Canister::new);

    /** Pours left in the canister. */
    static final String POURS = "Pours";
    /** Water grade ordinal; only valid while pours > 0. */
    static final String GRADE = "Grade";

    /**
     * Base for the translation keys below. HOLDS is given the grade name, the pours and the
     * maximum. WATERED is given the growth percent and the harvests. FINER and MIXED are each
     * given a grade name.
     */
    static final String KEY = "teldavo_realm_expansion.watering_canister";
    static final String EMPTY_KEY = "item." + KEY + ".empty";
    static final String HOLDS_KEY = "item." + KEY + ".holds";
    static final String TIP_KEY = "item." + KEY + ".tip";
    static final String WATERED_KEY = "message." + KEY + ".watered";
    static final String FINER_KEY = "message." + KEY + ".finer";
    static final String DRY_KEY = "message." + KEY + ".dry";
    static final String MIXED_KEY = "message." + KEY + ".mixed";

    /**
     * A stack with no tag counts as empty, and a stored count outside 0..POURS_PER_FILL is clamped
     * into that range.
     */
    public static int pours(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : Math.max(0, Math.min(Rules.POURS_PER_FILL, tag.m_128451_(POURS)));
    }

    /** {@link Rules#NONE} when empty. */
    public static int grade(ItemStack stack) {
        // Grade is ignored whenever pours reads zero, so a leftover grade entry on an emptied
        // stack never counts.
        CompoundTag tag = stack.m_41783_();
        // 99: any numeric tag type
        if (tag == null || pours(stack) <= 0 || !tag.m_128425_(GRADE, 99)) {
            return Rules.NONE;
        }
        int g = tag.m_128451_(GRADE);
        // An out-of-range stored grade is reported as empty rather than passed on.
        return Rules.real(g) ? g : Rules.NONE;
    }

    /**
     * Empty or invalid contents delete both entries instead of storing a zero, keeping pours and
     * grade consistent.
     */
    static void write(ItemStack stack, int pours, int grade) {
        if (pours <= 0 || !Rules.real(grade)) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                tag.m_128473_(POURS);
                tag.m_128473_(GRADE);
                // The tag itself is dropped only when nothing else remains on it, so unrelated
                // data on the stack survives.
                if (tag.m_128456_()) stack.m_41751_(null);
            }
            return;
        }
        // Valid contents always write both entries together, so a grade is never stored without
        // its pours.
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(POURS, pours);
        tag.m_128405_(GRADE, grade);
    }

    /** The canister item: fill it from a graded water source, pour it on crops. */
    public static final class Canister extends Item {
        Canister() {
            super(new Item.Properties().m_41487_(1));
        }

        /**
         * Pouring onto a crop works from either the crop block or the block beneath it. An empty
         * canister only shows the dry message. On the server, a better existing mark refuses the
         * pour, and otherwise the new mark is stored, the can drains, and effects and a message
         * follow.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            BlockPos pos = context.m_8083_();
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof CropBlock)) {
                pos = pos.m_7494_(); // crops stand on farmland
                state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof CropBlock)) return InteractionResult.PASS;
            }
            ItemStack stack = context.m_43722_();
            Player player = context.m_43723_();
            int held = grade(stack);
            if (held == Rules.NONE) {
                if (player != null && !level.f_46443_) {
                    player.m_5661_(Component.m_237115_(DRY_KEY)
                            .m_130940_(ChatFormatting.GRAY), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            if (level instanceof ServerLevel server) {
                // Fetches the level's Marks, creating and loading them on first use.
                Marks marks = Marks.of(server);
                // get also discards a stale mark here (replaced crop type, invalid grade or no
                // harvests left), so null covers both unmarked and stale.
                Marks.Mark prior = marks.get(pos, state);
                int[] mark = Rules.marked(
                        prior == null ? Rules.NONE : prior.grade(),
                        prior == null ? 0 : prior.left(), held);
                // With held already real, marked returns null only when a better prior mark still
                // has harvests left, so prior is non-null here.
                if (mark == null) {
                    if (player != null) {
                        player.m_5661_(Component.m_237110_(FINER_KEY,
                                        Component.m_237115_(WaterGrade.values()[prior.grade()]
                                                .nameKey()))
                                .m_130940_(ChatFormatting.GRAY), true);
                    }
                    // The stack is not written on this path, so a refused pour spends no water.
                    return InteractionResult.CONSUME;
                }
                // The mark always takes the canister's grade, and put replaces any earlier mark at
                // this position.
                marks.put(pos, state, mark[0], mark[1]);
                // Creative players conserve the water — the tank only drains for survival farmers.
                if (player == null || !player.m_150110_().f_35937_) {
                    // Drained from the stack's current count. Pouring the last drop clears the
                    // grade through write.
                    int[] drained = Rules.pour(pours(stack), held);
                    write(stack, drained[0], drained[1]);
                }
                server.m_8767_(ParticleTypes.f_123769_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6,
                        pos.m_123343_() + 0.5, 20, 0.3, 0.2, 0.3, 0);
                server.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                        pos.m_123343_() + 0.5, 4, 0.3, 0.2, 0.3, 0);
                server.m_5594_(null, pos, SoundEvents.f_11778_,
                        SoundSource.PLAYERS, 0.5f, 1.4f);
                if (player != null) {
                    // For example, with configured 10 and a grade 1 pour, the message shows 20
                    // percent and 20 harvests.
                    player.m_5661_(Component.m_237110_(WATERED_KEY,
                                    Rules.growthPercent(mark[0], WaterNumbers.canisterGrowthPercent),
                                    mark[1])
                            .m_130940_(ChatFormatting.AQUA), true);
                }
                return InteractionResult.CONSUME;
            }
            // Client side: the server decides the outcome.
            return InteractionResult.SUCCESS;
        }

        /**
         * Filling from the world: ray-traces to a water source, requires a graded source block and
         * an allowed interaction, checks the fill rules, then on the server removes the source and
         * writes full contents.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // Source-only fluid handling lets the trace stop on a source block instead of passing
            // through the water.
            BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
            if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(stack);
            BlockPos pos = hit.m_82425_();
            BlockState state = level.m_8055_(pos);
            // Only a graded source block fills the canister.
            WaterGrade grade = DilutedWater.gradeOf(state);
            if (grade == null || !state.m_60819_().m_76170_()) return InteractionResultHolder.m_19098_(stack);
            if (!level.m_7966_(player, pos)) return InteractionResultHolder.m_19100_(stack);
            // null = the canister still holds a different grade.
            int[] filled = Rules.fill(pours(stack), grade(stack), grade.ordinal());
            if (filled == null) {
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237110_(MIXED_KEY,
                                    Component.m_237115_(WaterGrade.values()[grade(stack)].nameKey()))
                            .m_130940_(ChatFormatting.GRAY), true);
                }
                return InteractionResultHolder.m_19100_(stack);
            }
            // Only the server changes the world or the stack. The client just reports the result.
            if (!level.f_46443_) {
                // The source block is taken up. 11: notify neighbours and clients, redraw at once.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
                // Always writes the full pour count, so topping up a half-used can of the same
                // grade restores all ten pours.
                write(stack, filled[0], filled[1]);
                level.m_5594_(null, pos, SoundEvents.f_11781_, SoundSource.PLAYERS, 1f, 1f);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        /**
         * Adds the grade and pours remaining, or an empty line, followed by the usage tip.
         */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                                    TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            int g = grade(stack);
            if (g == Rules.NONE) {
                tooltip.add(Component.m_237115_(EMPTY_KEY).m_130940_(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.m_237110_(HOLDS_KEY,
                        Component.m_237115_(WaterGrade.values()[g].nameKey()),
                        pours(stack), Rules.POURS_PER_FILL).m_130940_(ChatFormatting.AQUA));
            }
            tooltip.add(Component.m_237115_(TIP_KEY).m_130940_(ChatFormatting.DARK_AQUA));
        }

        @Override
        public boolean m_142522_(ItemStack stack) {
            // The bar appears only while water remains and disappears once the last pour clears
            // the contents.
            return pours(stack) > 0;
        }

        /** The bar shows how much water's left. */
        @Override
        public int m_142158_(ItemStack stack) {
            // Scaled onto a 13-step bar: 10 pours give 13, 5 give 65/10 = 6.5, rounded to 7, and 1
            // gives 1.3, rounded to 1.
            return Math.round(13 * pours(stack) / (float) Rules.POURS_PER_FILL);
        }

        @Override
        public int m_142159_(ItemStack stack) {
            return 0x70C0D0; // spirit water in a can
        }
    }

    /**
     * Per-level watering memory: the crop type, grade and harvests left for each watered block.
     * Storing the type makes a replaced crop lose the old mark.
     */
    public static final class Marks extends SavedData {
        /**
         * Name the level's saved data is stored and looked up under.
         */
        static final String NAME = "teldavo_realm_expansion_watered_crops";
        /** Memory cap — past it one stored mark is dropped to make room. */
        static final int CAP = 100_000;

        /**
         * block is the crop's registry id text, grade is the water grade, and left is the harvests
         * remaining.
         */
        public record Mark(String block, int grade, int left) {}

        /**
         * Keyed by the packed long form of the block position, one mark per position.
         */
        private final Map<Long, Mark> marks = new HashMap<>();

        /**
         * Returns the same instance for repeated calls on one level, loading stored marks through
         * load or starting with an empty set.
         */
        public static Marks of(ServerLevel level) {
            return level.m_8895_()
                    .m_164861_(Marks::load, Marks::new, NAME);
        }

        /**
         * Lets get tell whether the block at a marked position is still the crop that was watered.
         */
        static String blockOf(BlockState state) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            return id == null ? "" : id.toString();
        }

        /** null when unmarked or the stored crop type no longer matches. */
        public Mark get(BlockPos pos, BlockState state) {
            // Reading can modify the data: a mismatched, invalid or exhausted entry is removed
            // here and the change is flagged.
            Mark mark = marks.get(pos.m_121878_());
            if (mark == null) return null;
            if (!mark.block().equals(blockOf(state)) || !Rules.real(mark.grade()) || mark.left() <= 0) {
                marks.remove(pos.m_121878_());
                m_77762_();
                return null;
            }
            return mark;
        }

        public void put(BlockPos pos, BlockState state, int grade, int left) {
            // Storing an invalid grade or no harvests deletes the position's mark instead.
            if (!Rules.real(grade) || left <= 0) {
                remove(pos);
                return;
            }
            // Only a new position can trigger eviction. The removed entry is whichever key the
            // map's iterator yields first, which follows hash order, not insertion age.
            if (marks.size() >= CAP && !marks.containsKey(pos.m_121878_())) {
                Iterator<Long> oldest = marks.keySet().iterator();
                if (oldest.hasNext()) {
                    oldest.next();
                    oldest.remove();
                }
            }
            marks.put(pos.m_121878_(), new Mark(blockOf(state), grade, left));
            m_77762_();
        }

        public void remove(BlockPos pos) {
            if (marks.remove(pos.m_121878_()) != null) m_77762_();
        }

        /**
         * Rebuilds the map from the list saved by the save override below. Entries with an invalid
         * grade or no harvests are dropped, and CAP is not applied while loading.
         */
        static Marks load(CompoundTag tag) {
            Marks out = new Marks();
            // 10: compound tags
            ListTag list = tag.m_128437_("marks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag m = list.m_128728_(i);
                int grade = m.m_128451_("grade");
                int left = m.m_128451_("left");
                if (Rules.real(grade) && left > 0) {
                    out.marks.put(m.m_128454_("pos"),
                            new Mark(m.m_128461_("block"), grade, left));
                }
            }
            return out;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (var entry : marks.entrySet()) {
                CompoundTag m = new CompoundTag();
                m.m_128356_("pos", entry.getKey());
                m.m_128359_("block", entry.getValue().block());
                m.m_128405_("grade", entry.getValue().grade());
                m.m_128405_("left", entry.getValue().left());
                list.add(m);
            }
            tag.m_128365_("marks", list);
            return tag;
        }
    }

    /** A queued replant: the position, the un-aged seedling, and what the mark keeps on. */
    private record Replant(ResourceKey<Level> world, BlockPos pos, BlockState crop,
                           Item seed, int grade, int left) {}

    /**
     * Shared across all levels. onWateredCropHarvest appends to it, and each level's end-of-tick
     * handler removes only the entries for that level.
     */
    private static final List<Replant> REPLANTS = new ArrayList<>();

    /** A watered crop may be forced to grow, by the chance its mark's grade gives. */
    @SubscribeEvent
    public static void onWateredCropGrow(BlockEvent.CropGrowEvent.Pre event) {
        // get may purge a mismatched mark as a side effect here as well.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getState().m_60734_() instanceof CropBlock)) return;
        Marks.Mark mark = Marks.of(level).get(event.getPos(), event.getState());
        if (mark == null) return;
        int percent = Rules.growthPercent(mark.grade(), WaterNumbers.canisterGrowthPercent);
        // A passing roll forces this growth step. A failing roll leaves the event result as it
        // was, so normal growth still applies.
        if (Rules.grows(percent, level.f_46441_.m_188503_(100))) {
            event.setResult(Event.Result.ALLOW);
        }
    }

    /**
     * Lowest priority makes this run after listeners registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onWateredCropHarvest(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockState state = event.getState();
        if (!(state.m_60734_() instanceof CropBlock crop)) return;
        BlockPos pos = event.getPos();
        Marks marks = Marks.of(level);
        Marks.Mark mark = marks.get(pos, state);
        if (mark == null) return;
        // Harvesting clears the mark; a fully grown crop with harvests left is queued for replanting.
        marks.remove(pos);
        // An unripe crop, or a mark with no harvests left, stops here with its mark already gone.
        if (!crop.m_52307_(state) || !Rules.replants(mark.left())) return;
        // An empty stack here means there is no seed item to look for, so nothing is queued.
        ItemStack seed = crop.m_7397_(level, pos, state);
        if (seed.m_41619_()) return;
        // Queues the age-0 state, the seed item that must be found later, and the grade with one
        // harvest subtracted, e.g. 10 left becomes 9.
        REPLANTS.add(new Replant(level.m_46472_(), pos.m_7949_(), crop.m_52289_(0),
                seed.m_41720_(), mark.grade(), Rules.after(mark.left())));
    }

    /** Queued replants land at the end of their level's tick, after the harvested block is gone. */
    @SubscribeEvent
    public static void onWateredCropReplant(TickEvent.LevelTickEvent event) {
        // Replanting waits for the end phase, after the broken block has been cleared this tick.
        if (event.phase != TickEvent.Phase.END || REPLANTS.isEmpty()) return;
        if (!(event.level instanceof ServerLevel level)) return;
        Iterator<Replant> it = REPLANTS.iterator();
        while (it.hasNext()) {
            Replant step = it.next();
            // Entries for other levels stay queued until those levels tick.
            if (!step.world().equals(level.m_46472_())) continue;
            // Removed before replant runs, so a replant that is skipped is dropped rather than
            // retried.
            it.remove();
            replant(level, step);
        }
    }

    private static void replant(ServerLevel level, Replant step) {
        BlockPos pos = step.pos();
        // Skip if the spot is unloaded or already taken.
        if (!level.m_46749_(pos) || !level.m_8055_(pos).m_60795_()) return;
        if (!step.crop().m_60710_(level, pos)) return;
        // A dropped seed nearby pays for the replant; without one nothing is planted.
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class,
                new AABB(pos).m_82400_(1.0),
                item -> item.m_6084_() && item.m_32055_().m_150930_(step.seed()));
        if (drops.isEmpty()) return;
        // The first match pays one seed: a copy of its stack loses one, so a stack of 4 becomes 3
        // and a single seed's entity is discarded.
        ItemEntity paid = drops.get(0);
        ItemStack rest = paid.m_32055_().m_41777_();
        rest.m_41764_(Rules.seedsLeft(rest.m_41613_(), true));
        if (rest.m_41619_()) paid.m_146870_();
        else paid.m_32045_(rest);
        // 3: notify neighbours and clients
        level.m_7731_(pos, step.crop(), 3);
        // The count was already decremented when queued, so a replant carrying 0 harvests leaves
        // the seedling unmarked.
        if (Rules.keeps(step.left())) {
            // The mark stores the age-0 state's block, the same crop block as the harvested one,
            // so later get calls on the grown crop still match.
            Marks.of(level).put(pos, step.crop(), step.grade(), step.left());
        }
        level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.3,
                pos.m_123343_() + 0.5, 6, 0.3, 0.1, 0.3, 0);
    }

    /**
     * Adds the canister only to SpiritualWater's creative tab.
     */
    private static void fillCanisterTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(CANISTER);
    }

    /**
     * Call once with the mod bus: it registers the items, the tab listener on the mod bus, and
     * this class's static event handlers on the Forge bus.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(WateringCanister::fillCanisterTab);
        MinecraftForge.EVENT_BUS.register(WateringCanister.class);
    }
}
