/*
 * Adds fishing and drinking to graded diluted spiritual water. Rules holds parallel tables indexed
 * by fish kind or catch entry, and derives per-grade catch weights and loot table paths. fishesAs
 * and tableFor let fishing treat diluted fluid as water and send the hook to the table for the
 * grade at or below it. A static block registers a raw and a cooked item for each fish; CookedFish
 * grants Qi when eaten, and Bottle grants a tenth of its grade's drink Qi. The bottle carries its
 * grade as an integer NBT ordinal, written by onDilutedBottleFill and read by gradeOf. register
 * must receive the mod bus so that the items, the tab listener and the Forge-bus handler are all
 * connected.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Fishing in diluted spiritual water: graded catch tables, spirit fish that
 * grant Qi when cooked, and a drinkable bottle of diluted water.
 */
public final class DilutedCatch {
    private DilutedCatch() {
    }

    /**
     * Pure tables: fish kinds and their Qi, catch weights per grade and the
     * loot table choice.
     */
    public static final class Rules {
        private Rules() {
        }

        /** Fish kinds. Index into every parallel table. */
        public static final String[] FISH = {"spirit_carp", "jade_koi", "moonscale_eel", "golden_dragon_carp"};
        /** Qi granted by each cooked fish kind. */
        public static final long[] COOKED_QI = {100, 200, 500, 2000};
        /** Catch entries: the four fish, then the two land goods - one weight table. */
        public static final String[] CATCH = {"spirit_carp", "jade_koi", "moonscale_eel", "golden_dragon_carp", "herb", "low_spirit_stone"};
        /** Base weights; per grade the spirit carp thins out and every other entry grows. */
        public static final int[] BASE = {700, 200, 50, 10, 20, 20};
        /**
         * STEP lines up with BASE and CATCH by index, and each grade adds one more STEP to BASE.
         */
        public static final int[] STEP = {-100, 40, 30, 10, 10, 10};
        public static final int CASTS = 1000;

        /**
         * Catch weights for a grade: BASE shifted by STEP per grade; empty for
         * an unknown grade.
         */
        public static int[] weights(int gradeOrdinal) {
            // An unknown grade yields an empty array instead of throwing, so callers must handle
            // length 0.
            if (!DilutedWater.Rules.real(gradeOrdinal)) {
                return new int[0];
            }
            int[] out = new int[BASE.length];
            for (int i = 0; i < BASE.length; i++) {
                // For example, grade ordinal 2 gives {700-200, 200+80, 50+60, 10+20, 20+20, 20+20}
                // = {500, 280, 110, 30, 40, 40}.
                out[i] = BASE[i] + STEP[i] * gradeOrdinal;
            }
            return out;
        }

        /** The loot table path for a grade; empty for an unknown grade. */
        public static String table(int gradeOrdinal) {
            if (!DilutedWater.Rules.real(gradeOrdinal)) {
                return "";
            }
            // The enum constant's name is lower-cased with Locale.ROOT, so the path does not
            // depend on the default locale; a constant named MID would give
            // gameplay/fishing/diluted_mid.
            return "gameplay/fishing/diluted_" + WaterGrade.values()[gradeOrdinal].name().toLowerCase(Locale.ROOT);
        }

        /** A sip's Qi: a tenth of the bottle's Qi. */
        public static long sipQi(long potential) {
            // Negative potential is raised to 0 first, and integer division truncates: 2000 gives
            // 200 and 25 gives 2.
            return Math.max(0, potential) / 10;
        }

        /** Sips in one bottle. */
        public static final int SIPS_PER_BOTTLE = 10;
    }

    /**
     * Diluted water counts as water for fishing.
     */
    public static boolean fishesAs(FluidState state, TagKey<Fluid> tag) {
        // True only for the water tag and only when the fluid maps to a diluted grade; a null
        // state or any other tag gives false.
        return tag == FluidTags.f_13131_ && state != null
                && DilutedWater.gradeOf(state.m_76152_()) != null;
    }

    /**
     * The fishing table for the diluted grade at the hook, or the one below
     * it; the given table if neither is diluted water.
     */
    public static ResourceLocation tableFor(FishingHook hook, ResourceLocation fallback) {
        if (hook == null) {
            return fallback;
        }
        // The hook's own block is tried first, then the block below it, so a hook resting just
        // above diluted fluid still uses the diluted table.
        BlockPos at = hook.m_20183_();
        WaterGrade water = DilutedWater.gradeOf(hook.m_9236_().m_6425_(at).m_76152_());
        if (water == null) {
            water = DilutedWater.gradeOf(hook.m_9236_().m_6425_(at.m_7495_()).m_76152_());
        }
        if (water == null) {
            return fallback;
        }
        // The path comes from Rules.table and is placed in this mod's namespace.
        return new ResourceLocation("teldavo_realm_expansion", Rules.table(water.ordinal()));
    }

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    // Raw fish: 2 nutrition / 0.1 saturation; cooked fish: 6 / 0.8.
    private static final FoodProperties RAW = new FoodProperties.Builder().m_38760_(2).m_38758_(0.1f).m_38767_();
    private static final FoodProperties COOKED = new FoodProperties.Builder().m_38760_(6).m_38758_(0.8f).m_38767_();
    /**
     * RAW_FISH and COOKED_FISH are filled by the static block in Rules.FISH order, so an index
     * kind picks the same fish in both lists and in COOKED_QI.
     */
    public static final List<RegistryObject<Item>> RAW_FISH = new ArrayList<>();
    public static final List<RegistryObject<Item>> COOKED_FISH = new ArrayList<>();
    public static final String BOTTLE_NAME = "diluted_spiritual_water_bottle";
    static final String QI_KEY = "item.teldavo_realm_expansion.spirit_fish.qi";
    static final String BOTTLE_TIP_KEY = "item.teldavo_realm_expansion.diluted_spiritual_water_bottle.tip";
    /**
     * NBT key holding the grade ordinal on a filled bottle.
     */
    static final String GRADE = "Grade";

    static {
        for (int kind = 0; kind < Rules.FISH.length; kind++) {
            // The supplier lambdas capture this per-iteration copy, because the loop variable kind
            // is not effectively final.
            int fishKind = kind;
            RAW_FISH.add(ITEMS.register(Rules.FISH[kind],
                    () -> new Item(new Item.Properties().m_41489_(RAW))));
            COOKED_FISH.add(ITEMS.register("cooked_" + Rules.FISH[kind],
                    () -> new CookedFish(fishKind)));
        }
    }

    /**
     * Cooked spirit fish: food that also grants Qi, shown in its tooltip.
     */
    public static final class CookedFish extends Item {
        /**
         * Index into Rules.FISH and Rules.COOKED_QI.
         */
        private final int kind;

        CookedFish(int kind) {
            super(new Item.Properties().m_41489_(COOKED));
            this.kind = kind;
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            // Qi is granted only on the server and only to players; the int cast is exact because
            // the largest COOKED_QI entry is 2000.
            if (!level.f_46443_ && eater instanceof Player player) {
                CultivationBridge.absorb(player, (int) Rules.COOKED_QI[kind]);
            }
            return super.m_5922_(stack, level, eater);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            lines.add(Component.m_237110_(QI_KEY,
                    Rules.COOKED_QI[kind]).m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * Grade stored in the bottle's NBT; missing or unknown falls back to the
     * base grade.
     */
    static WaterGrade gradeOf(ItemStack stack) {
        // A stack without a tag reads as ordinal 0, and an ordinal that Rules.real rejects falls
        // back to WaterGrade.base() instead of indexing past values().
        int ordinal = stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(GRADE);
        return DilutedWater.Rules.real(ordinal) ? WaterGrade.values()[ordinal] : WaterGrade.base();
    }

    /**
     * Drinkable bottle of diluted water: each drink grants a tenth of the
     * grade's drink Qi.
     */
    public static final class Bottle extends Item {
        Bottle() {
            super(new Properties().m_41495_(Items.f_42590_));
        }

        static long qi(ItemStack stack) {
            // The drink Qi of the stack's grade, cut to a tenth by Rules.sipQi.
            return Rules.sipQi(PondThieves.Rules.drinkQi(gradeOf(stack)));
        }

        @Override
        public int m_8105_(ItemStack stack) {
            return 32;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.DRINK;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            return ItemUtils.m_150959_(level, player, hand);
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity drinker) {
            if (!level.f_46443_ && drinker instanceof Player player) {
                // The long Qi is capped at Integer.MAX_VALUE before the int cast, so a large value
                // cannot wrap to a negative number.
                CultivationBridge.absorb(player, (int) Math.min(Integer.MAX_VALUE, qi(stack)));
            }
            // When that abilities flag is set, the stack is returned unchanged, so no bottle is
            // used up and no empty bottle is given.
            if (drinker instanceof Player player && player.m_150110_().f_35937_) {
                return stack;
            }
            stack.m_41774_(1);
            // A single-bottle stack becomes an empty glass bottle in hand. A larger stack keeps
            // its remaining bottles, and the empty bottle goes to the inventory, or is dropped
            // when that add returns false.
            if (stack.m_41619_()) {
                return new ItemStack(Items.f_42590_);
            }
            if (drinker instanceof Player player && !player.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) {
                player.m_36176_(new ItemStack(Items.f_42590_), false);
            }
            return stack;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            // Both lines come from the same NBT grade that the drink itself uses, so the tooltip
            // matches the Qi actually granted.
            lines.add(Component.m_237115_(gradeOf(stack).nameKey()).m_130940_(ChatFormatting.AQUA));
            lines.add(Component.m_237110_(BOTTLE_TIP_KEY,
                    qi(stack)).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /**
     * Static initializers run in textual order, so this registration comes after the fish
     * registered by the static block.
     */
    public static final RegistryObject<Item> BOTTLE =
            ITEMS.register("diluted_spiritual_water_bottle", Bottle::new);

    /** Fills a glass bottle from a diluted water source block, keeping its grade. */
    @SubscribeEvent
    public static void onDilutedBottleFill(PlayerInteractEvent.RightClickItem event) {
        ItemStack held = event.getItemStack();
        // Only a glass bottle in hand starts a fill.
        if (!held.m_150930_(Items.f_42590_)) {
            return;
        }
        Player player = event.getEntity();
        Level level = event.getLevel();
        Vec3 eye = player.m_146892_();
        // The ray runs 5 blocks from the eye along the look vector.
        Vec3 reach = eye.m_82549_(player.m_20252_(1f).m_82490_(5.0));
        // SOURCE_ONLY makes the ray stop only on fluid source blocks.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, reach, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        FluidState fluid = level.m_6425_(hit.m_82425_());
        // The source check is repeated on the hit block's fluid; a non-source or non-diluted fluid
        // gives a null grade.
        WaterGrade grade = fluid.m_76170_() ? DilutedWater.gradeOf(fluid.m_76152_()) : null;
        // Without a diluted grade, or when the level's check fails for this player and position,
        // the event is left alone and the normal bottle use goes ahead.
        if (grade == null || !level.m_7966_(player, hit.m_82425_())) {
            return;
        }
        // Cancelling happens on both sides before the client returns, so the normal use of the
        // held bottle is stopped on both, while only the server builds the filled bottle.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
        if (level.f_46443_) {
            return;
        }
        ItemStack filled = new ItemStack(BOTTLE.get());
        // The grade ordinal is stored under GRADE, where gradeOf reads it back.
        filled.m_41784_().m_128405_(GRADE, grade.ordinal());
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11770_, SoundSource.NEUTRAL, 1f, 1f);
        player.m_21008_(event.getHand(),
                ItemUtils.m_41813_(held, player, filled));
    }

    private static void fillCatchTab(BuildCreativeModeTabContentsEvent event) {
        // Only the spiritual water tab receives these items: the raw and cooked form of each kind
        // side by side, then the bottle.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (int kind = 0; kind < Rules.FISH.length; kind++) {
            event.accept(RAW_FISH.get(kind));
            event.accept(COOKED_FISH.get(kind));
        }
        event.accept(BOTTLE);
    }

    public static void register(IEventBus modBus) {
        // The DeferredRegister has to be attached to the mod bus before registry events fire,
        // which is why register receives that bus.
        ITEMS.register(modBus);
        modBus.addListener(DilutedCatch::fillCatchTab);
        // Forge bus for the bottle-fill handler.
        MinecraftForge.EVENT_BUS.register(DilutedCatch.class);
    }
}
