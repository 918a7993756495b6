package com.teldavo.realmexpansion.content;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Foods steeped in spiritual water: each graded copy of a vanilla food keeps its nutrition and
 * effects, gains saturation by grade, and gives qi when eaten.
 */
public final class SteepedFood {

    private SteepedFood() {
    }

    /**
     * The food-steeping rules, free of the item system so they can be tested on their own.
     */
    public static final class Rules {

        private Rules() {
        }

        /** The vanilla foods that may be steeped. */
        public static final List<String> FOODS = List.of("bread", "apple", "cooked_beef",
                "carrot", "baked_potato", "beetroot", "melon_slice", "pumpkin_pie",
                "cookie", "golden_carrot", "dried_kelp",
                "cooked_porkchop", "cooked_chicken", "cooked_mutton",
                "cooked_rabbit", "cooked_cod", "cooked_salmon",
                "golden_apple", "enchanted_golden_apple");

        /** The one food the immortal grade does not steep. */
        public static final String GOLDEN_APPLE = "golden_apple";

        /** Saturation modifier added per grade step. */
        public static final float SATURATION_STEP = 0.1F;

        /** Whether a grade steeps a food: every grade every food, but immortal no golden apple. */
        public static boolean made(WaterGrade grade, String food) {
            return grade != null && food != null
                    && (grade != WaterGrade.IMMORTAL || !GOLDEN_APPLE.equals(food));
        }

        public static String word(WaterGrade grade) {
            return grade.name().toLowerCase(Locale.ROOT);
        }

        /** The id of a steeped food: a grade word, a marker, then the food. */
        public static String idOf(WaterGrade grade, String food) {
            return word(grade) + "_spiritual_" + food;
        }

        /**
         * Reads {@code grade} and {@code food} back out of a steeped-food id, or {@code null}
         * for anything that is not one.
         */
        public static Object[] parse(String id) {
            if (id == null) return null;
            for (WaterGrade grade : WaterGrade.values()) {
                String prefix = word(grade) + "_spiritual_";
                if (!id.startsWith(prefix)) continue;
                String food = id.substring(prefix.length());
                return FOODS.contains(food) ? new Object[]{grade, food} : null;
            }
            return null;
        }

        /**
         * The steeped id an item becomes in water of {@code grade}, or {@code null}: a vanilla food
         * becomes its steeped copy, and a steeped food only moves up to a higher grade.
         */
        public static String steepInto(String namespace, String path, WaterGrade grade) {
            if (grade == null || namespace == null || path == null) return null;
            if ("minecraft".equals(namespace)) {
                return FOODS.contains(path) && made(grade, path) ? idOf(grade, path) : null;
            }
            if (!"teldavo_realm_expansion".equals(namespace)) return null;

            Object[] here = parse(path);
            if (here == null) return null;
            WaterGrade from = (WaterGrade) here[0];
            String food = (String) here[1];
            return from.ordinal() < grade.ordinal() && made(grade, food) ? idOf(grade, food) : null;
        }

        /** The saturation modifier lifted by one step per grade. */
        public static float saturation(float base, WaterGrade grade) {
            return base + SATURATION_STEP * (grade.ordinal() + 1);
        }

        /** One effect's worth in seconds: its duration in whole seconds times its level. */
        public static int effectSeconds(int amplifier, int ticks) {
            if (ticks <= 0 || amplifier < 0) return 0;
            return (int) Math.min((long) Integer.MAX_VALUE, (long) (amplifier + 1) * (ticks / 20));
        }

        /**
         * A food's worth in tenths of a point: a point per hunger point, the hunger again weighted
         * by twice the saturation, and a point per second of effect.
         */
        public static int worthTenths(int nutrition, int saturationTenths, int effectSeconds) {
            long nourishing = (long) Math.max(0, nutrition) * Math.max(0, saturationTenths) * 2L;
            long worth = (long) Math.max(0, nutrition) * 10L + nourishing + (long) Math.max(0, effectSeconds) * 10L;
            return (int) Math.min((long) Integer.MAX_VALUE, worth);
        }

        /** The saturation modifier in tenths, 0 for none. */
        public static int saturationTenths(float saturation) {
            if (!(saturation > 0.0F)) return 0;
            return Math.round(saturation * 10.0F);
        }

        /** Qi from a meal: its worth times the per-point rate and the grade's scale. */
        public static int qi(int worthTenths, int foodQi, int qiScale) {
            if (worthTenths <= 0 || foodQi <= 0 || qiScale <= 0) return 0;
            long food = (long) worthTenths * foodQi * qiScale / 10L;
            return (int) Math.min((long) Integer.MAX_VALUE, food);
        }
    }

    // --- The items -------------------------------------------------------------------------------

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    private static final Map<String, RegistryObject<Item>> BY_ID = new LinkedHashMap<>();

    static {
        for (String food : Rules.FOODS) {
            for (WaterGrade grade : WaterGrade.values()) {
                if (!Rules.made(grade, food)) continue;
                String id = Rules.idOf(grade, food);
                BY_ID.put(id, ITEMS.register(id, () -> new SteepedFoodItem(grade, food)));
            }
        }
    }

    /** Every steeped food item. */
    public static List<RegistryObject<Item>> items() {
        return new ArrayList<>(BY_ID.values());
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SteepedFood::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (var item : BY_ID.values()) event.accept(item);
    }

    // --- Steeping ----------------------------------------------------------------------------------

    /** The item {@code from} becomes in water of {@code grade}, or {@code null}. */
    public static Item steepInto(Item from, WaterGrade grade) {
        if (from == null || grade == null) return null;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(from);
        if (key == null) return null;
        String id = Rules.steepInto(key.m_135827_(), key.m_135815_(), grade);
        if (id == null) return null;
        var out = BY_ID.get(id);
        return out != null && out.isPresent() ? out.get() : null;
    }

    /** Whether steeping in the best water turns this item into anything. */
    public static boolean watchable(Item item) {
        return steepInto(item, WaterGrade.best()) != null;
    }

    // --- One class, many foods ---------------------------------------------------------------

    /** The grade a steeped food was made under, or {@code null} for any other item. */
    public static WaterGrade gradeOf(Item item) {
        return item instanceof SteepedFoodItem steeped ? steeped.grade : null;
    }

    /** The registered vanilla item of this food. */
    static Item source(String food) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", food));
        if (item == null || item == Items.f_41852_) {
            throw new IllegalStateException("the game has no item " + food);
        }
        return item;
    }

    /**
     * The vanilla food's properties with the saturation lifted by grade; the effects are kept.
     */
    private static FoodProperties foodOf(String food, WaterGrade grade) {
        FoodProperties vanilla = source(food).m_41473_();
        FoodProperties.Builder builder = new FoodProperties.Builder()
                .m_38760_(vanilla.m_38744_())
                .m_38758_(Rules.saturation(vanilla.m_38745_(), grade));
        if (vanilla.m_38746_()) builder.m_38757_();
        if (vanilla.m_38747_()) builder.m_38765_();
        if (vanilla.m_38748_()) builder.m_38766_();
        for (Pair<MobEffectInstance, Float> pair : vanilla.m_38749_()) {
            MobEffectInstance instance = pair.getFirst();
            if (instance == null) continue;
            float probability = pair.getSecond() == null ? 1.0F : pair.getSecond();
            // A fresh copy of the effect each time the food is eaten.
            builder.effect(() -> new MobEffectInstance(instance), probability);
        }
        return builder.m_38767_();
    }

    /**
     * A steeped food: the vanilla food with the grade's saturation, giving qi when eaten.
     */
    static final class SteepedFoodItem extends Item {
        final WaterGrade grade;
        final String food;

        SteepedFoodItem(WaterGrade grade, String food) {
            super(new Item.Properties()
                    .m_41489_(foodOf(food, grade))
                    .m_41497_(grade.rarity()));
            this.grade = grade;
            this.food = food;
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            return source(food).m_5812_(stack);
        }

        /** The vanilla name with the grade's adjective. */
        public Component m_7626_(ItemStack stack) {
            return Component.m_237110_(
                    "format.teldavo_realm_expansion.steeped_block." + Rules.word(grade), source(food).m_41466_());
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            ItemStack left = super.m_5922_(stack, level, eater);
            if (level.f_46443_ || !(eater instanceof Player player)) return left;

            int qi = qiOf(this);
            if (qi > 0 && CultivationBridge.absorb(player, qi)) {
                player.m_5661_(Component.m_237110_(
                        "message.teldavo_realm_expansion.steeped_food.qi", qi), true);
            }
            return left;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            String key = "tooltip.teldavo_realm_expansion.steeped_block.";
            tooltip.add(Component.m_237110_(key + "steeped",
                    Component.m_237115_(grade.nameKey()))
                    .m_130940_(ChatFormatting.GRAY));

            int qi = qiOf(this);
            if (qi > 0) {
                tooltip.add(Component.m_237110_(
                                "tooltip.teldavo_realm_expansion.steeped_food.qi", qi)
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
    }

    /**
     * The qi a meal gives, shared by the grant and its tooltip so the two agree.
     */
    static int qiOf(SteepedFoodItem item) {
        return Rules.qi(worthTenths(item), WaterNumbers.foodQiPerHunger, item.grade.qiScale());
    }

    /**
     * A steeped food's worth in tenths of a point: its nutrition and effects, and the saturation
     * of the vanilla food it was made from.
     */
    static int worthTenths(SteepedFoodItem item) {
        FoodProperties food = item.m_41473_();
        if (food == null) return 0;
        // Saturation is taken from the vanilla food, without the grade's lift.
        FoodProperties vanilla = source(item.food).m_41473_();
        float saturation = vanilla != null ? vanilla.m_38745_() : food.m_38745_();
        return Rules.worthTenths(food.m_38744_(),
                Rules.saturationTenths(saturation),
                effectSeconds(food));
    }

    /** The summed effect worth of a food, in seconds. */
    static int effectSeconds(FoodProperties food) {
        if (food == null) return 0;
        long seconds = 0L;
        for (Pair<MobEffectInstance, Float> pair : food.m_38749_()) {
            MobEffectInstance instance = pair.getFirst();
            if (instance == null) continue;
            seconds += Rules.effectSeconds(instance.m_19564_(), instance.m_19557_());
        }
        return (int) Math.min((long) Integer.MAX_VALUE, seconds);
    }
}
