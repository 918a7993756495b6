/*
 * Recognises a crafting grid that holds exactly one Items.f_42447_ and exactly 64 stones accepted
 * by SpiritStoneDissolve, with nothing else, and crafts a spiritual water bucket whose tier
 * WaterTierLookup picks from the stones' summed qi. The read scan feeds matches, assemble and
 * onCrafted alike, so all three judge the grid the same way. Once a result is taken, the Forge
 * event handler empties the whole grid so the full stone stacks are consumed. register must be
 * called with the mod bus so both the serializer and the handler are attached.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 把 <em>1 个空桶 + 64 个吸灵石</em> 合成出灵水桶。
 *
 * <p>比原版食谱更严：除了上面两种物品外，格子里的其他物都会让食谱不成立。
 *
 * <p><b>品质由灵力定。</b> 产出哪一种灵水，看的是这些吸灵石灵力的总和（经由
 * {@link WaterTierLookup} 选出品阶），而不看它们叫什么名字。
 *
 * <p>{@code assemble} 按具体品阶给出结果；{@link #onCrafted} 在成品被取走时清空整个合成格。
 */
public final class StoneDissolveRecipe extends CustomRecipe {

    /**
     * SERIALIZER.get() in m_7707_ only resolves after register() has attached this deferred
     * register to the mod bus.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "teldavo_realm_expansion");

    public static final RegistryObject<SimpleCraftingRecipeSerializer<StoneDissolveRecipe>> SERIALIZER =
            SERIALIZERS.register("spiritual_water_from_spirit_stones",
                    () -> new SimpleCraftingRecipeSerializer<>(StoneDissolveRecipe::new));

    /** 支持的最小合成格数：3x3 工作台或大于它的格子。 */
    private static final int MINIMUM_SLOTS = 9;

    public StoneDissolveRecipe(final ResourceLocation id, final CraftingBookCategory category) {
        super(id, category);
    }

    /** 在一个合成格里数出桶、吸灵石与灵力总量；若还混着别的东西，clean 置 false。 */
    private static Reading read(final Container grid) {
        // Counts add up across slots, so two slots of 32 stones give stones = 64 just like one
        // slot of 64.
        int buckets = 0;
        int stones = 0;
        long qi = 0L;
        boolean clean = true;
        for (int slot = 0; slot < grid.m_6643_(); slot++) {
            final ItemStack stack = grid.m_8020_(slot);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(Items.f_42447_)) {
                buckets += stack.m_41613_();
            } else if (SpiritStoneDissolve.dissolves(stack)) {
                stones += stack.m_41613_();
                // The cast to long happens before multiplying, so a large per-stone qi times the
                // stack count cannot overflow int; for example qi 100 × 64 adds 6400.
                qi += (long) SpiritStoneDissolve.qiOf(stack) * stack.m_41613_();
            } else {
                // Any other stack makes works() fail no matter what the bucket and stone counts
                // are.
                clean = false;
            }
        }
        return new Reading(buckets, stones, qi, clean);
    }

    @Override
    public boolean matches(final CraftingContainer grid, final Level level) {
        return read(grid).works();
    }

    @Override
    public ItemStack assemble(final CraftingContainer grid, final RegistryAccess registries) {
        final Reading reading = read(grid);
        // This mirrors matches, so an invalid grid yields f_41583_ instead of a tier lookup.
        if (!reading.works()) return ItemStack.f_41583_;
        // 按灵力总量与吸灵石数选出具体品阶的流体。
        final Fluid water = WaterTierLookup.chooseTier(reading.qi(), reading.stones());
        return new ItemStack(WaterTierLookup.bucketFor(water));
    }

    @Override
    public ItemStack m_8043_(final RegistryAccess registries) {
        // This ignores the grid and always shows the base tier's bucket.
        return new ItemStack(WaterTierLookup.bucketFor(WaterTierLookup.base()));
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(final CraftingContainer grid) {
        // Every slot gets f_41583_ as its remainder, so nothing is handed back per slot.
        return NonNullList.m_122780_(grid.m_6643_(), ItemStack.f_41583_);
    }

    @Override
    public boolean m_8004_(final int width, final int height) {
        // A 2x2 grid gives 4 < 9 and is rejected, while 3x3 gives exactly 9 and is accepted.
        return width * height >= MINIMUM_SLOTS;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return SERIALIZER.get();
    }

    // 成品被取走时清空整个合成格：原版合成每格只扣 1 个，
    // 这里把整格清空，使堆叠在格子里的吸灵石全部消耗。
    @SubscribeEvent
    public static void onCrafted(final PlayerEvent.ItemCraftedEvent event) {
        // The grid is read again at event time, so unrelated crafts or grids that no longer hold
        // exactly 1 and 64 are left alone.
        if (!(event.getInventory() instanceof final CraftingContainer grid)) return;
        if (!read(grid).works()) return;                                               // 不是我们的食谱
        final ItemStack made = event.getCrafting();
        // The output must also be one of the tier buckets, so a grid that happens to match but
        // produced something else is not cleared.
        if (made.m_41619_() || !isSpiritualWaterBucket(made)) return;                  // 不是任何一种灵水桶
        for (int slot = 0; slot < grid.m_6643_(); slot++) {
            grid.m_6836_(slot, ItemStack.f_41583_);
        }
    }

    /** 是否为任一品阶的灵水桶。 */
    private static boolean isSpiritualWaterBucket(final ItemStack stack) {
        // This scans every tier from sources(), so any tier's bucket counts as a match.
        for (final Fluid water : WaterTierLookup.sources()) {
            if (stack.m_150930_(WaterTierLookup.bucketFor(water))) return true;
        }
        return false;
    }

    /** 注册序列化器与取走时拦截。 */
    public static void register(final IEventBus modBus) {
        SERIALIZERS.register(modBus);
        // onCrafted is static, which is why registering the class object on the Forge bus is
        // enough.
        MinecraftForge.EVENT_BUS.register(StoneDissolveRecipe.class);
    }

    /** 一次扫描的结果；{@code works()} 定义「这张格子就是一张有效食谱」。 */
    private record Reading(int buckets, int stones, long qi, boolean clean) {
        /**
         * The counts must be exact: 65 stones or 2 buckets both fail, as does any foreign item.
         */
        boolean works() { return clean && buckets == 1 && stones == 64; }
    }
}
