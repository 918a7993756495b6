/*
 * Checks two client-side config behaviours in the shared game: edited settings reach the published
 * numbers after client ticks, and the config editor's tabs agree with the described settings and
 * with the common config file. The cost-box helpers read REALM's realm total, stage totals and
 * layer values, so an edited total can be compared with what the stages sum to afterwards. REALM
 * is the last realm, in declaration order, that has both a realm value and sub-stage values.
 */
package com.teldavo.realmexpansion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.teldavo.configext.client.ConfigDescriptionRegistry;
import com.teldavo.configext.client.ConfigEntryInfo;
import com.teldavo.configext.client.CustomTabManager;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraftforge.fml.loading.FMLPaths;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The client's side of the settings: kept in step while they are edited, and the config editor's tabs (with that mod loaded). */
class ClientConfigTest {
    /** The highest realm with cost boxes of its own (the fewest other tests lean on its costs). */
    static final Realm REALM = highest();

    /**
     * Starts the host first so the config maps are filled. The loop overwrites found each time, so
     * the last qualifying realm wins, and the result is null if none qualifies.
     */
    static Realm highest() {
        Game.host();
        Realm found = null;
        for (Realm realm : Realm.values()) {
            if (RealmExpansionConfig.REALM_VALUES.containsKey(realm) && RealmExpansionConfig.SUB_STAGE_VALUES.containsKey(realm)) found = realm;
        }
        return found;
    }

    /** Every cost box of the realm: the total, then each stage's total and its layers. */
    static List<Long> boxes() {
        // The order is the realm total first, then for each sub-stage in declaration order its
        // total followed by its layers. A stage without a box is skipped together with its layers.
        List<Long> all = new ArrayList<>();
        all.add(RealmExpansionConfig.REALM_VALUES.get(REALM).number());
        for (SubStage stage : SubStage.values()) {
            var box = RealmExpansionConfig.SUB_STAGE_VALUES.get(REALM).get(stage);
            if (box == null) continue;
            all.add(box.number());
            // A stage that has a box but no layer list contributes only its total.
            for (var layer : RealmExpansionConfig.LAYER_VALUES.get(REALM).getOrDefault(stage, List.of())) all.add(layer.number());
        }
        return all;
    }

    /**
     * Sums the stage totals. After a new realm total is written and the client ticks, this sum
     * should equal the new total.
     */
    static long stages() {
        return RealmExpansionConfig.SUB_STAGE_VALUES.get(REALM).values().stream().mapToLong(RealmExpansionConfig.Choice::number).sum();
    }

    @Test
    void settingsEditedOnTheClientAreKeptInStepEveryFewTicks() {
        Game.host();
        int walk = RealmExpansionConfig.WATER_POND_WALK_BLOCKS.get();
        // Ten client ticks first, so any pending sync has settled before the baseline is taken.
        PlanesTest.clientTicks(10);
        List<Long> before = boxes();
        long total = before.get(0);
        try {
            RealmExpansionConfig.WATER_POND_WALK_BLOCKS.set(walk + 7);
            // Doubling the total, for example from 1000 to 2000, must spread across the stages so
            // that they sum to 2000.
            RealmExpansionConfig.REALM_VALUES.get(REALM).write(total * 2);
            PlanesTest.clientTicks(10);
            assertEquals(walk + 7, WaterNumbers.pondWalkBlocks, "published to the water numbers");
            assertEquals(total * 2, stages(), "the new total divided down through the stages");
        } finally {
            RealmExpansionConfig.WATER_POND_WALK_BLOCKS.set(walk);
            RealmExpansionConfig.REALM_VALUES.get(REALM).write(total);
            // Ticks again so the restored values are divided back down before the comparisons that
            // follow the finally block.
            PlanesTest.clientTicks(10);
        }
        // The whole box list must match the baseline, so dividing the original total back down has
        // to reproduce every stage and layer value exactly.
        assertEquals(before, boxes(), "written back, divided back");
        assertEquals(walk, WaterNumbers.pondWalkBlocks);
    }

    @Test
    void theConfigEditorsTabsListEverySettingDescribedInThem() {
        Game.host();
        // Expects eight tabs. When the count differs, the failure message lists their keys.
        assertEquals(8, CustomTabManager.tabs().size(), CustomTabManager.tabs().keySet().toString());
        List<String> unlisted = new ArrayList<>();
        for (ConfigEntryInfo setting : ConfigDescriptionRegistry.ENTRIES.values()) {
            CustomTabManager.CustomTab tab = CustomTabManager.tabs().get(setting.tab());
            // A setting counts as listed only when its tab exists and one of the tab's prefixes,
            // followed by a dot, begins its path. For example, the prefix rebirth covers
            // rebirth.landingPlatform but not rebirthX.y.
            if (tab == null || tab.prefixes().stream().noneMatch(prefix -> setting.path().startsWith(prefix + "."))) {
                unlisted.add(setting.path());
            }
        }
        assertTrue(ConfigDescriptionRegistry.ENTRIES.containsKey("rebirth.landingPlatform"));
        assertEquals(List.of(), unlisted, "described, but in no tab");
        List<String> unknown = new ArrayList<>();
        // Reads the saved common config from disk, so every path a tab lists is checked against
        // the file as written, not against the spec in memory.
        try (CommentedFileConfig file = CommentedFileConfig.of(FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml"))) {
            file.load();
            for (CustomTabManager.CustomTab tab : CustomTabManager.tabs().values()) {
                // Walks the pages, then the groups, then the paths, collecting each path the file
                // lacks.
                tab.pages().values().forEach(groups -> groups.values().forEach(paths -> paths.stream().filter(path -> !file.contains(path)).forEach(unknown::add)));
            }
        }
        assertEquals(List.of(), unknown, "listed in a tab, but no setting of the config");
    }
}
