package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every spiritual-water tier in this mod, and a safe way to ask questions about them.
 *
 * The tiers are never written down as fact. They are found by name in the fluid
 * registry, so a tier that is not registered yet is simply not there, and the base
 * water is always there.
 */
public final class WaterTierLookup {

    private WaterTierLookup() {}

    /** Every tier's source fluid has this marker in its registry path. */
    public static final String MARKER = "spiritual_water";

    /** Flowing variants end their registry path with this. */
    public static final String FLOWING_SUFFIX = "_flowing";

    public static final int QI_PER_MILLIBUCKET = 640;

    /**
     * The unmarked spiritual water, which is what a tier falls back to.
     */
    public static Fluid base() {
        return SpiritualWater.SPIRITUAL_WATER.get();
    }

    /** The bucket that fetches this water, or an empty bucket when it has none. */
    public static Item bucketFor(Fluid water) {
        if (water == null || water == Fluids.f_76191_) return Items.f_42446_;
        Item bucket = water.m_6859_();
        return (bucket == null || bucket == Items.f_41852_) ? Items.f_42446_ : bucket;
    }

    /** Cached results of sources() and types(). */
    private static volatile List<Fluid> cachedSources;
    private static volatile List<FluidType> cachedTypes;

    /** Source fluids of every tier, found once in the fluid registry. An empty result is not cached. */
    public static List<Fluid> sources() {
        List<Fluid> out = cachedSources;
        if (out != null) return out;

        List<Fluid> found = new ArrayList<>();
        for (ResourceLocation id : ForgeRegistries.FLUIDS.getKeys()) {
            if (!id.m_135827_().equals("teldavo_realm_expansion")) continue;
            String path = id.m_135815_();
            if (path.contains(MARKER) && !path.endsWith(FLOWING_SUFFIX)) {
                Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
                if (fluid != null && fluid != Fluids.f_76191_) found.add(fluid);
            }
        }
        if (found.isEmpty()) return List.of();
        out = List.copyOf(found);
        cachedSources = out;
        return out;
    }

    /**
     * The distinct fluid types of every tier available, in the order of sources().
     */
    public static List<FluidType> types() {
        List<FluidType> out = cachedTypes;
        if (out != null) return out;

        Set<FluidType> found = new LinkedHashSet<>();
        for (Fluid fluid : sources()) {
            FluidType type = fluid.getFluidType();
            if (type != null) found.add(type);
        }
        if (found.isEmpty()) return List.of();
        out = List.copyOf(found);
        cachedTypes = out;
        return out;
    }

    /** A tier by the path of its source fluid. */
    public static Fluid byRegistryName(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Fluid fluid : sources()) {
            ResourceLocation key = ForgeRegistries.FLUIDS.getKey(fluid);
            if (key != null && key.m_135815_().equals(id)) return fluid;
        }
        return null;
    }

    /** Whether the fluid is the same as any spiritual-water tier. */
    public static boolean isSpiritual(Fluid fluid) {
        if (fluid == null || fluid == Fluids.f_76191_) return false;
        for (Fluid tier : sources()) {
            if (fluid.m_6212_(tier)) return true;
        }
        return false;
    }

    public static boolean isSpiritual(FluidState state) {
        return state != null && !state.m_76178_() && isSpiritual(state.m_76152_());
    }

    /**
     * Ordinary water, and not one of ours.
     */
    public static boolean isPlainWater(FluidState state) {
        return state != null && !state.m_76178_() && state.m_76152_().m_6212_(Fluids.f_76193_);
    }

    /** Forget the cached tiers, so the next asking looks again. */
    public static void forget() {
        cachedSources = null;
        cachedTypes = null;
    }

    // ----- Which tier is wanted -------------------------------------------------------

    /** How chooseTier picks a tier from the dissolved qi and stones. */
    public interface TierChooser {
        /** If this is null or not a known tier, the base water takes its place. */
        Fluid choose(long qiDissolved, int stonesDissolved);
    }

    private static final TierChooser PLAIN = (qi, stones) -> base();
    private static volatile TierChooser chooser = PLAIN;

    /** Install the chooser used by chooseTier. Null puts the plain one back. */
    public static void setTierChooser(TierChooser c) {
        chooser = c == null ? PLAIN : c;
    }

    public static Fluid chooseTier(long qiDissolved, int stonesDissolved) {
        Fluid tier = chooser.choose(qiDissolved, stonesDissolved);
        // Anything that is not a known tier falls back to the base water.
        return isSpiritual(tier) ? tier : base();
    }
}
