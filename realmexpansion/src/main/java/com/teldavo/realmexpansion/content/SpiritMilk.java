package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spiritual milk: one bucket per water grade, got by milking a cow or goat that stands in
 * spiritual water, or by steeping milk in it.
 */
public final class SpiritMilk {

    private SpiritMilk() {}

    /** Id rules for the buckets. */
    public static final class Rules {

        /** The vanilla milk bucket's path. */
        public static final String MILK = "milk_bucket";

        private Rules() {}

        public static String word(WaterGrade grade) {
            return grade.name().toLowerCase(Locale.ROOT);
        }

        public static String idOf(WaterGrade grade) {
            return word(grade) + "_spiritual_milk_bucket";
        }

        /** The grade an id names, or {@code null} if it names none of them. */
        public static WaterGrade parse(String path) {
            if (path == null) {
                return null;
            }
            for (WaterGrade grade : WaterGrade.values()) {
                if (path.equals(idOf(grade))) {
                    return grade;
                }
            }
            return null;
        }

        /**
         * The bucket id to steep into, or {@code null}.
         *
         * <p>Vanilla milk steeps into the water's grade; one of this mod's buckets steeps only
         * into a higher grade than its own.
         */
        public static String steepInto(String namespace, String path, WaterGrade water) {
            if (water == null || namespace == null || path == null) {
                return null;
            }
            if ("minecraft".equals(namespace)) {
                return MILK.equals(path) ? idOf(water) : null;
            }
            if (!"teldavo_realm_expansion".equals(namespace)) {
                return null;
            }
            WaterGrade had = parse(path);
            return had == null || had.ordinal() >= water.ordinal() ? null : idOf(water);
        }

        /** Whether an adult cow or goat is being milked with an empty bucket. */
        public static boolean milked(boolean cow, boolean goat, boolean baby, boolean bucket) {
            return (cow || goat) && !baby && bucket;
        }

        /** Whether a drink removes an effect: only harmful effects that milk cures. */
        public static boolean clears(boolean harmful, boolean milkClears) {
            return harmful && milkClears;
        }
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** One bucket per grade, registered in grade order. */
    public static final Map<WaterGrade, RegistryObject<Item>> MILKS =
            new EnumMap<>(WaterGrade.class);

    static {
        for (WaterGrade grade : WaterGrade.values()) {
            MILKS.put(grade, ITEMS.register(Rules.idOf(grade), () -> new Milk(grade)));
        }
    }

    public static final int DRINK_TICKS = 32;

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SpiritMilk::fillCreativeTab);
    }

    /** Adds the buckets to the spiritual water tab. */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (WaterGrade grade : WaterGrade.values()) {
            event.accept(MILKS.get(grade));
        }
    }

    public static ResourceLocation key(WaterGrade grade) {
        return new ResourceLocation("teldavo_realm_expansion", Rules.idOf(grade));
    }

    /** The bucket an item steeps into in water of the given grade, or {@code null}. */
    public static Item steepInto(Item ingredient, WaterGrade water) {
        if (ingredient == null || water == null) {
            return null;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(ingredient);
        if (id == null
                || Rules.steepInto(id.m_135827_(), id.m_135815_(), water) == null) {
            return null;
        }
        var bucket = MILKS.get(water);
        return bucket != null && bucket.isPresent() ? bucket.get() : null;
    }

    /** Whether the item steeps into a bucket at the best grade. */
    public static boolean watchable(Item ingredient) {
        return steepInto(ingredient, WaterGrade.best()) != null;
    }

    /** A bucket of spiritual milk of one grade. */
    public static final class Milk extends Item {

        final WaterGrade grade;

        Milk(WaterGrade grade) {
            super(new Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41497_(grade.rarity()));
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.DRINK;
        }

        @Override
        public int m_8105_(ItemStack stack) {
            return DRINK_TICKS;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            return ItemUtils.m_150959_(level, player, hand);
        }

        /**
         * Clears harmful effects, gives a drinking player Qi, and leaves an empty bucket unless
         * the player is in creative mode.
         */
        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity drinker) {
            if (!level.f_46443_) {
                clearHarm(drinker);
                if (drinker instanceof Player player) {
                    CultivationBridge.absorb(player,
                            PondThieves.Rules.drinkQi(grade));
                }
            }
            if (drinker instanceof Player player && player.m_150110_().f_35937_) {
                return stack;
            }
            stack.m_41774_(1);
            return stack.m_41619_() ? new ItemStack(Items.f_42446_) : stack;
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return Component.m_237110_("format.teldavo_realm_expansion.steeped_block."
                    + Rules.word(grade), Items.f_42455_.m_41466_());
        }

        /** Shows how much Qi a drink gives. */
        @Override
        public void m_7373_(ItemStack stack, Level level,
                List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237110_("tooltip.teldavo_realm_expansion.spiritual_milk",
                    PondThieves.Rules.drinkQi(grade)).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Milking a cow or goat that stands in spiritual water gives the bucket of that water's grade
     * instead of vanilla milk.
     */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion")
    public static final class Milking {

        private Milking() {}

        @SubscribeEvent
        public static void onInteract(PlayerInteractEvent.EntityInteract event) {
            Entity target = event.getTarget();
            boolean cow = target instanceof Cow;
            boolean goat = target instanceof Goat;
            boolean baby = target instanceof AgeableMob young && young.m_6162_();
            ItemStack held = event.getItemStack();
            if (!Rules.milked(cow, goat, baby, held.m_150930_(Items.f_42446_))) {
                return;
            }
            Level level = event.getLevel();
            WaterGrade grade = SpiritualWater.tierOf(
                    level.m_8055_(target.m_20183_()));
            if (grade == null) {
                return;
            }
            Player player = event.getEntity();
            // Cancel on both sides so vanilla milking does not happen as well.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
            player.m_5496_(goat ? SoundEvents.f_144168_ : SoundEvents.f_11833_, 1.0F, 1.0F);
            if (level.f_46443_) {
                return;
            }
            player.m_21008_(event.getHand(),
                    ItemUtils.m_41813_(held, player,
                            new ItemStack(MILKS.get(grade).get())));
        }
    }

    /** Removes the harmful effects that milk cures. */
    static void clearHarm(LivingEntity drinker) {
        ItemStack milk = new ItemStack(Items.f_42455_);
        for (MobEffectInstance effect : new ArrayList<>(drinker.m_21220_())) {
            boolean harmful = effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL;
            if (Rules.clears(harmful, effect.isCurativeItem(milk))) {
                drinker.m_21195_(effect.m_19544_());
            }
        }
    }
}
