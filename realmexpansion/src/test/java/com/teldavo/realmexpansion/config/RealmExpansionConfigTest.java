/*
 * Tests the mod's common config end to end by editing its TOML file on disk, having Forge's
 * ConfigTracker read it again, then checking RealmExpansionConfig values, pushed-out numbers and
 * the shared player's cultivation data. Every test that edits goes through keepingTheFile, which
 * saves the file's text first and restores and reloads it in a finally block, so no test's edits
 * reach the next. mortalAtLayerOne and at reset the one shared player's data in place before a
 * test reads requirements from it. mortalAgain leaves that player a fresh mortal once the class is
 * done.
 */
package com.teldavo.realmexpansion.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.content.GradeNumbers;
import com.teldavo.realmexpansion.content.WaterNumbers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The mod's one config: its TOML file, what a change to the file pushes out, its presets and its layer numbers. */
class RealmExpansionConfigTest {

    /**
     * Runs once after every test here, so test classes that run later don't find the player left
     * at whatever realm a test here set.
     */
    @AfterAll
    static void mortalAgain() {
        CultivationCapability.get(Game.player()).orElseThrow().deserializeNBT(new CultivationData().serializeNBT());
    }

    /**
     * Game.host() is called before the path lookup so the game is up when FMLPaths.CONFIGDIR is
     * read; every helper that touches the file goes through this.
     */
    static Path file() {
        Game.host();
        return FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
    }

    /** Changes keys in the file on disk, then has the game read it again (as when a player edits the file). */
    static void edit(Map<String, Object> keys) {
        // The file is loaded before the keys are set so the keys not named keep their values when
        // it is saved; dotted keys such as values.mortal.early.layer1 address nested tables, and
        // try-with-resources closes the file even if set or save throws.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file()).build()) {
            config.load();
            keys.forEach(config::set);
            config.save();
        }
        // Without this reload the game keeps the values it read before, and the edit exists only
        // on disk.
        ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
    }

    /** Runs a body and puts the file back as it was, read again. */
    static void keepingTheFile(ThrowingBody body) throws Exception {
        // The text is captured before the body runs, so even a body that fails halfway can be
        // undone.
        String before = Files.readString(file(), StandardCharsets.UTF_8);
        try {
            body.run();
        } finally {
            // In finally so a failed assertion inside the body still puts the file back and
            // reloads it.
            Files.writeString(file(), before, StandardCharsets.UTF_8);
            ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            // The same fifteen ticks the tests wait after an edit before reading derived totals,
            // here given after the restore so later tests start from the restored values.
            Game.host().tick(15);
        }
    }

    /**
     * Lets a test body be a lambda that throws checked exceptions, which Runnable would not allow.
     */
    interface ThrowingBody {
        void run() throws Exception;
    }

    /**
     * Overwrites the live capability data with a new CultivationData's NBT and returns that same
     * object, so getMaxCultivation reads the current config; orElseThrow fails the test if the
     * player has no capability.
     */
    static CultivationData mortalAtLayerOne() {
        CultivationData data = CultivationCapability.get(Game.player()).orElseThrow();
        data.deserializeNBT(new CultivationData().serializeNBT());
        return data;
    }

    @Test
    void theOneSpecIsRegisteredAndWrittenWithEveryPart() throws Exception {
        // Each of these table headers must appear in the written file, so no part of the spec was
        // left unregistered.
        String text = Files.readString(file(), StandardCharsets.UTF_8);
        for (String table : List.of("[autoScaling]", "[values]", "[peakRoute]", "[spiritualWater]", "[waterGrades]",
                "[qiRefining]", "[foundationBuilding]", "[universe]", "[followers]", "[aura]", "[stones]", "[heavenRealms]")) {
            assertTrue(text.contains(table), table);
        }
        // An identity check: the spec Forge tracks must be the very object the mod exposes, not an
        // equal copy.
        assertTrue(ConfigTracker.INSTANCE.configs(ModConfig.Type.COMMON).stream()
                .anyMatch(c -> c.getSpec() == TeldavoRealmExpansion.getTeldavoConfigSpec()));
    }

    @Test
    void aLayerTypedInTheFileIsThatLayersRequirementAndTheTotalsFollowIt() throws Exception {
        keepingTheFile(() -> {
            // The old values are read before the edit so the expected total uses the untouched
            // layers 2 and 3 (indices 1 and 2); if those are X and Y, the new total must be 2000 +
            // X + Y.
            long middle = RealmExpansionConfig.SUB_STAGE_VALUES.get(Realm.MORTAL).get(SubStage.EARLY).number();
            long layer2 = RealmExpansionConfig.LAYER_VALUES.get(Realm.MORTAL).get(SubStage.EARLY).get(1).number();
            long layer3 = RealmExpansionConfig.LAYER_VALUES.get(Realm.MORTAL).get(SubStage.EARLY).get(2).number();
            edit(Map.of("values.mortal.early.layer1", 2000L));
            assertEquals(2000L, mortalAtLayerOne().getMaxCultivation());
            // The stage total is derived from its layers, so it is read only after the ticks that
            // follow the reload.
            Game.host().tick(15);
            long total = RealmExpansionConfig.SUB_STAGE_VALUES.get(Realm.MORTAL).get(SubStage.EARLY).number();
            assertEquals(2000L + layer2 + layer3, total, "the stage total rolls up from its layers (was " + middle + ")");
        });
        // Runs after keepingTheFile has restored the file, so agreement between the config's
        // layer-one value and the player's requirement shows the restore was read back.
        assertEquals(RealmExpansionConfig.LAYER_VALUES.get(Realm.MORTAL).get(SubStage.EARLY).get(0).number(),
                mortalAtLayerOne().getMaxCultivation(), "put back");
    }

    @Test
    void reloadingThePushesWaterAndGradeNumbersOut() throws Exception {
        keepingTheFile(() -> {
            // One edit sets a plain value and the all-grades value, which must reach the
            // GRADE_VALUES entries and the GradeNumbers array alike.
            edit(Map.of("spiritualWater.bucketEvaporateSeconds", 77, "waterGrades.all.flowDelay", 7));
            assertEquals(77, WaterNumbers.bucketEvaporateSeconds);
            assertTrue(Arrays.stream(RealmExpansionConfig.GRADE_VALUES).allMatch(g -> g.flowDelay.get() == 7),
                    "the all-grades value is copied into every grade");
            assertTrue(Arrays.stream(GradeNumbers.flowDelay).allMatch(d -> d == 7), Arrays.toString(GradeNumbers.flowDelay));
        });
        // Back at 120 once the file is restored, so the edited 77 did not stick.
        assertEquals(120, WaterNumbers.bucketEvaporateSeconds);
    }

    @Test
    void aShorterTribulationTypedInTheFileIsKept() throws Exception {
        keepingTheFile(() -> {
            // Both values must be kept exactly as typed and come through in HeavenConfig.
            edit(Map.of("heavenRealms.heavenWavesFirst", 5, "heavenRealms.heavenBoltsPerWave", 3));
            assertEquals(5, HeavenConfig.wavesFirst);
            assertEquals(3, HeavenConfig.boltsPerWave);
        });
    }

    /**
     * The layer requirements of one stage, in layer order, as a long array.
     */
    static long[] layers(Realm realm, SubStage stage) {
        return RealmExpansionConfig.LAYER_VALUES.get(realm).get(stage).stream().mapToLong(RealmExpansionConfig.Choice::number).toArray();
    }

    @Test
    void aTypedStageTotalIsSpreadOverItsLayersAndThePeakIsHeldAboveTheLateStage() throws Exception {
        keepingTheFile(() -> {
            long[] early = layers(Realm.MAHAYANA, SubStage.EARLY);
            // Typing a stage total three times the current sum must scale each layer by three,
            // within 2 for rounding; layers 100, 200, 300 would become 300, 600, 900 under a total
            // of 1800.
            edit(Map.of("values.mahayana.early.total", Arrays.stream(early).sum() * 3));
            Game.host().tick(15);
            long[] spread = layers(Realm.MAHAYANA, SubStage.EARLY);
            assertEquals(Arrays.stream(early).sum() * 3, Arrays.stream(spread).sum());
            for (int i = 0; i < early.length; i++) assertEquals(early[i] * 3, spread[i], 2, "each layer keeps its share");

            long peak = Arrays.stream(layers(Realm.MAHAYANA, SubStage.PEAK)).sum();
            // Setting late layer 1 to a fifth of the peak's sum must lift the late stage enough
            // that late sum times peakFloorMultiplier exceeds the peak, which the next assertions
            // expect the peak to be raised to exactly.
            edit(Map.of("values.mahayana.late.layer1", peak / 5));
            Game.host().tick(15);
            long floor = Math.round(Arrays.stream(layers(Realm.MAHAYANA, SubStage.LATE)).sum() * RealmExpansionConfig.peakFloorMultiplier());
            assertEquals(floor, Arrays.stream(layers(Realm.MAHAYANA, SubStage.PEAK)).sum(), "the peak is raised to the floor (was " + peak + ")");
            assertEquals(floor, RealmExpansionConfig.SUB_STAGE_VALUES.get(Realm.MAHAYANA).get(SubStage.PEAK).number());
            // After the raise, the realm total must still equal the sum of its stage totals, so it
            // too follows the changed peak.
            assertEquals(RealmExpansionConfig.SUB_STAGE_VALUES.get(Realm.MAHAYANA).values().stream().mapToLong(RealmExpansionConfig.Choice::number).sum(),
                    RealmExpansionConfig.REALM_VALUES.get(Realm.MAHAYANA).number(), "the realm total is the sum of its stages");
        });
    }

    @Test
    void presetsAreOfferedAndAPickedCurveFillsEveryBox() throws Exception {
        // Each preset row's first cell is its name; a four-cell row may carry a key path with a
        // value as its last part, as in wildCultivators/pace/2.0.
        List<String[]> offered = TeldavoRealmExpansion.getTeldavoPresets();
        assertTrue(offered.stream().anyMatch(row -> row[0].equals("Gentle")));
        assertTrue(offered.stream().anyMatch(row -> row.length == 4 && row[3].equals("wildCultivators/pace/2.0")));
        keepingTheFile(() -> {
            long before = mortalAtLayerOne().getMaxCultivation();
            // Applying Gentle must return true, set CURVE_PRESET back to None, turn
            // USE_GAME_NUMBERS off and lower the mortal early layer-one requirement.
            assertTrue(TeldavoRealmExpansion.applyTeldavoPreset("Gentle"));
            assertEquals("None", RealmExpansionConfig.CURVE_PRESET.get(), "the pick is done, the box is empty again");
            assertFalse(RealmExpansionConfig.USE_GAME_NUMBERS.get());
            long gentle = mortalAtLayerOne().getMaxCultivation();
            assertTrue(gentle < before, gentle + " vs " + before);
            assertEquals(RealmExpansionConfig.LAYER_VALUES.get(Realm.MORTAL).get(SubStage.EARLY).get(0).number(), gentle);

            assertTrue(TeldavoRealmExpansion.applyTeldavoPreset("wildCultivators/pace/2.0"));
            assertEquals(2.0, RealmExpansionConfig.npcPace(), 1e-9);
            // An unknown name is refused with false.
            assertFalse(TeldavoRealmExpansion.applyTeldavoPreset("No Such Curve"));
        });
    }

    /** The player's own data, set back to a body at the given place. */
    static CultivationData at(Realm realm, SubStage stage, long qiLayer) {
        // Builds the wanted place in a new data object, then resets the live data and loads it, so
        // no other field of the earlier state is kept.
        CultivationData fresh = new CultivationData();
        fresh.setRealm(realm);
        fresh.setSubStage(stage);
        fresh.setQiLayer(qiLayer);
        CultivationData data = mortalAtLayerOne();
        data.deserializeNBT(fresh.serializeNBT());
        return data;
    }

    @Test
    void withTheBoxesSetAsideAutoScalingGrowsEveryLayerFromTheSeed() throws Exception {
        keepingTheFile(() -> {
            // Turning on both game numbers and auto-scaling puts every requirement on the seed and
            // the three step rates read below.
            edit(Map.of("values.useGameNumbers", true, "autoScaling.enableAutoScaling", true));
            long seed = RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get();
            double layer = RealmExpansionConfig.AUTO_SCALING_LAYER_STEP_RATE.get();
            double stage = RealmExpansionConfig.AUTO_SCALING_SUBSTAGE_STEP_RATE.get();
            double realm = RealmExpansionConfig.AUTO_SCALING_REALM_STEP_RATE.get();
            CultivationData data = at(Realm.QI_REFINING, SubStage.EARLY, 1);
            assertEquals(seed, data.getMaxCultivation(), "the first qi layer costs the seed");
            // Three climbs from early layer 1 end in the middle stage; the third crosses the stage
            // and applies the stage rate, so with seed 100, layer rate 1.5 and stage rate 2, layer
            // two costs 150 and the middle stage's first layer 450.
            for (int climbed = 1; climbed <= 3; climbed++) {
                // Filling progress to the requirement gives advanceOnSuccess a full bar to climb
                // from.
                data.setCultivationProgress(data.getMaxCultivation());
                data.advanceOnSuccess();
                if (climbed == 1) assertEquals(Math.round(seed * layer), data.getMaxCultivation(), "a layer step");
            }
            assertEquals(SubStage.MIDDLE, data.getSubStage());
            assertEquals(Math.round(seed * layer * layer * stage), data.getMaxCultivation(), "a stage step");
            // nine ordinary qi layers (six layer steps, two stage steps), the step into the peak, then the realm's
            assertEquals(Math.round(seed * Math.pow(layer, 6) * Math.pow(stage, 3) * realm),
                    at(Realm.FOUNDATION_BUILDING, SubStage.EARLY, 13).getMaxCultivation());
        });
    }

    @Test
    void theGamesOwnNumbersAndTheNineHeavensAreOneChoice() throws Exception {
        keepingTheFile(() -> {
            // Turning game numbers on must turn the nine heavens preset off, and resolveLayerValue
            // must then give null for a typed layer.
            edit(Map.of("values.useGameNumbers", true));
            assertTrue(RealmExpansionConfig.USE_GAME_NUMBERS.get());
            assertFalse(RealmExpansionConfig.NINE_HEAVENS_PRESET.get(), "turning one on turns the other off");
            assertNull(RealmExpansionConfig.resolveLayerValue(Realm.MORTAL, SubStage.EARLY, 1), "the typed boxes are set aside");
        });
    }
}
