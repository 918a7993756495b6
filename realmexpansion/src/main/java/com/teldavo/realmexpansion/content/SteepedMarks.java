/*
 * Watches dropped gear from the two mod namespaces while it lies in a spiritual water source block
 * on the server. After enough steeping it consumes that source and records the water's grade as a
 * bit in the stack's tag. Join events add a Lying progress record to WATCHED, and level ticks move
 * each record through lie and then drink; leave events, missing entities and level unloads drop
 * records. Once marked, a worn or held item loses damage every 200th game tick, one point for each
 * marked grade whose period divides the current second. lines turns the same bits into tooltip
 * rows.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SteepedMarks {

    private SteepedMarks() {
    }

    /**
     * Tag key for the mark bitmask; bit n set means the grade with WaterGrade ordinal n has been
     * drunk.
     */
    public static final String KEY = "teldavo_realm_expansion.steeped_marks";
    static final String TOOLTIP_KEY = "tooltip.teldavo_realm_expansion.steeped_mark";
    static final String DONE_KEY = "message.teldavo_realm_expansion.steeped_mark.done";

    /**
     * Pure arithmetic and decisions with no world access, so each rule can be checked on its own.
     */
    public static final class Rules {
        private Rules() {
        }

        public static final String CULTIVATION = "teldavo_cultivation";
        public static final String OURS = "teldavo_realm_expansion";

        /**
         * Second values here become ticks by multiplying by 20, so STEEP_SECONDS means 600
         * accumulated steep ticks and MEND_CHECK_SECONDS means a check every 200 game ticks.
         */
        public static final int STEEP_SECONDS = 30;
        public static final int PULSE_TICKS = 40;
        public static final int MEND_CHECK_SECONDS = 10;
        public static final int TELL_BLOCKS = 20;

        /**
         * Mending period per grade, indexed by WaterGrade ordinal. Every entry is a multiple of
         * MEND_CHECK_SECONDS, so the 10-second checks land exactly on each period. GRADES follows
         * the array length and caps which mark bits count.
         */
        public static final int[] SECONDS_PER_POINT = {70, 60, 50, 40, 30, 20, 10};
        public static final int GRADES = SECONDS_PER_POINT.length;

        public static boolean ours(String namespace) {
            return CULTIVATION.equals(namespace) || OURS.equals(namespace);
        }

        /**
         * Out-of-range grades read as unmarked; for example, marks 5 (binary 101) has grades 0 and
         * 2 but not 1.
         */
        public static boolean has(int marks, int grade) {
            return grade >= 0 && grade < GRADES && (marks & (1 << grade)) != 0;
        }

        /**
         * Sets one bit; an out-of-range grade leaves marks unchanged rather than setting a stray
         * high bit.
         */
        public static int with(int marks, int grade) {
            return grade < 0 || grade >= GRADES ? marks : marks | (1 << grade);
        }

        /**
         * Subtraction binds before &, so this masks to the low GRADES bits: 131 (binary 10000011)
         * & 127 leaves 3, which counts 2.
         */
        public static int count(int marks) {
            return Integer.bitCount(marks & (1 << GRADES) - 1);
        }

        /**
         * Every condition must hold. busy is true when an infusion or cleansing would claim the
         * item, so those come before marking, and a grade already held blocks a repeat.
         */
        public static boolean takes(boolean mark, boolean gear, boolean damageable, boolean lyingInWater,
                                    int grade, int marks, boolean busy) {
            return mark
                    && gear
                    && damageable
                    && lyingInWater
                    && grade >= 0
                    && grade < GRADES
                    && !has(marks, grade)
                    && !busy;
        }

        public static boolean drinks(int soakedTicks) {
            return soakedTicks >= STEEP_SECONDS * 20;
        }

        public static int secondsPerPoint(int grade) {
            return grade < 0 || grade >= GRADES ? 0 : SECONDS_PER_POINT[grade];
        }

        /**
         * Counts one point for each marked grade whose period divides seconds. With grades 0 (70
         * s) and 6 (10 s) marked, second 140 gives 2 points and second 150 gives 1. Negative
         * seconds give 0.
         */
        public static int mends(int marks, long seconds) {
            if (seconds < 0) {
                return 0;
            }
            int points = 0;
            for (int grade = 0; grade < GRADES; grade++) {
                if (has(marks, grade) && seconds % SECONDS_PER_POINT[grade] == 0) {
                    points++;
                }
            }
            return points;
        }

        /**
         * True on every 200th game tick; negative times never match.
         */
        public static boolean mendingTick(long gameTime) {
            return gameTime >= 0 && gameTime % (MEND_CHECK_SECONDS * 20L) == 0;
        }
    }

    /**
     * Returns 0 for a null stack, a stack passing m_41619_, or one with no tag; otherwise returns
     * the int stored under KEY.
     */
    public static int marksOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(KEY);
    }

    /**
     * Looks up the item's registry id and accepts only the two namespaces in Rules.ours; null or
     * unregistered items are rejected.
     */
    static boolean ours(Item item) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        return id != null && Rules.ours(id.m_135827_());
    }

    /**
     * Armor-slot equippables and the listed weapon types count as gear. AxeItem is itself a
     * DiggerItem, so the weapon check must run before other diggers are turned away. Anything else
     * counts only if its main-hand attribute modifiers contain Attributes.f_22281_, and any
     * Throwable from that lookup means not gear.
     */
    static boolean gear(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        if (item instanceof Equipable worn && worn.m_40402_().m_20743_() == EquipmentSlot.Type.ARMOR) {
            return true;
        }
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof TridentItem
                || item instanceof ProjectileWeaponItem) {
            return true;
        }
        if (item instanceof DiggerItem) {
            return false;
        }
        try {
            return stack.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_);
        } catch (Throwable problem) {
            return false;
        }
    }

    /**
     * Gate used when an item entity joins; lie checks the same namespace, gear and m_41763_
     * conditions again on every tick, because the stack can change.
     */
    static boolean markable(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && ours(stack.m_41720_())
                && gear(stack)
                && stack.m_41763_();
    }

    /**
     * Steeping progress for one watched item entity. hot is read only while ticks is 0, so it
     * stays fixed for the whole steep.
     */
    static final class Lying {
        int ticks;
        boolean hot;
    }

    /**
     * Maps level key to entity id to progress. Entries are added only in the join handler, so a
     * stack that becomes markable after joining is never watched.
     */
    private static final Map<String, Map<Integer, Lying>> WATCHED = new HashMap<>();

    /**
     * Skips levels with f_46443_ set. putIfAbsent keeps existing progress if the same id joins
     * again.
     */
    @SubscribeEvent
    public static void onSteepedMarkJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof ItemEntity item && markable(item.m_32055_())) {
            WATCHED.computeIfAbsent(key(event.getLevel()), k -> new HashMap<>())
                    .putIfAbsent(item.m_19879_(), new Lying());
        }
    }

    /**
     * Drops the leaving entity's record; levels that were never watched are ignored.
     */
    @SubscribeEvent
    public static void onSteepedMarkLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        Map<Integer, Lying> watching = WATCHED.get(key(event.getLevel()));
        if (watching != null) {
            watching.remove(event.getEntity().m_19879_());
        }
    }

    /**
     * Acts only in the END phase on server levels. It loops over a copy of the entries because the
     * loop removes stale ids; each live item entity that remains is advanced by lie.
     */
    @SubscribeEvent
    public static void onSteepedMarkLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }

        Map<Integer, Lying> watching = WATCHED.get(key(level));
        if (watching == null || watching.isEmpty()) {
            return;
        }

        for (Map.Entry<Integer, Lying> entry : new ArrayList<>(watching.entrySet())) {
            Entity raw = level.m_6815_(entry.getKey());
            if (raw instanceof ItemEntity item && !item.m_213877_()) {
                lie(level, item, entry.getValue());
            } else {
                watching.remove(entry.getKey());
            }
        }
    }

    /**
     * Clears every record for the unloading level, using the same key the tick handler looks up.
     */
    @SubscribeEvent
    public static void onSteepedMarkLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        WATCHED.remove(key(event.getLevel()));
    }

    /**
     * Dimension id string for real Levels; any other accessor falls back to String.valueOf.
     */
    private static String key(LevelAccessor level) {
        return level instanceof Level real ? real.m_46472_().m_135782_().toString() : String.valueOf(level);
    }

    /**
     * Decides each tick whether the item is steeping. Any failed condition resets ticks to 0, so
     * leaving the water or moving to another grade restarts the steep. grade is the water's
     * ordinal, or -1 with no water, which takes rejects.
     */
    private static void lie(ServerLevel level, ItemEntity item, Lying lying) {
        ItemStack stack = item.m_32055_();
        BlockPos spot = spotFor(level, item);
        BlockState there = spot == null ? null : level.m_8055_(spot);
        WaterGrade water = there == null ? null : SpiritualWater.tierOf(there);
        // Only a source block counts, checked at the same spot the grade was read from.
        boolean source = water != null && level.m_6425_(spot).m_76170_();
        boolean busy = water != null
                && (Infusion.outcome(stack.m_41720_(), water) != null
                || Infusion.cleansable(stack, water));
        int grade = water == null ? -1 : water.ordinal();

        if (!Rules.takes(ours(stack.m_41720_()), gear(stack), stack.m_41763_(),
                source, grade, marksOf(stack), busy)) {
            lying.ticks = 0;
            return;
        }

        // Heat is sampled once at the start and reused for the whole steep.
        if (lying.ticks == 0) {
            lying.hot = HotSprings.hot(level, spot);
        }
        // The step per call comes from HotSprings.Rules.steepTicks, so heat decides how fast the
        // 600-tick threshold is reached.
        lying.ticks += HotSprings.Rules.steepTicks(lying.hot);

        // Called on every steeping tick so the entity's lifespan keeps moving ahead while it
        // waits.
        SteepingKept.hold(item);

        if (!Rules.drinks(lying.ticks)) {
            // Particles appear only when the counter lands exactly on a multiple of 40.
            if (lying.ticks % Rules.PULSE_TICKS == 0) {
                level.m_8767_(ParticleTypes.f_123772_,
                        item.m_20185_(), item.m_20186_() + 0.2, item.m_20189_(),
                        10, 0.15, 0.05, 0.15, 0.01);
            }
            return;
        }

        // Reset before drinking so the record starts fresh if the item then sits in another
        // source.
        lying.ticks = 0;
        drink(level, item, spot, water, lying.hot);
    }

    /**
     * Checks the item's own block first, then the one below, so an item resting on top of a source
     * still counts; returns null when neither is spiritual water.
     */
    private static BlockPos spotFor(Level level, ItemEntity item) {
        BlockPos at = item.m_20183_();
        if (SpiritualWater.tierOf(level.m_8055_(at)) != null) {
            return at;
        }
        BlockPos below = at.m_7495_();
        return SpiritualWater.tierOf(level.m_8055_(below)) != null ? below : null;
    }

    /**
     * water is non-null here because takes rejected grade -1. The source block is replaced first,
     * then the stack is copied, given the new bit and set back on the entity, and the nearest
     * player within 20 blocks is told.
     */
    private static void drink(ServerLevel level, ItemEntity item, BlockPos source, WaterGrade water, boolean hot) {
        level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
        if (HotSprings.Rules.drunkBeside(hot) > 0) {
            drinkBeside(level, source, water);
        }
        SpiritualWaterField.forget();
        level.m_8767_(ParticleTypes.f_123796_,
                source.m_123341_() + 0.5, source.m_123342_() + 1.0, source.m_123343_() + 0.5,
                10, 0.3, 0.2, 0.3, 0.02);
        level.m_5594_(null, source, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8F, 1.0F);

        // Existing marks are kept because the new grade is OR-ed into the value already read from
        // the copy.
        ItemStack marked = item.m_32055_().m_41777_();
        marked.m_41784_().m_128405_(KEY, Rules.with(marksOf(marked), water.ordinal()));
        item.m_32045_(marked);
        level.m_8767_(ParticleTypes.f_123810_,
                item.m_20185_(), item.m_20186_() + 0.4, item.m_20189_(),
                20, 0.3, 0.2, 0.3, 0.04);
        level.m_5594_(null, item.m_20183_(), SoundEvents.f_144243_, SoundSource.BLOCKS, 0.8F, 0.9F);

        Player near = level.m_45924_(item.m_20185_(), item.m_20186_(), item.m_20189_(),
                Rules.TELL_BLOCKS, false);
        if (near != null) {
            near.m_5661_(Component.m_237110_(DONE_KEY, marked.m_41786_(),
                    Component.m_237115_(water.nameKey())), true);
        }
    }

    /**
     * A second source may also be consumed when drunkBeside is positive; a null from besideSource
     * means only the first one goes.
     */
    private static void drinkBeside(ServerLevel level, BlockPos drunk, WaterGrade water) {
        BlockPos beside = HotSprings.besideSource(level, drunk, water);
        if (beside == null) {
            return;
        }
        level.m_7731_(beside, Blocks.f_50016_.m_49966_(), 3);
        level.m_8767_(ParticleTypes.f_123796_,
                beside.m_123341_() + 0.5, beside.m_123342_() + 1.0, beside.m_123343_() + 0.5,
                10, 0.3, 0.2, 0.3, 0.02);
    }

    /**
     * Only these six slots mend; other inventory stacks never do.
     */
    private static final EquipmentSlot[] WORN_OR_HELD = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /**
     * Every 200th game tick, converts time to whole seconds (always a multiple of 10 here) and
     * takes the mends points off each marked stack that passes m_41768_, clamping damage at 0. For
     * example, damage 3 with two points due becomes 1, and damage 1 becomes 0.
     */
    @SubscribeEvent
    public static void onSteepedMarkPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        long time = event.player.m_9236_().m_46467_();
        if (!Rules.mendingTick(time)) {
            return;
        }
        long second = time / 20;
        for (EquipmentSlot slot : WORN_OR_HELD) {
            ItemStack stack = event.player.m_6844_(slot);
            int marks = marksOf(stack);
            if (marks == 0 || !stack.m_41768_()) {
                continue;
            }
            int points = Rules.mends(marks, second);
            if (points > 0) {
                stack.m_41721_(Math.max(0, stack.m_41773_() - points));
            }
        }
    }

    /**
     * Adds one aqua line per marked grade in ascending order, each naming the water and its
     * seconds per point. The loop also stops at the enum length, so it never indexes past the end
     * of WaterGrade.
     */
    public static List<Component> lines(ItemStack stack) {
        int marks = marksOf(stack);
        List<Component> out = new ArrayList<>(Rules.count(marks));
        WaterGrade[] grades = WaterGrade.values();
        for (int grade = 0; grade < Rules.GRADES && grade < grades.length; grade++) {
            if (Rules.has(marks, grade)) {
                out.add(Component.m_237110_(TOOLTIP_KEY,
                                Component.m_237115_(grades[grade].nameKey()),
                                Rules.secondsPerPoint(grade))
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
        return out;
    }
}
