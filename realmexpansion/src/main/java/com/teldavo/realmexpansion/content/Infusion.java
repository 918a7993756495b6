package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NATURAL INFUSION: item entities left floating in spiritual water (or a demonic liquid) long
 * enough steep into their next form, get cleansed, or awaken.
 *
 * <p>Watched items are tracked per level; every server tick each one that rests in a steeping
 * liquid counts up, and after {@link #STEEP_TICKS} uninterrupted ticks it turns.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Infusion {

    private Infusion() {}

    /** Ticks an item must rest in the liquid before it turns. */
    public static final int STEEP_TICKS = 200;

    /** Every active steep spawns a few particles this often, so the player can see the pool
     *  working on something. */
    private static final int PULSE_TICKS = 40;

    /** Watched item entities per level key; entity ids are only unique inside one level. */
    private static final Map<String, Map<Integer, Steep>> WATCHED = new HashMap<>();

    /**
     * Cleansing: an immortal-grade piece passed {@value #TIMES} times through immortal water
     * becomes unbreakable. The count is stored on the item.
     */
    public static final class Cleansing {
        /** Cleansings done so far, stored in the item's tag. */
        public static final String KEY = "teldavo_realm_expansion.cleansings";

        /** The result of the final cleansing. */
        public static final String UNBREAKABLE = "Unbreakable";

        public static final int TIMES = 9;

        private Cleansing() {}

        /**
         * Does this pass do anything? Only an immortal-grade piece in immortal water, not yet
         * unbreakable and with cleansings remaining.
         */
        public static boolean cleanses(WaterGrade piece, WaterGrade water, int done, boolean unbreakable) {
            return piece == WaterGrade.IMMORTAL
                    && water == WaterGrade.IMMORTAL
                    && !unbreakable && done < TIMES;
        }

        /** The count after one more pass, clamped to 0..TIMES. */
        public static int after(int done) {
            return Math.max(0, Math.min(TIMES, done + 1));
        }

        /** Whether all cleansings are done. */
        public static boolean complete(int done) {
            return done >= TIMES;
        }
    }

    /** Ticks a watched item has spent steeping without interruption. */
    static final class Steep {
        int ticks;
    }

    /** The next pill on the ladder for this water, without checking that it is registered. */
    static String nextPill(String registryName, WaterGrade water) {
        return GradedPills.Ladder.next(registryName, water, null);
    }

    /** Whether an item id is registered to something other than air. */
    private static boolean registered(String id) {
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        return item != null && item != Items.f_41852_;
    }

    static boolean cleansable(ItemStack stack, WaterGrade water) {
        if (stack == null || stack.m_41619_() || water == null) return false;
        if (SteepedBlocks.cleansable(stack, water)) return true;
        if (SteepedBows.cleansable(stack, water)) return true;
        if (SteepedKit.cleansable(stack, water)) return true;
        // The awakening is paid the same way: passes through the water, counted on the item.
        if (unawakened(stack)) {
            CompoundTag tag = stack.m_41783_();
            return LevitatingGrass.Rules.cleanses(water,
                    tag == null ? 0 : tag.m_128451_(Cleansing.KEY), LevitatingGrass.cleansings());
        }
        var root = SpiritualGear.rootOf(stack.m_41720_());
        if (root == null || root.demonic()) return false;
        CompoundTag tag = stack.m_41783_();
        int done = tag == null ? 0 : tag.m_128451_(Cleansing.KEY);
        boolean unbreakable = tag != null && tag.m_128471_(Cleansing.UNBREAKABLE);
        return Cleansing.cleanses(root.grade(), water, done, unbreakable);
    }

    static boolean unawakened(ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && stack.m_41720_() == LevitatingGrass.UNAWAKENED.get();
    }

    static boolean watchable(Item item) {
        if (item == null) return false;
        if (item == LevitatingGrass.UNAWAKENED.get()) return true;
        if (SteepedBlocks.watchable(item)) return true;
        if (SpiritSeeds.watchable(item)) return true;
        if (SteepedFood.watchable(item)) return true;
        if (SteepedBows.watchable(item)) return true;
        if (SteepedKit.watchable(item)) return true;
        if (SpiritMeal.watchable(item)) return true;
        if (SpiritualEssence.watchable(item)) return true;
        if (SteepedHorseArmor.watchable(item)) return true;
        if (SpiritBottle.watchable(item)) return true;
        if (SpiritMilk.watchable(item)) return true;
        if (SpiritSaplings.watchable(item)) return true;
        if (StillWater.watchable(item)) return true;
        if (ImmortalApple.watchable(item)) return true;
        if (SpiritualGear.infusable(item, WaterGrade.best())) return true;
        if (SpiritualGear.steepInto(item, WaterGrade.best(), true) != null) {
            return true;
        }
        // Immortal-grade gear is the ladder's end, but it can still be cleansed.
        var root = SpiritualGear.rootOf(item);
        if (root != null && !root.demonic() && root.grade() == WaterGrade.IMMORTAL) {
            return true;
        }
        var key = ForgeRegistries.ITEMS.getKey(item);
        return key != null && nextPill(key.toString(), WaterGrade.best()) != null;
    }

    /** What an item turns into in a demonic liquid: the corrupted twin of its gear, if any. */
    static Item corrupted(Item item, WaterGrade liquid) {
        return SpiritualGear.steepInto(item, liquid, true);
    }

    /** What an item steeps into in this water, or null if nothing. */
    static Item outcome(Item item, WaterGrade water) {
        var gear = SpiritualGear.steep(item, water);
        if (gear != null) return gear;
        var block = SteepedBlocks.steepInto(item, water);
        if (block != null) return block;
        var seed = SpiritSeeds.steepInto(item, water);
        if (seed != null) return seed;
        var food = SteepedFood.steepInto(item, water);
        if (food != null) return food;
        var bow = SteepedBows.steepInto(item, water);
        if (bow != null) return bow;
        var kit = SteepedKit.steepInto(item, water);
        if (kit != null) {
            return kit;
        }
        var meal = SpiritMeal.steepInto(item, water);
        if (meal != null) {
            return meal;
        }
        var essence = SpiritualEssence.steepInto(item, water);
        if (essence != null) return essence;
        var horse = SteepedHorseArmor.steepInto(item, water);
        if (horse != null) {
            return horse;
        }
        var bottle = SpiritBottle.steepInto(item, water);
        if (bottle != null) {
            return bottle;
        }
        var milk = SpiritMilk.steepInto(item, water);
        if (milk != null) {
            return milk;
        }
        var sapling = SpiritSaplings.steepInto(item, water);
        if (sapling != null) {
            return sapling;
        }
        var still = StillWater.steepInto(item, water);
        if (still != null) {
            return still;
        }
        var apple = ImmortalApple.steepInto(item, water);
        if (apple != null) {
            return apple;
        }
        var key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        String next = GradedPills.Ladder.next(key.toString(), water, Infusion::registered);
        return next == null ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(next));
    }

    /**
     * How a stack splits when it steeps, as decided by its pill ladder: slot 0 is how many
     * turn, slot 1 how many stay raw.
     */
    static int[] split(ItemStack stack) {
        var key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        var pill = key == null ? null : GradedPills.Ladder.parse(key.toString());
        return GradedPills.Ladder.split(pill == null ? -1 : pill.index(), stack.m_41613_());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof ItemEntity e) {
            if (watchable(e.m_32055_().m_41720_())) {
                WATCHED.computeIfAbsent(key(event.getLevel()), k -> new HashMap<>())
                        .putIfAbsent(e.m_19879_(), new Steep());
            }
            return;
        }
        // anything else the level spawns simply never enters the watched set
    }

    /** A watched item that leaves the level must not linger: entity ids are recycled, so a
     *  stale entry could later attach its ticks to an unrelated item under the same id. */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        var watched = WATCHED.get(key(event.getLevel()));
        if (watched != null) watched.remove(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.f_46443_) return;
        if (event.level instanceof ServerLevel level) {
            var watched = WATCHED.get(key(level));
            if (watched == null || watched.isEmpty()) return;
            steep(level, watched);
            return;
        }
    }

    /**
     * A level's unload drops its watched set, since entity ids restart per level. The key
     * falls back to the level itself when it is not a {@link Level}.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        WATCHED.remove(key(event.getLevel()));
    }

    private static String key(LevelAccessor level) {
        return level instanceof Level real
                ? real.m_46472_().m_135782_().toString()
                : String.valueOf(level);
    }

    /**
     * A snapshot, not the live view, so the watched map can be changed while it is walked.
     */
    static List<Map.Entry<Integer, Steep>> candidates(Map<Integer, Steep> watched) {
        return new ArrayList<>(watched.entrySet());
    }

    private static void steep(ServerLevel level, Map<Integer, Steep> watched) {
        for (var it : candidates(watched)) {
            var raw = level.m_6815_(it.getKey());
            if (!(raw instanceof ItemEntity entity) || entity.m_213877_()) {
                watched.remove(it.getKey());
                continue;
            }
            Steep steep = it.getValue();
            BlockPos spot = spotFor(level, entity);
            BlockState there = spot == null ? null : level.m_8055_(spot);
            WaterGrade water = there == null ? null : SpiritualWater.tierOf(there);
            // Only checked where there is no spiritual water.
            WaterGrade liquid = there != null && water == null
                    ? DemonicLiquid.gradeOf(there) : null;
            Item becomes = water != null
                    ? outcome(entity.m_32055_().m_41720_(), water)
                    : liquid != null
                    ? corrupted(entity.m_32055_().m_41720_(), liquid)
                    : null;
            // Nothing whole would turn: treat it as no outcome.
            if (becomes != null && split(entity.m_32055_())[0] <= 0) becomes = null;
            boolean cleanse = becomes == null && cleansable(entity.m_32055_(), water);
            if (becomes == null && !cleanse) {
                // out of the liquid or nothing to do: the streak is broken
                steep.ticks = 0;
                continue;
            }
            steep.ticks++;
            if (steep.ticks >= STEEP_TICKS) {
                steep.ticks = 0;
                if (cleanse && unawakened(entity.m_32055_())) {
                    awaken(level, entity);
                } else if (cleanse) {
                    cleanse(level, entity);
                } else {
                    turn(level, entity, becomes,
                            water != null
                                    ? Component.m_237115_(water.nameKey())
                                    : Component.m_237115_(
                                    "fluid.teldavo_realm_expansion."
                                            + DemonicRules.registryName(liquid)));
                }
                SpiritualWater.chargeSteep(level, spot);
            } else {
                // Not every tick: just enough to show it working.
                if (steep.ticks % PULSE_TICKS == 0) stir(level, entity);
            }
        }
    }

    /**
     * One cleansing pass. The last one adds the {@value Cleansing#UNBREAKABLE} tag and fully
     * repairs the item; a steeped block instead turns into its sealed form.
     */
    private static void cleanse(ServerLevel level, ItemEntity entity) {
        ItemStack stack = entity.m_32055_().m_41777_();
        CompoundTag tag = stack.m_41784_();
        int done = Cleansing.after(tag.m_128451_(Cleansing.KEY));
        boolean complete = Cleansing.complete(done);
        var sealed = SteepedBlocks.sealedOf(stack.m_41720_());
        if (sealed != null) {
            if (complete) {
                stack = new ItemStack(sealed, stack.m_41613_());
            } else {
                tag.m_128405_(Cleansing.KEY, done);
            }
        } else {
            tag.m_128405_(Cleansing.KEY, done);
            if (complete) {
                tag.m_128379_(Cleansing.UNBREAKABLE, true);
                stack.m_41721_(0);
            }
        }
        // Replace the floating stack with the changed copy.
        entity.m_32045_(stack);

        level.m_8767_(complete ? ParticleTypes.f_123767_
                        : ParticleTypes.f_123810_,
                entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(),
                complete ? 30 : 10, 0.3, 0.3, 0.3, complete ? 0.3 : 0.03);
        level.m_5594_(null, entity.m_20183_(),
                complete ? SoundEvents.f_11739_ : SoundEvents.f_144243_,
                SoundSource.BLOCKS, 0.8f, complete ? 1.0f : 0.8f);
        Player nearby = level.m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                16, false);
        if (nearby != null) {
            nearby.m_5661_(complete
                    ? Component.m_237110_(
                    "message.teldavo_realm_expansion.infusion.unbreakable", stack.m_41786_())
                    : Component.m_237110_(
                    "message.teldavo_realm_expansion.infusion.cleansed",
                    stack.m_41786_(), done, Cleansing.TIMES), true);
        }
    }

    /**
     * One cleansing pass of the unawakened grass; once enough passes are done it becomes a
     * spiritual grass block. Same shape as {@link #cleanse}.
     */
    private static void awaken(ServerLevel level, ItemEntity entity) {
        ItemStack stack = entity.m_32055_().m_41777_();
        int done = stack.m_41784_().m_128451_(Cleansing.KEY) + 1;
        int times = LevitatingGrass.cleansings();
        boolean complete = LevitatingGrass.Rules.awake(done, times);
        if (complete) {
            stack = new ItemStack(SpiritualLand.GRASS_BLOCK_ITEM.get(), stack.m_41613_());
        } else {
            stack.m_41784_().m_128405_(Cleansing.KEY, done);
        }
        entity.m_32045_(stack);

        level.m_8767_(complete ? ParticleTypes.f_123767_ : ParticleTypes.f_123810_,
                entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(),
                complete ? 40 : 10, 0.3, 0.3, 0.3, complete ? 0.3 : 0.03);
        level.m_5594_(null, entity.m_20183_(),
                complete ? SoundEvents.f_11739_ : SoundEvents.f_144243_,
                SoundSource.BLOCKS, 0.8f, complete ? 1.3f : 0.8f);
        Player nearby = level.m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 16, false);
        if (nearby != null) {
            nearby.m_5661_(complete
                    ? Component.m_237110_(
                            "message.teldavo_realm_expansion.levitating_grass.awakened",
                            stack.m_41786_())
                    : Component.m_237110_(
                            "message.teldavo_realm_expansion.infusion.cleansed",
                            stack.m_41786_(), done, times), true);
        }
    }

    private static BlockPos spotFor(Level level, ItemEntity entity) {
        BlockPos at = entity.m_20183_();
        if (steeps(level.m_8055_(at))) return at;
        BlockPos below = at.m_7495_();
        return steeps(level.m_8055_(below)) ? below : null;
    }

    private static boolean steeps(BlockState state) {
        return SpiritualWater.tierOf(state) != null
                || DemonicLiquid.gradeOf(state) != null;
    }

    private static void stir(ServerLevel level, ItemEntity entity) {
        level.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 0.3,
                entity.m_20189_(), 3, 0.15, 0.1, 0.15, 0.01);
    }

    /**
     * What a finished steep leaves: slot 0 the turned stack (keeping the original tag), slot 1
     * the remainder that stays raw, or empty.
     */
    static ItemStack[] result(ItemStack was, Item becomes) {
        int[] made = split(was);
        ItemStack now = new ItemStack(becomes, made[0]);
        if (was.m_41783_() != null) now.m_41751_(was.m_41783_().m_6426_());
        ItemStack left = ItemStack.f_41583_;
        if (made[1] > 0) {
            left = was.m_41777_();
            left.m_41764_(made[1]);
        }
        return new ItemStack[] {now, left};
    }

    /**
     * Steeps a stack in this water at once, sized and split exactly as the passive steep
     * ({@link #result}). Returns the turned stack and any raw remainder, or {@code null} where
     * the water has nothing to give this item.
     */
    public static ItemStack[] steepNow(ItemStack stack, WaterGrade water) {
        if (stack == null || stack.m_41619_() || water == null) return null;
        Item becomes = outcome(stack.m_41720_(), water);
        if (becomes == null || split(stack)[0] <= 0) return null; // nothing whole turns
        return result(stack, becomes);
    }

    private static void turn(ServerLevel level, ItemEntity entity, Item becomes,
                             Component water) {
        ItemStack was = entity.m_32055_();
        ItemStack[] made = result(was, becomes);
        ItemStack now = made[0];
        if (!made[1].m_41619_()) {
            level.m_7967_(new ItemEntity(level, entity.m_20185_(), entity.m_20186_(),
                    entity.m_20189_(), made[1]));
        }
        entity.m_32045_(now);

        level.m_8767_(ParticleTypes.f_123810_,
                entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(),
                12, 0.3, 0.2, 0.3, 0.04);
        level.m_8767_(ParticleTypes.f_123748_,
                entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                6, 0.3, 0.2, 0.3, 0.0);
        level.m_5594_(null, entity.m_20183_(),
                SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7f, 1.2f);
        Player nearby = level.m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                16, false);
        if (nearby != null) {
            nearby.m_5661_(Component.m_237110_(
                    "message.teldavo_realm_expansion.infusion.steeped",
                    now.m_41786_(), water), true);
        }
    }
}
