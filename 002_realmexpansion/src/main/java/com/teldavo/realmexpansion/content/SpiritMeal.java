package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spirit meal: bone meal steeped in spiritual water.
 *
 * <p>One use feeds a plant up to {@link #MOST_GROWTH} rounds of bone meal and turns the vanilla
 * grass it grows on (or the grass that was clicked) into inferior graded grass.
 */
public final class SpiritMeal {

    private SpiritMeal() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Most rounds of bone meal one use of {@linkplain #MEAL meal} applies. */
    public static final int MOST_GROWTH = 16;

    public static final int COLOR = 0x3FE0B0;

    public static final RegistryObject<Item> MEAL = ITEMS.register("spirit_meal",
            MealItem::new);

    public static Item steepInto(Item ingredient, WaterGrade water) {
        return water != null && ingredient == Items.f_42499_ ? MEAL.get() : null;
    }

    public static boolean watchable(Item item) {
        return item == Items.f_42499_;
    }

    /**
     * Turns a vanilla grass block into inferior graded grass.
     *
     * <p>Only {@code minecraft:grass_block} is turned; returns whether it was.
     */
    static boolean turnGrass(Level level, BlockPos at) {
        if (!level.m_8055_(at).m_60713_(Blocks.f_50440_)) {
            return false;
        }
        // 3: update neighbours and send to clients
        level.m_7731_(at,
                SpiritualLand.GRADED_GRASS.get(WaterGrade.INFERIOR).get().m_49966_(),
                3);
        return true;
    }

    /**
     * @see #steepInto
     */
    static final class MealItem extends Item {

        MealItem() {
            super(new Properties());
        }

        /**
         * Grows the plant under the click, then turns the grass beneath it; on a grass block only
         * the grass is turned.
         *
         * <p>Uses up one item only if the plant grew or the grass was turned.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            BlockPos at = context.m_8083_();
            BlockState onto = level.m_8055_(at);

            boolean grass = onto.m_60713_(Blocks.f_50440_);

            boolean grows = !grass
                    && onto.m_60734_() instanceof BonemealableBlock bonemealable
                    && bonemealable.m_7370_(level, at, onto, level.f_46443_);
            if (!grows && !grass) {
                return InteractionResult.PASS;
            }
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }
            Player player = context.m_43723_();

            boolean watered = false;
            if (grows) {
                // The stack is refilled every round so the shrink inside applyBonemeal never
                // empties it; whether the held item is used up is decided below by whether
                // anything changed.
                ItemStack feed = new ItemStack(Items.f_42499_, 64);
                for (int i = 0; i < MOST_GROWTH; i++) {
                    BlockState now = level.m_8055_(at);
                    if (!(now.m_60734_() instanceof BonemealableBlock bm)
                            || !bm.m_7370_(level, at, now, false)) {
                        break;
                    }
                    feed.m_41764_(64);
                    if (!BoneMealItem.applyBonemeal(feed, level, at, player)) {
                        break;
                    }
                    watered = true;
                }
                if (watered) {
                    // 1505: bone meal growth particles and sound
                    ((ServerLevel) level).m_46796_(1505, at, 0);
                }
            }

            // For a plant, the ground beneath it is the one that is turned.
            boolean tidied = turnGrass(level, grass ? at : at.m_7495_());
            if (!watered && !tidied) {
                return InteractionResult.PASS;
            }
            if (player == null || !player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines,
                TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.teldavo_realm_expansion.spirit_meal")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Adds the meal to the spiritual water tab. */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(MEAL);
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SpiritMeal::fillCreativeTab);
    }
}
