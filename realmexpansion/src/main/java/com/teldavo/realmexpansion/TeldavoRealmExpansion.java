/*
 * Entry point for a Forge mod that refuses to do anything unless the mod named by
 * DEPENDENCY_MOD_ID is loaded; when it is, the constructor primes SectsBridge, registers a common
 * config, adds config listeners to the mod event bus, then hands that same bus to every content
 * class and registers the two network channels. The two config listeners push config values out
 * through ValueSync, GradeSync and RealmExpansionConfig, and the reload listener also resyncs
 * records and vessel shares. Static helpers expose the config spec and the combined list of curve
 * and NPC presets, and apply a preset by name.
 */
package com.teldavo.realmexpansion;

import com.mojang.logging.LogUtils;
import com.teldavo.realmexpansion.config.CurvePreset;
import com.teldavo.realmexpansion.config.GradeSync;
import com.teldavo.realmexpansion.config.NpcPresets;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.ValueSync;
import com.teldavo.realmexpansion.content.AirArray;
import com.teldavo.realmexpansion.content.AirGauge;
import com.teldavo.realmexpansion.content.AirlockFrame;
import com.teldavo.realmexpansion.content.AscensionGates;
import com.teldavo.realmexpansion.content.BloodSeal;
import com.teldavo.realmexpansion.content.CondensedObsidianSet;
import com.teldavo.realmexpansion.content.CosmicGases;
import com.teldavo.realmexpansion.content.CultivationBeads;
import com.teldavo.realmexpansion.content.CultivationRecord;
import com.teldavo.realmexpansion.content.DemonicLiquid;
import com.teldavo.realmexpansion.content.DemonicSprings;
import com.teldavo.realmexpansion.content.DilutedCatch;
import com.teldavo.realmexpansion.content.DilutedWater;
import com.teldavo.realmexpansion.content.ElementWood;
import com.teldavo.realmexpansion.content.FloatingIsles;
import com.teldavo.realmexpansion.content.GasValves;
import com.teldavo.realmexpansion.content.GlowBars;
import com.teldavo.realmexpansion.content.GradedPills;
import com.teldavo.realmexpansion.content.GuardingJades;
import com.teldavo.realmexpansion.content.HardenedSpiritObsidian;
import com.teldavo.realmexpansion.content.HigherStones;
import com.teldavo.realmexpansion.content.ImmortalApple;
import com.teldavo.realmexpansion.content.LevitatingGrass;
import com.teldavo.realmexpansion.content.LivingLining;
import com.teldavo.realmexpansion.content.MyriadGates;
import com.teldavo.realmexpansion.content.MyriadPlanes;
import com.teldavo.realmexpansion.content.MyriadShapes;
import com.teldavo.realmexpansion.content.NaturalPools;
import com.teldavo.realmexpansion.content.PlaneFeatures;
import com.teldavo.realmexpansion.content.PondBreach;
import com.teldavo.realmexpansion.content.PondCatalyst;
import com.teldavo.realmexpansion.content.PondGrowth;
import com.teldavo.realmexpansion.content.PondSurvey;
import com.teldavo.realmexpansion.content.QiAbsorption;
import com.teldavo.realmexpansion.content.RealmStones;
import com.teldavo.realmexpansion.content.RecordResync;
import com.teldavo.realmexpansion.content.RisenEssence;
import com.teldavo.realmexpansion.content.RuinedWater;
import com.teldavo.realmexpansion.content.SectsBridge;
import com.teldavo.realmexpansion.content.SkyGoggles;
import com.teldavo.realmexpansion.content.SkyPools;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.SpiritBottle;
import com.teldavo.realmexpansion.content.SpiritMeal;
import com.teldavo.realmexpansion.content.SpiritMilk;
import com.teldavo.realmexpansion.content.SpiritMoon;
import com.teldavo.realmexpansion.content.SpiritMoss;
import com.teldavo.realmexpansion.content.SpiritObsidian;
import com.teldavo.realmexpansion.content.SpiritObsidianCuts;
import com.teldavo.realmexpansion.content.SpiritObsidianGlass;
import com.teldavo.realmexpansion.content.SpiritSaplings;
import com.teldavo.realmexpansion.content.SpiritScoop;
import com.teldavo.realmexpansion.content.SpiritStoneBlocks;
import com.teldavo.realmexpansion.content.SpiritStoneCuts;
import com.teldavo.realmexpansion.content.SpiritStoneDissolve;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualEssence;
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
import com.teldavo.realmexpansion.content.StoneByHand;
import com.teldavo.realmexpansion.content.StoneDissolveRecipe;
import com.teldavo.realmexpansion.content.StructureSites;
import com.teldavo.realmexpansion.content.ThunderTempered;
import com.teldavo.realmexpansion.content.UnstableStones;
import com.teldavo.realmexpansion.content.VesselRitual;
import com.teldavo.realmexpansion.content.WateringCanister;
import com.teldavo.realmexpansion.content.WorldMaterials;
import com.teldavo.realmexpansion.content.WorldSounds;
import com.teldavo.realmexpansion.content.XiaoWorlds;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.ReservoirNetwork;
import com.teldavo.realmexpansion.network.VesselShareSync;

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
 * The expansion's entry point.
 *
 * <p>Nothing is registered unless the original mod is loaded; without it the
 * expansion logs an error and switches itself off.
 */
@Mod(TeldavoRealmExpansion.MOD_ID)
public class TeldavoRealmExpansion {

    public static final String MOD_ID = "teldavo_realm_expansion";

    /**
     * Checked once, at construction, against Forge's ModList; no later code in this class looks at
     * it again.
     */
    public static final String DEPENDENCY_MOD_ID = "teldavo_cultivation";

    /**
     * Shared static logger, also reachable by other classes through this public field.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Forge builds this once during mod loading and passes the loading context; everything here
     * runs in the order written, and all of it except the dependency check is skipped when that
     * check fails.
     */
    public TeldavoRealmExpansion(FMLJavaModLoadingContext context) {

        // On the early return nothing is registered: no config, no listeners, no content, no
        // network. The static methods below still work in that case, so getTeldavoConfigSpec
        // returns a spec that was never registered.
        if (!ModList.get().isLoaded(DEPENDENCY_MOD_ID)) {
            LOGGER.error("[{}] CRITICAL: The original mod '{}' is not installed! "
                    + "This expansion requires the Teldavo Cultivation World mod to function. "
                    + "It does nothing on its own. Please install the original mod.",
                    MOD_ID, DEPENDENCY_MOD_ID);
            return;
        }

        // Runs only on the path where the dependency is present, and before the config is
        // registered or any content sees the event bus.
        SectsBridge.primeBeastTable();

        // Registering as COMMON is what later makes Forge fire the Loading and Reloading events
        // handled below for this exact SPEC instance.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                RealmExpansionConfig.SPEC);

        // The event type SpaceSwitch::addPack receives is inferred from that method's parameter;
        // it is attached to the mod bus, not the game bus.
        context.getModEventBus().addListener(SpaceSwitch::addPack);
        // Both config handlers are static method references, so they hold no state of this
        // instance.
        context.getModEventBus().addListener(TeldavoRealmExpansion::onConfigLoad);
        context.getModEventBus().addListener(TeldavoRealmExpansion::onConfigReload);

        // Despite the name this is the mod event bus itself; every register call below gets this
        // same bus and attaches its own registrations to it.
        var deferredRegister = context.getModEventBus();

        // All content classes are wired through one shared call shape, register(bus); a new
        // content class needs its own line here or it is never registered.
        SpiritualWater.register(deferredRegister);
        DilutedWater.register(deferredRegister);
        RuinedWater.register(deferredRegister);
        WateringCanister.register(deferredRegister);
        DilutedCatch.register(deferredRegister);
        SpiritualVessel.register(deferredRegister);
        VesselRitual.register(deferredRegister);
        QiAbsorption.register(deferredRegister);
        ThunderTempered.register(deferredRegister);
        SpiritObsidian.register(deferredRegister);
        SpiritualEssence.register(deferredRegister);
        PondCatalyst.register(deferredRegister);
        PondGrowth.register(deferredRegister);
        LivingLining.register(deferredRegister);
        PondBreach.register(deferredRegister);
        SpiritObsidianCuts.register(deferredRegister);
        HardenedSpiritObsidian.register(deferredRegister);
        CondensedObsidianSet.register(deferredRegister);
        GlowBars.register(deferredRegister);
        SpiritObsidianGlass.register(deferredRegister);
        SpiritStoneBlocks.register(deferredRegister);
        DemonicLiquid.register(deferredRegister);
        DemonicSprings.register(deferredRegister);
        SpiritStoneDissolve.register(deferredRegister);
        StoneByHand.register(deferredRegister);
        StoneDissolveRecipe.register(deferredRegister);
        PondSurvey.register(deferredRegister);
        SpiritMoss.register(deferredRegister);
        GuardingJades.register(deferredRegister);
        CultivationBeads.register(deferredRegister);
        SpiritualGear.register(deferredRegister);
        SpiritualLand.register(deferredRegister);
        SpiritualSea.register(deferredRegister);
        SpiritualFlowers.register(deferredRegister);
        SpiritMeal.register(deferredRegister);
        SpiritBottle.register(deferredRegister);
        SpiritMilk.register(deferredRegister);
        SpiritSaplings.register(deferredRegister);
        StillWater.register(deferredRegister);
        ImmortalApple.register(deferredRegister);
        SpiritStoneCuts.register(deferredRegister);
        ElementWood.register(deferredRegister);
        LevitatingGrass.register(deferredRegister);
        SpiritScoop.register(deferredRegister);
        StarChart.register(deferredRegister);
        CultivationRecord.register(deferredRegister);
        BloodSeal.register(deferredRegister);
        RisenEssence.register(deferredRegister);
        GradedPills.register(deferredRegister);
        SteepedBlocks.register(deferredRegister);
        SteepedFood.register(deferredRegister);
        SteepedBows.register(deferredRegister);
        SteepedKit.register(deferredRegister);
        SteepedHorseArmor.register(deferredRegister);
        SpiritMoon.register(deferredRegister);
        XiaoWorlds.register(deferredRegister);
        WorldMaterials.register(deferredRegister);
        SkyGoggles.register(deferredRegister);
        CosmicGases.register(deferredRegister);
        SkyPools.register(deferredRegister);
        NaturalPools.register(deferredRegister);
        StillFalls.register(deferredRegister);
        FloatingIsles.register(deferredRegister);
        MyriadPlanes.register(deferredRegister);
        PlaneFeatures.register(deferredRegister);
        MyriadShapes.register(deferredRegister);
        WorldSounds.register(deferredRegister);
        StructureSites.register(deferredRegister);
        AirArray.register(deferredRegister);
        AirGauge.register(deferredRegister);
        AirlockFrame.register(deferredRegister);
        GasValves.register(deferredRegister);
        AscensionGates.register(deferredRegister);
        MyriadGates.register(deferredRegister);
        SpiritStoneLevels.register(deferredRegister);
        HigherStones.register(deferredRegister);
        UnstableStones.register(deferredRegister);
        RealmStones.register(deferredRegister);
        // The two network registrations take no bus and run last, after every content class has
        // been handed the bus.
        RealmExpansionNetwork.register();
        ReservoirNetwork.register();

        // Logged only on the success path, so its absence in a log together with the error above
        // tells which branch ran.
        LOGGER.info("[{}] Teldavo Realm Expansion initialized - requires '{}'.",
                MOD_ID, DEPENDENCY_MOD_ID);
    }

    /**
     * Pushes the freshly loaded config values out to the places that read them.
     * Already open screens are refreshed on reload; see {@link RecordResync#everyone()}.
     */
    private static void onConfigLoad(final ModConfigEvent.Loading event) {
        // Compared by reference, so events for any other config spec return immediately and only
        // RealmExpansionConfig.SPEC triggers the pushes.
        if (event.getConfig().getSpec() != RealmExpansionConfig.SPEC) return;
        // Three pushes run in this fixed order: values, then grades with true, then water numbers.
        // onConfigReload repeats the same three lines, so a change to one list belongs in the
        // other.
        ValueSync.syncAll();
        GradeSync.pass(true);
        RealmExpansionConfig.publishWaterNumbers();
    }

    /**
     * Same push when the config file is reloaded, followed by a resync of
     * records and vessel shares for everyone.
     */
    private static void onConfigReload(final ModConfigEvent.Reloading event) {
        // Same reference guard as the load handler, for the reload event.
        if (event.getConfig().getSpec() != RealmExpansionConfig.SPEC) return;
        ValueSync.syncAll();
        GradeSync.pass(true);
        RealmExpansionConfig.publishWaterNumbers();
        // These two resyncs run only on reload, and only after the three pushes above have
        // completed, so they run against the values just pushed.
        RecordResync.everyone();
        VesselShareSync.everyone();
    }

    /**
     * Always returns the same static SPEC, whether or not the constructor got far enough to
     * register it.
     */
    public static ForgeConfigSpec getTeldavoConfigSpec() {
        return RealmExpansionConfig.SPEC;
    }

    /**
     * What this expansion offers as presets: curve presets first, then NPC presets.
     */
    public static List<String[]> getTeldavoPresets() {
        // Starts a mutable list from the curve presets so the NPC presets can be appended after
        // them; with, say, two curve and three NPC entries the result holds five, curves at
        // indexes 0 and 1.
        List<String[]> out = new ArrayList<>(CurvePreset.offered());
        out.addAll(NpcPresets.offered());
        // List.copyOf makes the returned list unmodifiable and rejects null elements, but the
        // String[] entries themselves are the same arrays, not copies.
        return List.copyOf(out);
    }

    /** Applies one of the presets above; true when it happened. */
    public static boolean applyTeldavoPreset(String name) {
        // NPC presets are checked first, so a name both sources would accept is applied as an NPC
        // preset; every other name goes to pickCurvePreset, and whichever call runs supplies the
        // returned boolean.
        if (NpcPresets.owns(name)) return NpcPresets.apply(name);
        return RealmExpansionConfig.pickCurvePreset(name);
    }
}
