package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Bottles of spiritual water, one per grade. An empty glass bottle steeped in spiritual
 * water becomes that grade's bottle; drinking it gives the grade's drinking qi and hands
 * the empty bottle back.
 */
public final class SpiritBottle {

    private SpiritBottle() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** One bottle per water grade. */
    public static final Map<WaterGrade, RegistryObject<Item>> BOTTLES =
            new EnumMap<>(WaterGrade.class);

    static {
        for (WaterGrade grade : WaterGrade.values()) {
            BOTTLES.put(grade, ITEMS.register(idOf(grade), () -> new Bottle(grade)));
        }
    }

    /** How long a bottle takes to drink, in ticks. */
    public static final int DRINK_TICKS = 32;

    public static String idOf(WaterGrade grade) {
        return grade.name().toLowerCase(Locale.ROOT) + "_spiritual_water_bottle";
    }

    /** The bottle an empty bottle becomes in the given water, or null. */
    public static Item steepInto(Item item, WaterGrade water) {
        return water == null || item != Items.f_42590_ ? null : BOTTLES.get(water).get();
    }

    /** Whether an item is an empty bottle that may be filled. */
    public static boolean watchable(Item item) {
        return item == Items.f_42590_;
    }

    /** A full bottle of one water grade; drinking it gives the empty bottle back. */
    public static final class Bottle extends Item {

        final WaterGrade grade;

        Bottle(WaterGrade grade) {
            super(new Item.Properties()
                    .m_41497_(grade.rarity()));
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
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                          InteractionHand hand) {
            return ItemUtils.m_150959_(level, player, hand);
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity drinker) {
            if (!level.f_46443_ && drinker instanceof Player player) {
                // the drinker takes in the grade's qi
                CultivationBridge.absorb(player, PondThieves.Rules.drinkQi(grade));
            }
            if (drinker instanceof Player player && player.m_150110_().f_35937_) return stack;
            stack.m_41774_(1);
            if (stack.m_41619_()) return new ItemStack(Items.f_42590_);
            if (drinker instanceof Player player
                    && !player.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) {
                player.m_36176_(new ItemStack(Items.f_42590_), false);
            }
            return stack;
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return Component.m_237110_("item.teldavo_realm_expansion.spiritual_water_bottle",
                    Component.m_237115_(grade.nameKey()));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines,
                            TooltipFlag flag) {
            lines.add(Component.m_237110_(
                    "tooltip.teldavo_realm_expansion.spiritual_water_bottle",
                    PondThieves.Rules.drinkQi(grade))
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (WaterGrade grade : WaterGrade.values()) event.accept(BOTTLES.get(grade));
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SpiritBottle::fillCreativeTab);
    }

    /** The registry name of a grade's bottle. */
    public static ResourceLocation key(WaterGrade grade) {
        return new ResourceLocation("teldavo_realm_expansion", idOf(grade));
    }
}
