/*
 * Registers one vessel item for each VesselClock.Kind and gives central lookups from kind, grade
 * or stack to that item and to its capacity and grade. register must be given the mod event bus.
 * It attaches the deferred item register and the creative-tab listener, which places each vessel
 * right after its grade's water bucket. The accepts methods are the single fluid rule used by both
 * the item's capability and its scoop logic.
 */
package com.teldavo.realmexpansion.content;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The spiritual vessels: one item per VesselClock.Kind, each holding a fixed
 * number of buckets of spiritual water.
 */
public final class SpiritualVessel {

    /**
     * Fluid amounts are in millibuckets, as Forge fluid stacks count them, so one bucket is 1000.
     */
    public static final int ONE_BUCKET = 1000;

    /** NBT key the vessel's contents are stored under. */
    public static final String TAG_FLUID = "Fluid";

    private SpiritualVessel() {}

    /* ----- the items ----- */

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * The map is filled once, in the static initializer. The items themselves are only built when
     * the registry calls each supplier.
     */
    private static final Map<VesselClock.Kind, RegistryObject<SpiritualVesselItem>> BY_KIND =
            new EnumMap<>(VesselClock.Kind.class);

    static {
        for (VesselClock.Kind kind : VesselClock.Kind.values()) {
            // Each lambda captures its own loop variable, so every supplier builds the item for
            // the matching kind.
            BY_KIND.put(kind, ITEMS.register(kind.registryName(), () -> new SpiritualVesselItem(kind)));
        }
    }

    public static RegistryObject<SpiritualVesselItem> of(VesselClock.Kind kind) {
        // A null kind gives null, because EnumMap.get returns null for a key that is not present.
        return BY_KIND.get(kind);
    }

    public static RegistryObject<SpiritualVesselItem> of(WaterGrade grade) {
        return BY_KIND.get(VesselClock.Kind.of(grade));
    }

    public static Map<VesselClock.Kind, RegistryObject<SpiritualVesselItem>> all() {
        // This is a read-only view of the live map and not a copy.
        return Collections.unmodifiableMap(BY_KIND);
    }

    /** Attach to the mod event bus. */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SpiritualVessel::fillCreativeTab);
    }

    /* ----- creative tab: each vessel right after its grade's bucket ----- */

    // The tab belongs to the water (SpiritualWater); each vessel is placed
    // directly behind the water bucket of its own grade.
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tabs other than the water tab are ignored.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (VesselClock.Kind kind : VesselClock.Kind.values()) {
            ItemStack bucket = new ItemStack(SpiritualWater.set(kind.grade()).bucket().get());
            ItemStack vessel = new ItemStack(BY_KIND.get(kind).get());
            event.getEntries().putAfter(bucket, vessel, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /* ----- queries on held stacks ----- */

    public static boolean isVessel(ItemStack stack) {
        // An empty stack counts as not a vessel, whatever its item is.
        return !stack.m_41619_() && stack.m_41720_() instanceof SpiritualVesselItem;
    }

    public static VesselClock.Kind kindOf(ItemStack stack) {
        // Any stack whose item is not a vessel yields null.
        return stack.m_41720_() instanceof SpiritualVesselItem vessel ? vessel.kind() : null;
    }

    public static int capacity(ItemStack stack) {
        VesselClock.Kind kind = kindOf(stack);
        // When the stack is not a vessel, its capacity falls back to one bucket.
        return kind == null ? ONE_BUCKET : kind.capacity();
    }

    public static WaterGrade grade(ItemStack stack) {
        VesselClock.Kind kind = kindOf(stack);
        return kind == null ? null : kind.grade();
    }

    /* ----- what may enter, in one place for every vessel ----- */

    /** Whether the fluid is spiritual water of any grade. */
    public static boolean isSpiritualWater(FluidStack fluid) {
        // The stack must be non-null here; unlike accepts, this method does not check for null.
        return !fluid.isEmpty() && SpiritualWater.tierOf(fluid.getFluid()) != null;
    }

    /**
     * Whether a vessel of this kind takes the fluid. VesselClock decides from
     * the fluid's grade, which is null when the fluid is not spiritual water.
     */
    public static boolean accepts(VesselClock.Kind kind, FluidStack fluid) {
        // Null and empty stacks are refused before VesselClock is asked. VesselClock is then given
        // a null grade for fluids that are not spiritual water, and a null kind when a stack that
        // is not a vessel came in through the overload below.
        return fluid != null && !fluid.isEmpty()
                && VesselClock.accepts(kind, SpiritualWater.tierOf(fluid.getFluid()));
    }

    public static boolean accepts(ItemStack vessel, FluidStack fluid) {
        return accepts(kindOf(vessel), fluid);
    }
}
