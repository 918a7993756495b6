/*
 * Registers two bone-meal-like items that share one item class and differ only in their name and
 * in how many bone-meal applications one use may make. A use on a growable plant applies vanilla
 * bone meal repeatedly on the server and then turns the block beneath into inferior spiritual
 * grass, while a use on grass only converts the grass. steepInto and watchable describe which
 * items steeping turns into these meals. register must be given the mod event bus so that the
 * items and the creative tab listener are attached.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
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
 * Spirit meal: bone meal steeped in spiritual water, in two grades. It grows a plant many times
 * over in one use and turns grass into inferior spiritual grass.
 */
public final class SpiritMeal {

    private SpiritMeal() {}

    /**
     * The items exist only once this register is attached to the mod bus in register; MEAL.get()
     * and IMMORTAL_MEAL.get() are usable only after that.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** How many times one spirit meal applies bone meal to a plant at most. */
    public static final int MOST_GROWTH = 16;

    /** How many times one immortal spirit meal applies bone meal to a plant at most. */
    public static final int IMMORTAL_MOST_GROWTH = 32;

    public static final int COLOR = 0x3FE0B0;

    public static final String MEAL_NAME = "spirit_meal";
    public static final String IMMORTAL_NAME = "immortal_spirit_meal";

    public static final RegistryObject<Item> MEAL = ITEMS.register("spirit_meal",
            () -> new MealItem(MEAL_NAME, MOST_GROWTH, new Item.Properties()));

    public static final RegistryObject<Item> IMMORTAL_MEAL = ITEMS.register("immortal_spirit_meal",
            () -> new MealItem(IMMORTAL_NAME, IMMORTAL_MOST_GROWTH,
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    // ---------------------------------------------------- the brewing, and the watch

    /**
     * What steeping an item in water of the given grade makes: immortal water turns bone meal or
     * spirit meal into immortal spirit meal, any other water turns bone meal into spirit meal, and
     * anything else makes nothing ({@code null}).
     */
    public static Item steepInto(Item steepingWine, WaterGrade grade) {
        // Immortal water is checked first, so bone meal in immortal water gives the immortal meal.
        // Examples: bone meal in INFERIOR water gives spirit meal, spirit meal in INFERIOR water
        // gives null, and any item with a null grade gives null.
        if (grade == WaterGrade.IMMORTAL
                && (steepingWine == Items.f_42499_ || steepingWine == MEAL.get())) {
            return IMMORTAL_MEAL.get();
        }
        if (grade != null && steepingWine == Items.f_42499_) return MEAL.get();
        return null;
    }

    /** Whether an item is one that steeping can turn into a meal: bone meal or spirit meal. */
    public static boolean watchable(Item probed) {
        return probed == Items.f_42499_ || probed == MEAL.get();
    }

    /** Turns a grass block into inferior spiritual grass; {@code false} when it is not grass. */
    static boolean turnGrass(Level level, BlockPos at) {
        // Only the grass block itself qualifies; any other block is left alone and false is
        // returned.
        if (!level.m_8055_(at).m_60713_(Blocks.f_50440_)) return false;
        // The replacement is the default state of the block stored for the INFERIOR grade in
        // SpiritualLand.GRADED_GRASS.
        level.m_7731_(at, SpiritualLand.GRADED_GRASS.get(WaterGrade.INFERIOR).get().m_49966_(), 3);
        return true;
    }

    /**
     * Used on grass, it turns the grass. Used on a plant that can still grow, it applies bone meal
     * up to {@code most} times and turns the grass below it.
     */
    static final class MealItem extends Item {
        private final String name;
        private final int most;

        MealItem(String name, int most, Item.Properties props) {
            super(props);
            this.name = name;
            this.most = most;
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            BlockPos clicked = context.m_8083_();
            BlockState clickedState = level.m_8055_(clicked);

            // Grass is tested first and rules out plant, so a click on grass never runs the growth
            // loop.
            boolean grass = clickedState.m_60713_(Blocks.f_50440_);
            boolean plant = !grass && clickedState.m_60734_() instanceof BonemealableBlock b
                    && b.m_7370_(level, clicked, clickedState, level.f_46443_);
            if (!grass && !plant) return InteractionResult.PASS;
            // With this flag set the use stops here and reports success without changing anything;
            // the cast to ServerLevel further down relies on passing this check.
            if (level.f_46443_) return InteractionResult.SUCCESS;

            Player player = context.m_43723_();
            boolean growth = false;
            if (plant) {
                // A full stack of bone meal each pass, so the stack never runs out before the plant does.
                ItemStack bone = new ItemStack(Items.f_42499_, 64);
                // Each pass re-reads the block, since the last application may have changed it,
                // and the loop ends early once the block refuses bone meal or an application
                // fails; most is only an upper bound, 16 for spirit meal and 32 for the immortal
                // one.
                for (int i = 0; i < most; i++) {
                    BlockState st = level.m_8055_(clicked);
                    if (!(st.m_60734_() instanceof BonemealableBlock b)
                            || !b.m_7370_(level, clicked, st, false)) {
                        break;
                    }
                    bone.m_41764_(64);
                    if (!BoneMealItem.applyBonemeal(bone, level, clicked, player)) break;
                    growth = true;
                }
                // The level event is sent once, and only if at least one application succeeded.
                if (growth) ((ServerLevel) level).m_46796_(1505, clicked, 0);
            }
            // Runs whether or not anything grew: on grass it converts the clicked block, on a
            // plant the block under it, so a plant standing on dirt can still succeed through
            // growth alone.
            boolean soil = turnGrass(level, grass ? clicked : clicked.m_7495_());
            // Nothing grew and nothing turned, so the item is kept and the click passes on.
            if (!growth && !soil) return InteractionResult.PASS;

            // A successful use takes one item; with no player it is always taken, and with a
            // player only when this abilities flag is clear.
            if (player == null || !player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
            // The key is built from the name field, for example
            // tooltip.teldavo_realm_expansion.immortal_spirit_meal, and shown in gray.
            tip.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + name)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Puts both meals in the spiritual water tab, the immortal one right after the other. */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Events for every other tab are ignored.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(MEAL);
        // MEAL is accepted first so it is already in the entries as the anchor that IMMORTAL_MEAL
        // is placed after.
        event.getEntries().putAfter(new ItemStack(MEAL.get()), new ItemStack(IMMORTAL_MEAL.get()),
                CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    public static void register(IEventBus modBus) {
        // Attaches the deferred register and the tab listener to the same bus; nothing else in
        // this class registers them.
        ITEMS.register(modBus);
        modBus.addListener(SpiritMeal::fillCreativeTab);
    }

}
