/*
 * Entry point that wires the expansion into Forge, but only while the base cultivation mod is
 * loaded. Without it the constructor logs one error and returns before anything is registered.
 * With it, the constructor registers the common config and attaches two config listeners. It then
 * hands the mod event bus to each content class in turn, registers the network, and logs a startup
 * line. Both the load and reload listeners run the same three sync steps, and only for this mod's
 * own config spec. The static methods expose that spec, the list of pickable presets, and a way to
 * apply a preset by name.
 */
package com.teldavo.realmexpansion;

import com.mojang.logging.LogUtils;
import com.teldavo.realmexpansion.config.CurvePreset;
import com.teldavo.realmexpansion.config.GradeSync;
import com.teldavo.realmexpansion.config.NpcPresets;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.ValueSync;
import com.teldavo.realmexpansion.content.AirArray;
import com.teldavo.realmexpansion.content.AscensionGates;
import com.teldavo.realmexpansion.content.DemonicLiquid;
import com.teldavo.realmexpansion.content.DemonicSprings;
import com.teldavo.realmexpansion.content.ElementWood;
import com.teldavo.realmexpansion.content.GradedPills;
import com.teldavo.realmexpansion.content.HardenedSpiritObsidian;
import com.teldavo.realmexpansion.content.ImmortalApple;
import com.teldavo.realmexpansion.content.LevitatingGrass;
import com.teldavo.realmexpansion.content.MyriadGates;
import com.teldavo.realmexpansion.content.MyriadPlanes;
import com.teldavo.realmexpansion.content.MyriadShapes;
import com.teldavo.realmexpansion.content.PlaneFeatures;
import com.teldavo.realmexpansion.content.QiAbsorption;
import com.teldavo.realmexpansion.content.RealmStones;
import com.teldavo.realmexpansion.content.SkyPools;
import com.teldavo.realmexpansion.content.SpiritBottle;
import com.teldavo.realmexpansion.content.SpiritMeal;
import com.teldavo.realmexpansion.content.SpiritMilk;
import com.teldavo.realmexpansion.content.SpiritMoon;
import com.teldavo.realmexpansion.content.SpiritObsidian;
import com.teldavo.realmexpansion.content.SpiritObsidianCuts;
import com.teldavo.realmexpansion.content.SpiritObsidianGlass;
import com.teldavo.realmexpansion.content.SpiritSaplings;
import com.teldavo.realmexpansion.content.SpiritScoop;
import com.teldavo.realmexpansion.content.SpiritStoneBlocks;
import com.teldavo.realmexpansion.content.SpiritStoneCuts;
import com.teldavo.realmexpansion.content.SpiritStoneDissolve;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualFlowers;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.SpiritualSea;
import com.teldavo.realmexpansion.content.SpiritualVessel;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.StarChart;
import com.teldavo.realmexpansion.content.SteepedBlocks;
import com.teldavo.realmexpansion.content.SteepedBows;
import com.teldavo.realmexpansion.content.SteepedFood;
import com.teldavo.realmexpansion.content.SteepedHorseArmor;
import com.teldavo.realmexpansion.content.SteepedKit;
import com.teldavo.realmexpansion.content.StillFalls;
import com.teldavo.realmexpansion.content.StillWater;
import com.teldavo.realmexpansion.content.StructureSites;
import com.teldavo.realmexpansion.content.VesselRitual;
import com.teldavo.realmexpansion.content.WorldMaterials;
import com.teldavo.realmexpansion.content.WorldSounds;
import com.teldavo.realmexpansion.content.XiaoWorlds;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Layered Realm Expansion for teldavo_cultivation.
 *
 * The base mod is a required dependency. If it is absent the mod logs a
 * CRITICAL error and registers nothing.
 */
@Mod(TeldavoRealmExpansion.MOD_ID)
public class TeldavoRealmExpansion {

    public static final String MOD_ID = "teldavo_realm_expansion";

    /** The original mod this expansion builds on; everything here activates
     *  only while it is present. */
    public static final String DEPENDENCY_MOD_ID = "teldavo_cultivation";

    /**
     * SLF4J logger used only for startup messages here; event and diagnostic messages go through
     * RealmExpansionLog's separate log4j logger.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * FML builds this once and passes in its loading context; every registration below fetches the
     * mod event bus from that context.
     */
    public TeldavoRealmExpansion(FMLJavaModLoadingContext context) {
        if (!ModList.get().isLoaded(DEPENDENCY_MOD_ID)) {
            // Without the base there is nothing to extend: register nothing at
            // all, so the only output is this one clear message.
            LOGGER.error(
                    "[{}] CRITICAL: The original mod '{}' is not installed! "
                            + "This expansion requires the Teldavo Cultivation World mod to function. "
                            + "It does nothing on its own. Please install the original mod.",
                    MOD_ID,
                    DEPENDENCY_MOD_ID);
            // Returning here skips the config, both listeners, every content registration, the
            // network and the success log, so the mod stays inert.
            return;
        }

        // The config is registered before the listeners are attached; both happen in the
        // constructor, so the listeners are on the bus before any Loading or Reloading event for
        // this spec can fire.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RealmExpansionConfig.SPEC);
        // Sync the config values on the first load and again on every reload.
        context.getModEventBus().addListener(TeldavoRealmExpansion::onConfigLoad);
        // Reloading reuses the same sync sequence as Loading, so edits made while the game runs
        // are applied without a restart.
        context.getModEventBus().addListener(TeldavoRealmExpansion::onConfigReload);
        // Each content class attaches itself to the same mod event bus. This runs only in the
        // branch where the base mod is present.
        SpiritualWater.register(context.getModEventBus());
        SpiritualVessel.register(context.getModEventBus());
        QiAbsorption.register(context.getModEventBus());
        SpiritObsidian.register(context.getModEventBus());
        SpiritObsidianCuts.register(context.getModEventBus());
        HardenedSpiritObsidian.register(context.getModEventBus());
        SpiritObsidianGlass.register(context.getModEventBus());
        SpiritStoneBlocks.register(context.getModEventBus());
        DemonicLiquid.register(context.getModEventBus());
        DemonicSprings.register(context.getModEventBus());
        SpiritStoneDissolve.register(context.getModEventBus());
        VesselRitual.register(context.getModEventBus());
        SpiritualGear.register(context.getModEventBus());
        SpiritualLand.register(context.getModEventBus());
        SpiritualSea.register(context.getModEventBus());
        SpiritualFlowers.register(context.getModEventBus());
        SpiritMeal.register(context.getModEventBus());
        SpiritBottle.register(context.getModEventBus());
        SpiritMilk.register(context.getModEventBus());
        SpiritSaplings.register(context.getModEventBus());
        StillWater.register(context.getModEventBus());
        ImmortalApple.register(context.getModEventBus());
        SpiritStoneCuts.register(context.getModEventBus());
        ElementWood.register(context.getModEventBus());
        LevitatingGrass.register(context.getModEventBus());
        SpiritScoop.register(context.getModEventBus());
        StarChart.register(context.getModEventBus());
        GradedPills.register(context.getModEventBus());
        SteepedBlocks.register(context.getModEventBus());
        SteepedFood.register(context.getModEventBus());
        SteepedBows.register(context.getModEventBus());
        SteepedKit.register(context.getModEventBus());
        SteepedHorseArmor.register(context.getModEventBus());
        SpiritMoon.register(context.getModEventBus());
        XiaoWorlds.register(context.getModEventBus());
        WorldMaterials.register(context.getModEventBus());
        SkyPools.register(context.getModEventBus());
        StillFalls.register(context.getModEventBus());
        MyriadPlanes.register(context.getModEventBus());
        PlaneFeatures.register(context.getModEventBus());
        MyriadShapes.register(context.getModEventBus());
        WorldSounds.register(context.getModEventBus());
        StructureSites.register(context.getModEventBus());
        AirArray.register(context.getModEventBus());
        AscensionGates.register(context.getModEventBus());
        MyriadGates.register(context.getModEventBus());
        SpiritStoneLevels.register(context.getModEventBus());
        RealmStones.register(context.getModEventBus());
        // Network registration takes no bus argument and runs after every content class has been
        // handed the bus.
        RealmExpansionNetwork.register();

        // Reached only when the dependency check passed and every registration call above returned
        // without throwing.
        LOGGER.info("[{}] Teldavo Realm Expansion initialized - requires '{}'.",
                MOD_ID,
                DEPENDENCY_MOD_ID);
    }

    /** Sync the config values once the config is loaded. */
    private static void onConfigLoad(final ModConfigEvent.Loading event) {
        // Identity comparison against the registered spec means config events for any other spec
        // are ignored.
        if (event.getConfig().getSpec() == RealmExpansionConfig.SPEC) {
            // These three steps run in the same order as in the Reloading handler. Any change to
            // the order or the arguments must be made in both places.
            ValueSync.syncAll();
            GradeSync.pass(true);
            RealmExpansionConfig.publishWaterNumbers();
        }
    }

    /** Sync the config values again whenever the config is reloaded. */
    private static void onConfigReload(final ModConfigEvent.Reloading event) {
        // Same spec identity check as in the Loading handler, so only reloads of this mod's config
        // trigger the sync.
        if (event.getConfig().getSpec() == RealmExpansionConfig.SPEC) {
            ValueSync.syncAll();
            GradeSync.pass(true);
            RealmExpansionConfig.publishWaterNumbers();
        }
    }

    /** The config spec field itself. */
    public static ForgeConfigSpec getTeldavoConfigSpec() {
        // Returns the very instance that was registered and that both handlers compare against by
        // identity.
        return RealmExpansionConfig.SPEC;
    }

    /** Presets that can be picked by name: the curve presets followed by the
     *  NPC presets. */
    public static java.util.List<String[]> getTeldavoPresets() {
        // Copying into a new ArrayList gives a list that can grow, so the NPC presets can be
        // appended after the curve presets.
        java.util.List<String[]> out = new java.util.ArrayList<>(CurvePreset.offered());
        // NPC presets come after the curve presets, so curve presets always appear first in the
        // returned list.
        out.addAll(NpcPresets.offered());
        // List.copyOf yields an unmodifiable list and throws NullPointerException if either source
        // supplied a null entry. The copy is shallow, so the String[] elements are the same
        // arrays.
        return java.util.List.copyOf(out);
    }

    /** Apply a preset by name, as an NPC preset if one owns the name, otherwise
     *  as a curve preset. */
    public static boolean applyTeldavoPreset(String name) {
        // The NPC check comes first, so a name owned by both kinds is applied as an NPC preset.
        // Its curve preset is then never reached.
        if (NpcPresets.owns(name)) {
            return NpcPresets.apply(name);
        }
        // Any name not owned by an NPC preset falls through to the curve presets, and their
        // boolean result is returned unchanged.
        return RealmExpansionConfig.pickCurvePreset(name);
    }

}
