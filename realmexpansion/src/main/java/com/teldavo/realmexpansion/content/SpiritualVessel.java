/*
 * Tracks a fluid vessel's state entirely in its item-stack tag and moves it along three clocks:
 * growth from being carried, plain water turning into spiritual water, and the vessel's own tier
 * rising after it soaks in higher-grade spiritual water. One item is registered per
 * VesselClock.Kind, and all of them go into the SpiritualWater creative tab. The clock methods
 * age, ripen and steep each take the current game time, stamp a start time on first sight and
 * return whether they changed the tag. The until* methods read those same start times to report
 * remaining ticks, or -1 when that clock is not running. Capacity is derived from the kind, the
 * growth count and the tier together.
 */
package com.teldavo.realmexpansion.content;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵瓶 —— 一只装水的容器，也是一座养在身边的时钟：
 *
 *    ✦ 揣在身上越久，可装的水越多，最多长大 {@link #MAX_DOUBLINGS} 次。
 *    ✦ 装着普通水，放满 {@link #WATER_RIPENS_AFTER} 便自己化为灵水。
 *    ✦ 装着比瓶本身更高阶的灵水，泡满一日，瓶便升到那一阶。
 *
 * 瓶的种类见 {@link #KINDS}，各种类的容量见 {@link VesselClock}；乘御之法见 {@link SteepedFlight}。
 */
public final class SpiritualVessel {

    private SpiritualVessel() {}

    /** 一桶，单位 mB。 */
    public static final int ONE_BUCKET = 1000;

    /** 一日的 tick 数；灵水泡瓶升阶所需的时长。 */
    public static final int DAY = 24000;

    /** 每长大一次所需的揣带时长。 */
    public static final long GROWTH_INTERVAL = 72_000L;

    /** 最多长大几次。 */
    public static final int MAX_DOUBLINGS = 8;

    /** 普通水在瓶中放满这么久，便化为灵水。 */
    public static final long WATER_RIPENS_AFTER = 48_000L;

    /** 灵瓶的各个种类。 */
    public static final Supplier<VesselClock.Kind[]> KINDS = VesselClock.Kind::values;

    /**
     * 瓶在物品 NBT 里用到的标签。
     * {@code TAG_TIER} 记的是已炼到的阶（{@link WaterGrade} 的序号）；没有它时瓶还是凡瓶。
     */
    public static final String TAG_HELD_SINCE  = "VesselHeldSince";
    /**
     * Written only by age, which stores the number of full growth intervals carried rather than
     * adding one step at a time.
     */
    public static final String TAG_DOUBLINGS   = "VesselDoublings";
    /**
     * Start of the plain-water timer; ripen removes it at its next check once the contents are no
     * longer plain water.
     */
    public static final String TAG_WATER_SINCE = "VesselWaterSince";
    public static final String TAG_TIER        = "VesselTier";
    /**
     * Start of the current soak; cleared when the tier rises, or when the contents stop outranking
     * the vessel.
     */
    public static final String TAG_TIER_SINCE  = "VesselTierSince";
    /**
     * Key of the stored fluid compound, read and written both here in ripen and by contents and
     * store on the item.
     */
    public static final String TAG_FLUID       = "Fluid";

    // ======================================================================
    //  注册
    // ======================================================================

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Filled in enum order by the static block below, and EnumMap iterates in that order, so the
     * creative tab lists vessels in Kind declaration order.
     */
    private static final Map<VesselClock.Kind, RegistryObject<SpiritualVesselItem>> BY_KIND =
            new EnumMap<>(VesselClock.Kind.class);

    static {
        for (VesselClock.Kind kind : VesselClock.Kind.values()) {
            // Each kind registers under its own registryName, and the lambda captures that kind,
            // so each item is built with the right kind when the registry asks for it.
            BY_KIND.put(kind, ITEMS.register(kind.registryName(),
                    () -> new SpiritualVesselItem(kind)));
        }
    }

    public static RegistryObject<SpiritualVesselItem> of(VesselClock.Kind kind) {
        return BY_KIND.get(kind);
    }

    public static Map<VesselClock.Kind, RegistryObject<SpiritualVesselItem>> all() {
        // Read-only view, so callers can iterate the vessels but cannot add or swap entries.
        return Collections.unmodifiableMap(BY_KIND);
    }

    public static void register(IEventBus modBus) {
        // Hooks the deferred register into the mod bus so its entries get registered, then adds
        // the tab listener; both need this single call with the mod bus.
        ITEMS.register(modBus);
        modBus.addListener(SpiritualVessel::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires for every tab, and vessels go only into the one whose key matches
        // SpiritualWater.TAB.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (RegistryObject<SpiritualVesselItem> vessel : BY_KIND.values()) {
            event.accept(vessel);
        }
    }

    // ======================================================================
    //  瓶的状态
    // ======================================================================

    /**
     * 这件东西是不是灵瓶，不问它炼成了哪一阶。
     */
    public static boolean isVessel(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof SpiritualVesselItem;
    }

    public static int doublings(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return 0;
        }
        // Clamps a stale or hand-edited value into 0..MAX_DOUBLINGS, for example a stored 12 reads
        // as 8 and -3 reads as 0.
        return Math.min(MAX_DOUBLINGS, Math.max(0, tag.m_128451_(TAG_DOUBLINGS)));
    }

    /**
     * 它此刻的容量；不是灵瓶时按一桶算。
     */
    public static int capacity(ItemStack stack) {
        if (stack.m_41720_() instanceof SpiritualVesselItem vessel) {
            // Growth and tier both feed VesselClock.capacityAfter, so the result changes whenever
            // age or raiseTo writes the tag.
            return VesselClock.capacityAfter(vessel.kind(), doublings(stack), tier(stack));
        }
        return ONE_BUCKET;
    }

    /**
     * 它已炼到的阶。-1 即是还没炼过的凡瓶。
     */
    public static int tier(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_TIER)) {
            // Clamps into -1..last WaterGrade index so grade() can index values() without running
            // out of range.
            return Math.max(-1, Math.min(WaterGrade.values().length - 1, tag.m_128451_(TAG_TIER)));
        }
        return -1;
    }

    /**
     * 它已炼到的阶对应的水等级；凡瓶为 null。
     *
     * 这是瓶自己的阶，跟瓶里现装的是哪一种水不是一回事。
     */
    public static WaterGrade grade(ItemStack stack) {
        int tier = tier(stack);
        // The stored tier is the WaterGrade ordinal that raiseTo writes, so it maps straight back
        // to the grade.
        return tier < 0 ? null : WaterGrade.values()[tier];
    }

    /**
     * 把瓶升到 {@code grade} 那一阶。
     *
     * 只往上升，不往下按；升成功才返回 true。
     */
    public static boolean raiseTo(ItemStack stack, WaterGrade grade) {
        if (grade == null || !(stack.m_41720_() instanceof SpiritualVesselItem)) {
            return false;
        }
        // Refuses equal or lower grades, for example a tier-2 vessel offered ordinal 2 or 1 stays
        // as it is; a plain vessel at -1 accepts any grade, since every ordinal is at least 0.
        if (grade.ordinal() <= tier(stack)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_TIER, grade.ordinal());
        // 升阶之后，泡制计时作废。
        tag.m_128473_(TAG_TIER_SINCE);
        return true;
    }

    /**
     * 瓶里装着比瓶本身更高阶的灵水时，泡满一日便升到那一阶。
     *
     * 返回值是 NBT 有没有改动。
     */
    public static boolean steep(ItemStack stack, long gameTime) {
        if (!(stack.m_41720_() instanceof SpiritualVesselItem)) {
            return false;
        }
        // A null grade means plain water, another fluid or nothing, and none of these starts a
        // soak.
        WaterGrade inside = SpiritualWater.tierOf(SpiritualVesselItem.contents(stack).getFluid());
        CompoundTag tag = stack.m_41784_();
        if (inside != null && inside.ordinal() > tier(stack)) {
            // The first check with a higher grade inside only stamps the start and reports a
            // change; the day is counted from here.
            if (!tag.m_128441_(TAG_TIER_SINCE)) {
                tag.m_128356_(TAG_TIER_SINCE, gameTime);
                return true;
            }
            // Example: a soak started at 10000 and checked at 30000 has run 20000, less than DAY,
            // so nothing happens; from 34000 on, the tier is raised.
            if (gameTime - tag.m_128454_(TAG_TIER_SINCE) < DAY) {
                return false;
            }
            // raiseTo also drops the soak start, so a still higher grade poured in later begins a
            // fresh day.
            return raiseTo(stack, inside);
        }
        // 水撤了或者不再比瓶高阶，泡制计时作废
        if (tag.m_128441_(TAG_TIER_SINCE)) {
            tag.m_128473_(TAG_TIER_SINCE);
            return true;
        }
        return false;
    }

    /**
     * 距升阶还剩多少 tick；没在泡制时为 -1。
     */
    public static long untilTier(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_TIER_SINCE)) {
            return -1L;
        }
        // Example: soak started at 5000, now 20000, gives 5000 + 24000 - 20000 = 9000; once
        // overdue it shows 0 until the next steep check raises the tier.
        return Math.max(0L, tag.m_128454_(TAG_TIER_SINCE) + DAY - now);
    }

    /**
     * 它从何时起揣在身上；从没揣过即是 0。
     */
    public static long heldSince(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // The tooltip treats 0 as never carried and hides the growth countdown for it.
        return tag == null ? 0L : tag.m_128454_(TAG_HELD_SINCE);
    }

    // ======================================================================
    //  养长
    // ======================================================================

    /**
     * 看它是不是又该长大一次了，该长便长。头一回只记下起始时刻。
     *
     * 返回值是 NBT 有没有改动。
     */
    public static boolean age(ItemStack stack, long gameTime) {
        CompoundTag tag = stack.m_41784_();
        // The first check only stamps the start and resets growth to 0; later checks measure from
        // this time.
        if (!tag.m_128441_(TAG_HELD_SINCE)) {
            tag.m_128356_(TAG_HELD_SINCE, gameTime);
            tag.m_128405_(TAG_DOUBLINGS, 0);
            return true;
        }

        long carried = gameTime - tag.m_128454_(TAG_HELD_SINCE);
        if (carried < GROWTH_INTERVAL) {
            return false;
        }
        // Growth is recomputed from the total time carried, for example 150000 ticks gives 150000
        // / 72000 = 2; the cap holds it at MAX_DOUBLINGS however long it is kept.
        int earned = (int) Math.min(MAX_DOUBLINGS, carried / GROWTH_INTERVAL);
        // Never lowers the count, so a larger value already stored is left alone.
        if (earned <= doublings(stack)) {
            return false;
        }
        tag.m_128405_(TAG_DOUBLINGS, earned);
        return true;
    }

    /**
     * 距下一次长大还剩多少 tick；已长满即是 -1，
     * 还没开始揣带时即是一个完整的间隔。
     */
    public static long untilNextDoubling(ItemStack stack, long now) {
        int had = doublings(stack);
        if (had >= MAX_DOUBLINGS) {
            return -1L;
        }
        long since = heldSince(stack);
        if (since == 0L) {
            return GROWTH_INTERVAL;
        }
        // Due time is the start plus one interval more than already earned, for example a start at
        // 1000 with 2 doublings gives 1000 + 3 * 72000 = 217000.
        long due = since + (had + 1L) * GROWTH_INTERVAL;
        return Math.max(0L, due - now);
    }

    // ======================================================================
    //  水
    // ======================================================================

    /**
     * 是不是普通水。
     */
    public static boolean isPlainWater(FluidStack fluid) {
        return !fluid.isEmpty() && fluid.getFluid().m_6212_(Fluids.f_76193_);
    }

    /**
     * 是不是灵水，哪一等都算。
     */
    public static boolean isSpiritualWater(FluidStack fluid) {
        // Any fluid that SpiritualWater.tierOf maps to a grade counts, whatever that grade is.
        return !fluid.isEmpty() && SpiritualWater.tierOf(fluid.getFluid()) != null;
    }

    /**
     * 它收的货：普通水，或者一切灵水。别的液体一概不收。
     */
    public static boolean accepts(FluidStack fluid) {
        return isPlainWater(fluid) || isSpiritualWater(fluid);
    }

    /**
     * 瓶里的普通水放满 {@link #WATER_RIPENS_AFTER}，便化为灵水。
     *
     * 一旦瓶里不是普通水，计时便断，下回还得从头算。
     * 返回值是 NBT 有没有改动。
     */
    public static boolean ripen(ItemStack stack, long gameTime) {
        CompoundTag tag = stack.m_41783_();
        // Reads the fluid straight from the tag, so a stack with no tag, or no fluid entry, counts
        // as empty.
        FluidStack held = tag != null && tag.m_128441_(TAG_FLUID)
                ? FluidStack.loadFluidStackFromNBT(tag.m_128469_(TAG_FLUID))
                : FluidStack.EMPTY;

        if (!isPlainWater(held)) {
            // Leaving plain water drops the timer, so a later refill waits the full
            // WATER_RIPENS_AFTER again.
            if (tag != null && tag.m_128441_(TAG_WATER_SINCE)) {
                tag.m_128473_(TAG_WATER_SINCE);
                return true;
            }
            return false;
        }

        CompoundTag own = stack.m_41784_();
        if (!own.m_128441_(TAG_WATER_SINCE)) {
            own.m_128356_(TAG_WATER_SINCE, gameTime);
            return true;
        }
        // Example: stamped at 1000, the water turns at the first check at or after 49000.
        if (gameTime - own.m_128454_(TAG_WATER_SINCE) < WATER_RIPENS_AFTER) {
            return false;
        }

        // The amount is kept, so 3000 mB of water becomes 3000 mB of
        // SpiritualWater.SPIRITUAL_WATER; dropping the timer afterwards stops further ripen work
        // on it.
        FluidStack turned = new FluidStack(SpiritualWater.SPIRITUAL_WATER.get(), held.getAmount());
        own.m_128365_(TAG_FLUID, turned.writeToNBT(new CompoundTag()));
        own.m_128473_(TAG_WATER_SINCE);
        return true;
    }

    /**
     * 距普通水化为灵水还剩多少 tick；不在计时便是 -1。
     */
    public static long untilWaterTurns(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_WATER_SINCE)) {
            return -1L;
        }
        // Reports 0 rather than a negative number when the change is due but no check has run yet.
        return Math.max(0L, tag.m_128454_(TAG_WATER_SINCE) + WATER_RIPENS_AFTER - now);
    }

    // ======================================================================
    //  提示文字
    // ======================================================================

    /**
     * 把 tick 数写成可读的时长，交给 {@link VesselClock} 去写。
     */
    public static String spellOutTicks(long ticks) {
        return VesselClock.spellOutTicks(ticks);
    }
}
