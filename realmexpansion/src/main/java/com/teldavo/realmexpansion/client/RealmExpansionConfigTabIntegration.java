/*
 * Builds the layout of several config-editor tabs, hands each one to Config Extension's
 * CustomTabManager, then fills ConfigDescriptionRegistry with the tab, sub-tab, group and
 * per-setting descriptions supplied by RealmExpansionDescriptions. Control enters only through
 * onClientSetup on the client mod bus, which returns at once unless the mod "teldavo_config_ext"
 * is loaded. It builds the "Expansion" tab as a nested map (sub-tab name to group name to list of
 * config paths) from the static name tables and fixed path lists, and registers it with
 * PATH_PREFIXES. It then calls the describing method and the seven other tab builders in a fixed
 * order. Each of these methods catches Throwable itself, so a failure in one is logged as a
 * warning and the later calls in onClientSetup still run.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.configext.client.ConfigDescriptionRegistry;
import com.teldavo.configext.client.ConfigEntryInfo;
import com.teldavo.configext.client.CustomTabManager;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.config.AuraConfig;
import com.teldavo.realmexpansion.config.FollowerConfig;
import com.teldavo.realmexpansion.config.HeavenConfig;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.config.UniverseConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registers the "Expansion" tab and this add-on's other custom tabs with Config Extension's
 * client editor, together with their tab, sub-tab, group and setting descriptions.
 *
 * <p>The "Expansion" tab gets a sub-tab per realm (the shared "How Values Work" group, the
 * whole-realm total and a group per sub-stage), plus "Layer Rewards", "Peak Route", "Display",
 * "Body", "Spiritual Water", "Demonic Liquid" and "Auto Scaling" sub-tabs.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RealmExpansionConfigTabIntegration {

    /**
     * The custom tab's user-facing name in the GUI.
     */
    private static final String TAB_NAME = "Expansion";

    /**
     * The sub-tab holding every layer reward setting, grouped by stage.
     */
    private static final String REWARDS_SUBTAB_NAME = "Layer Rewards";

    /**
     * The sub-tab for the auto-scaling settings.
     */
    private static final String AUTO_SCALING_SUBTAB_NAME = "Auto Scaling";

    /**
     * The config-path prefix of the per-realm value settings.
     */
    private static final String VALUES_PREFIX = "values";

    /**
     * Config-path prefix for the auto-scaling settings. It is listed in PATH_PREFIXES and is also
     * used whole as the single path of the "Seed & Rates" group, so that group holds a prefix
     * rather than one setting path.
     */
    private static final String AUTO_SCALING_PREFIX = "autoScaling";
    /**
     * Prefix of the peak-route settings. PATH_PREFIXES holds it, and the Peak Route sub-tab spells
     * out seven paths under it, three in its first group and four in its second.
     */
    private static final String PEAK_ROUTE_PREFIX = "peakRoute";
    /**
     * Sub-tab name under which onClientSetup files the two peak-route groups.
     */
    private static final String PEAK_ROUTE_SUBTAB_NAME = "Peak Route";

    /**
     * Given whole as the only path of the Display sub-tab's "Health Bar" group, and also added to
     * PATH_PREFIXES.
     */
    private static final String HEALTH_BAR_PREFIX = "healthBar";
    /**
     * The jump and breath prefixes are each given whole as one group of the "Body" sub-tab. That
     * sub-tab's name is a literal in onClientSetup, not a constant here.
     */
    private static final String JUMP_PREFIX = "jump";
    private static final String BREATH_PREFIX = "breath";
    /**
     * The sub-tab for the display settings.
     */
    private static final String DISPLAY_SUBTAB_NAME = "Display";

    /**
     * The Spiritual Water page.
     */
    private static final String WATER_PREFIX = "spiritualWater";
    /**
     * Sub-tab name for the eleven groups of "spiritualWater.<name>" paths built in onClientSetup.
     */
    private static final String WATER_SUBTAB_NAME = "Spiritual Water";

    /**
     * The Demonic Liquid page.
     */
    private static final String DEMONIC_PREFIX = "demonicLiquid";
    /**
     * Sub-tab name for the five groups of "demonicLiquid.<name>" paths built in onClientSetup.
     */
    private static final String DEMONIC_SUBTAB_NAME = "Demonic Liquid";

    /**
     * The Wild Cultivators' own tab, registered separately from the "Expansion" tab.
     */
    private static final String NPC_PREFIX = "wildCultivators";

    /**
     * The Water Grades tab's config prefix.
     */
    private static final String GRADES_PREFIX = "waterGrades";

    /** The Mortal layer rewards' config prefix. */
    private static final String MORTAL_REWARDS_PREFIX = "mortalRewards";

    /**
     * Each realm's sub-tab name mapped to its config-path prefix, in ladder order.
     */
    private static final LinkedHashMap<String, String> REALM_DISPLAY_NAME_TO_PREFIX = new LinkedHashMap<>();
    static {
        // Keys become sub-tab names, and they also name the realm groups on the Layer Rewards
        // page. Values are used in two forms: under "values." for the per-realm value paths (for
        // example "values.goldenCore.early"), and bare (for example "goldenCore") in PATH_PREFIXES
        // and in the Layer Rewards groups. The value "mortal" is matched by string in
        // onClientSetup, so it decides which realm gets the extra peak setting and which one is
        // skipped on Layer Rewards.
        REALM_DISPLAY_NAME_TO_PREFIX.put("Mortal", "mortal");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Qi Refining", "qiRefining");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Foundation Establishment", "foundationBuilding");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Golden Core", "goldenCore");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Nascent Soul", "nascentSoul");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Soul Formation", "soulFormation");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Void Refining", "voidRefining");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Body Integration", "bodyIntegration");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Mahayana", "mahayana");
        REALM_DISPLAY_NAME_TO_PREFIX.put("Tribulation Transcendence", "tribulationTranscendence");
    }

    /**
     * Sub-stage group names mapped to the last segment of their config path, in the order the
     * groups are added to each realm page. With the realm prefix "values.qiRefining", "Late"
     * becomes the path "values.qiRefining.late". The value "peak" is matched by string in
     * onClientSetup to drop Mortal's Peak group.
     */
    private static final LinkedHashMap<String, String> SUB_STAGE_DISPLAY_NAME_TO_KEY = new LinkedHashMap<>();
    static {
        SUB_STAGE_DISPLAY_NAME_TO_KEY.put("Early", "early");
        SUB_STAGE_DISPLAY_NAME_TO_KEY.put("Middle", "middle");
        SUB_STAGE_DISPLAY_NAME_TO_KEY.put("Late", "late");
        SUB_STAGE_DISPLAY_NAME_TO_KEY.put("Peak", "peak");
    }

    /**
     * Every config-path prefix the "Expansion" tab shows. The realm prefixes are taken from
     * {@link #REALM_DISPLAY_NAME_TO_PREFIX}, so they stay in sync with the per-realm sub-tabs.
     */
    private static final List<String> PATH_PREFIXES;

    static {
        // Static initializers run in textual order, so this block sees the realm table already
        // filled by the block above; placed earlier, it would copy an empty map's values. The
        // result is "values", the ten realm prefixes, then the eleven others: 22 prefixes in all.
        List<String> prefixes = new ArrayList<>();
        prefixes.add(VALUES_PREFIX);
        prefixes.addAll(REALM_DISPLAY_NAME_TO_PREFIX.values());
        prefixes.add(AUTO_SCALING_PREFIX);
        prefixes.add(PEAK_ROUTE_PREFIX);
        prefixes.add(HEALTH_BAR_PREFIX);
        prefixes.add("cultivationHud");
        prefixes.add(JUMP_PREFIX);
        prefixes.add(BREATH_PREFIX);
        prefixes.add("cultivationBeads");
        prefixes.add("rebirth");
        prefixes.add(WATER_PREFIX);
        prefixes.add(DEMONIC_PREFIX);
        prefixes.add(MORTAL_REWARDS_PREFIX);
        // List.copyOf gives an unmodifiable copy, so nothing can add to or remove from
        // PATH_PREFIXES after class initialization.
        PATH_PREFIXES = List.copyOf(prefixes);
    }

    /**
     * Builds and registers the Wild Cultivators tab and its descriptions.
     */
    private static void registerCultivatorTab() {
        // Everything below, the description lookups included, sits inside one try. Any Throwable,
        // linkage errors included, skips the rest of this tab and is logged, while onClientSetup
        // carries on with the next builder.
        try {
            // ns only shortens the literal paths. Every key below is "wildCultivators.<setting>",
            // for example "wildCultivators.peaceRadius".
            String ns = NPC_PREFIX;
            // The outer map goes from sub-tab name to its groups, and the inner map from group
            // name to config paths. LinkedHashMap keeps insertion order, so the six sub-tabs and
            // their groups are passed on in the order written here.
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();

            // Their ladder.
            LinkedHashMap<String, List<String>> ladder = new LinkedHashMap<>();
            // The order of the List.of arguments is the order in which the paths are handed over
            // within the group.
            ladder.put("Layers",
                    List.of(ns + ".layers", ns + ".mortalsStartAtFirstLayer", ns + ".showBreakthroughs", ns + ".beastLayers"));
            ladder.put("Curve And Pace", List.of(ns + ".curve", ns + ".pace"));
            subTabs.put("Their Ladder", ladder);

            // Their cushion.
            LinkedHashMap<String, List<String>> cushion = new LinkedHashMap<>();
            cushion.put("Breaking Through", List.of(ns + ".placeCushion", ns + ".cushionNearSprings", ns + ".peakRoute"));
            cushion.put("By The Water", List.of(ns + ".cultivateBySprings", ns + ".sessionMinutes", ns + ".cushionQiBonus"));
            cushion.put("When The Ground Goes", List.of(ns + ".cushionsFall"));
            cushion.put("Peace", List.of(ns + ".peacefulGround", ns + ".peaceRadius"));
            cushion.put("Pills Thrown To Them", List.of(ns + ".takeThrownPills"));
            subTabs.put("Their Cushion", cushion);

            // Their greed - what they covet and take.
            LinkedHashMap<String, List<String>> greed = new LinkedHashMap<>();
            greed.put("What They Covet", List.of(ns + ".greed"));
            greed.put("The Scramble", List.of(ns + ".treasureScramble", ns + ".fleeSeconds"));
            greed.put("From Your Ponds", List.of(ns + ".stealFromPonds", ns + ".stealEveryMinutes", ns + ".bucketChance"));
            greed.put("Trading Among Themselves",
                    List.of(ns + ".tradeWithEachOther", ns + ".tradeEveryMinutes", ns + ".cheatChance"));
            greed.put("The Demonic Path", List.of(ns + ".demonicPathHunts"));
            subTabs.put("Their Greed", greed);

            // Their craft - gathering and gear.
            LinkedHashMap<String, List<String>> craft = new LinkedHashMap<>();
            craft.put("Gathering And Crafting", List.of(ns + ".gatherAndCraft", ns + ".workIron", ns + ".gatherRadius"));
            craft.put("Their Gear", List.of(ns + ".steepTheirGear", ns + ".takeGearLyingAround"));
            subTabs.put("Their Craft", craft);

            // Every attribute per layer.
            LinkedHashMap<String, List<String>> every = new LinkedHashMap<>();
            // A group may hold a single path, as this one and "Points Per Layer" do.
            every.put("Every Attribute Per Layer", List.of(ns + ".everyAttributePerLayer"));
            subTabs.put("Every Attribute", every);

            // Random distribution - points dealt per layer.
            LinkedHashMap<String, List<String>> spread = new LinkedHashMap<>();
            spread.put("Points Per Layer", List.of(ns + ".pointsPerLayer"));
            subTabs.put("Random Distribution", spread);

            // The same string is used for addCustomTab and as the tab field of every
            // ConfigEntryInfo below, so the entries carry the tab name that was registered.
            String tab = "Wild Cultivators";
            // Only the "wildCultivators" prefix is given for this tab.
            CustomTabManager.addCustomTab(tab, List.of(NPC_PREFIX), subTabs);

            // The tab description is stored under the tab's display name, not under its prefix.
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.npcTabDescription());
            // Sub-tab and group descriptions both go into SUBTAB_DESCRIPTIONS, keyed by display
            // name. That map also receives the keys of the Expansion tab and of every other tab,
            // so a sub-tab and a group with the same name use the same key.
            for (Map.Entry<String, String> e : RealmExpansionDescriptions.npcSubTabDescriptions().entrySet()) {
                ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : RealmExpansionDescriptions.npcGroupDescriptions().entrySet()) {
                ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.put(e.getKey(), e.getValue());
            }
            // Each described setting becomes a ConfigEntryInfo keyed by its config path. The tab
            // comes from this method, while displayName, description, larger, smaller, subTab,
            // group and keywords are taken from the Entry as given. The entries come from
            // npcSettings(), separately from the path lists built above.
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s : RealmExpansionDescriptions.npcSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            // Only t.toString() is passed as a message argument, so the log line names the failing
            // tab and the error but carries no stack trace.
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Wild Cultivators tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Builds and registers the Water Grades tab - an "All Grades" page followed by one page per
     * grade, each with the same four groups - and its descriptions.
     */
    private static void registerGradesTab() {
        try {
            String tab = "Water Grades";
            String ns = GRADES_PREFIX;
            // Config ids of the pages, in the same order as the page names below.
            String[] ids = {"all", "inferior", "low", "mid", "high", "top", "supreme", "immortal"};
            // Page names are "All Grades" followed by RealmExpansionDescriptions.GRADE_SUBTABS, so
            // pages.get(g) pairs with ids[g]. GRADE_SUBTABS needs at least seven names; with
            // fewer, pages.get throws inside the loop, the catch logs it, and addCustomTab is
            // never reached. Names past the seventh are never read.
            List<String> pages = new ArrayList<>();
            pages.add("All Grades");
            pages.addAll(List.of(RealmExpansionDescriptions.GRADE_SUBTABS));
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();
            // Each of the eight pages gets the same four groups with the grade id spliced in. For
            // g = 3, at is "waterGrades.mid." and the groups hold "waterGrades.mid.stonesPerRung",
            // "waterGrades.mid.effectLevelsAdded" and so on, filed under pages.get(3), the third
            // GRADE_SUBTABS name.
            for (int g = 0; g < ids.length; g++) {
                // The literal "waterGrades." has the same text as GRADES_PREFIX, the prefix passed
                // to addCustomTab below.
                String at = "waterGrades." + ids[g] + ".";
                LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
                groups.put("The Ladder", List.of(at + "stonesPerRung"));
                groups.put("What It Gives", List.of(at + "effectLevelsAdded", at + "qiMultiplier"));
                groups.put("How It Flows", List.of(at + "flowDelay", at + "currentStrength"));
                groups.put("Beside Spirit Obsidian", List.of(at + "growthOdds"));
                subTabs.put(pages.get(g), groups);
            }
            // The tab is registered only after all eight pages are built, so any failure in the
            // loop leaves this tab unregistered.
            CustomTabManager.addCustomTab(tab, List.of(ns), subTabs);
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.gradesTabDescription());
            for (Map.Entry<String, String> e : RealmExpansionDescriptions.gradesSubTabDescriptions().entrySet()) {
                ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.put(e.getKey(), e.getValue());
            }
            // Group descriptions share the sub-tab description map, as for the other tabs.
            for (Map.Entry<String, String> e : RealmExpansionDescriptions.gradesGroupDescriptions().entrySet()) {
                ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s :
                    RealmExpansionDescriptions.gradesSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                // The tab field is the local "Water Grades" string for every entry, while the page
                // and group come from each Entry.
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Water Grades tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Builds and registers the Xiao Universe tab from {@link UniverseConfig}'s pages and groups,
     * and its descriptions.
     */
    private static void registerUniverseTab() {
        // The layout comes from UniverseConfig rather than from fixed lists. For each page from
        // pages(), each group from groupsOn(page) collects the paths of the settings whose group()
        // equals it, in onPage(page) order.
        try {
            String tab = "Xiao Universe";
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();
            for (String page : UniverseConfig.pages()) {
                LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
                // A page's settings are scanned once per group, so the work grows as pages times
                // groups times settings. A group with no matching setting still gets an empty
                // list, and a setting whose group is not in groupsOn(page) is left out of the
                // layout.
                for (String chapter : UniverseConfig.groupsOn(page)) {
                    List<String> keys = new java.util.ArrayList<>();
                    for (UniverseConfig.Setting s : UniverseConfig.onPage(page)) {
                        if (s.group().equals(chapter)) keys.add(s.path());
                    }
                    groups.put(chapter, keys);
                }
                subTabs.put(page, groups);
            }
            // The tab is registered under the single prefix "universe".
            CustomTabManager.addCustomTab(tab, List.of("universe"), subTabs);
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.universeTabDescription());
            // putAll copies every returned description in one call, where the two builders above
            // loop over the entries; each key ends up in SUBTAB_DESCRIPTIONS either way.
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.universeSubTabDescriptions());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.universeGroupDescriptions());
            // Entries are keyed by the config paths from universeSettings(). The tab name is fixed
            // to the string registered above, and the page and group come from each Entry.
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s :
                    RealmExpansionDescriptions.universeSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Xiao Universe tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Builds and registers the Followers tab from {@link FollowerConfig}'s pages and groups,
     * same shape as the Universe tab above.
     */
    private static void registerFollowersTab() {
        try {
            String tab = "Followers";
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();
            // The page, group and filter walk is the same as in the Universe tab, over
            // FollowerConfig's settings.
            for (String page : FollowerConfig.pages()) {
                LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
                for (String chapter : FollowerConfig.groupsOn(page)) {
                    java.util.List<String> keys = new java.util.ArrayList<>();
                    for (FollowerConfig.Setting s : FollowerConfig.onPage(page)) {
                        if (s.group().equals(chapter)) keys.add(s.path());
                    }
                    groups.put(chapter, keys);
                }
                subTabs.put(page, groups);
            }
            // Registered under the single prefix "followers", only after every page has been
            // built.
            CustomTabManager.addCustomTab(tab, List.of("followers"), subTabs);
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.followerTabDescription());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.followerSubTabDescriptions());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.followerGroupDescriptions());
            // Setting entries come from followerSettings(), not from the FollowerConfig walk
            // above, so a described setting need not appear in the layout.
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s :
                    RealmExpansionDescriptions.followerSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Followers tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Builds and registers the Weapon Aura tab from {@link AuraConfig}'s pages and groups,
     * same shape as the Universe tab above.
     */
    private static void registerAuraTab() {
        try {
            String tab = "Weapon Aura";
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();
            // Group order follows AuraConfig.groupsOn(page), and path order within a group follows
            // AuraConfig.onPage(page).
            for (String page : AuraConfig.pages()) {
                LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
                for (String chapter : AuraConfig.groupsOn(page)) {
                    java.util.List<String> keys = new java.util.ArrayList<>();
                    for (AuraConfig.Setting s : AuraConfig.onPage(page)) {
                        if (s.group().equals(chapter)) keys.add(s.path());
                    }
                    groups.put(chapter, keys);
                }
                subTabs.put(page, groups);
            }
            // Registered under the single prefix "aura".
            CustomTabManager.addCustomTab(tab, List.of("aura"), subTabs);
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.auraTabDescription());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.auraSubTabDescriptions());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.auraGroupDescriptions());
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s :
                    RealmExpansionDescriptions.auraSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Weapon Aura tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Builds and registers the Spirit Stones tab from {@link StoneConfig}'s pages and groups,
     * same shape as the Universe tab above.
     */
    private static void registerStoneTab() {
        try {
            String tab = "Spirit Stones";
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();
            // The same walk over StoneConfig: every page becomes a sub-tab, and every group on it
            // gets the matching settings' paths.
            for (String page : StoneConfig.pages()) {
                LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
                for (String chapter : StoneConfig.groupsOn(page)) {
                    java.util.List<String> keys = new java.util.ArrayList<>();
                    for (StoneConfig.Setting s : StoneConfig.onPage(page)) {
                        if (s.group().equals(chapter)) keys.add(s.path());
                    }
                    groups.put(chapter, keys);
                }
                subTabs.put(page, groups);
            }
            // Registered under the single prefix "stones".
            CustomTabManager.addCustomTab(tab, List.of("stones"), subTabs);
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.stoneTabDescription());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.stoneSubTabDescriptions());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.stoneGroupDescriptions());
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s :
                    RealmExpansionDescriptions.stoneSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Spirit Stones tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Builds and registers the Heaven Realms tab from {@link HeavenConfig}'s pages and groups,
     * same shape as the Universe tab above.
     */
    private static void registerHeavenTab() {
        try {
            String tab = "Heaven Realms";
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();
            // The same walk over HeavenConfig, building one sub-tab per page and one path list per
            // group.
            for (String page : HeavenConfig.pages()) {
                LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
                for (String chapter : HeavenConfig.groupsOn(page)) {
                    java.util.List<String> keys = new java.util.ArrayList<>();
                    for (HeavenConfig.Setting s : HeavenConfig.onPage(page)) {
                        if (s.group().equals(chapter)) keys.add(s.path());
                    }
                    groups.put(chapter, keys);
                }
                subTabs.put(page, groups);
            }
            // Registered under the prefix "heavenRealms", which differs from the tab's display
            // name "Heaven Realms".
            CustomTabManager.addCustomTab(tab, List.of("heavenRealms"), subTabs);
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(tab, RealmExpansionDescriptions.heavenTabDescription());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.heavenSubTabDescriptions());
            ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.putAll(RealmExpansionDescriptions.heavenGroupDescriptions());
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> s :
                    RealmExpansionDescriptions.heavenSettings().entrySet()) {
                RealmExpansionDescriptions.Entry info = s.getValue();
                ConfigDescriptionRegistry.ENTRIES.put(s.getKey(),
                        new ConfigEntryInfo(s.getKey(), info.displayName, info.description, info.larger, info.smaller,
                                tab, info.subTab, info.group, info.keywords));
            }
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Heaven Realms tab: {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Registers the descriptions for the "Expansion" tab, its sub-tabs, its groups and its settings.
     *
     * <p>Has its own try/catch, so a failure here is logged without stopping the other tabs'
     * registration.
     */
    private static void registerDescriptions() {
        try {
            // Stored under TAB_NAME, the same string onClientSetup registers the tab with, so the
            // description and the tab share a key.
            ConfigDescriptionRegistry.TAB_DESCRIPTIONS.put(TAB_NAME, RealmExpansionDescriptions.tabDescription());
            for (Map.Entry<String, String> e : RealmExpansionDescriptions.subTabDescriptions().entrySet()) {
                ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.put(e.getKey(), e.getValue());
            }
            // Group headings share the sub-tab description map.
            for (Map.Entry<String, String> e : RealmExpansionDescriptions.groupDescriptions().entrySet()) {
                ConfigDescriptionRegistry.SUBTAB_DESCRIPTIONS.put(e.getKey(), e.getValue());
            }
            // Counts the settings turned into entries. When the loop finishes, it equals
            // settings().size(), and only the log line below reads it.
            int described = 0;
            for (Map.Entry<String, RealmExpansionDescriptions.Entry> e : RealmExpansionDescriptions.settings().entrySet()) {
                RealmExpansionDescriptions.Entry info = e.getValue();
                // The tab field is TAB_NAME for every entry, while subTab and group come from the
                // Entry.
                ConfigDescriptionRegistry.ENTRIES.put(e.getKey(), new ConfigEntryInfo(
                        e.getKey(), info.displayName, info.description, info.larger, info.smaller,
                        TAB_NAME, info.subTab, info.group, info.keywords));
                described++;
            }
            // subTabDescriptions() and groupDescriptions() are called a second time, only for
            // their sizes in this message.
            TeldavoRealmExpansion.LOGGER.info("[{}] Described the '{}' tab: 1 tab, {} sub-tabs, {} groups, {} settings.",
                    "teldavo_realm_expansion", TAB_NAME,
                    RealmExpansionDescriptions.subTabDescriptions().size(),
                    RealmExpansionDescriptions.groupDescriptions().size(), described);
        } catch (Throwable t) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Expansion descriptions "
                    + "(Config Extension version mismatch?): {}", "teldavo_realm_expansion", t.toString());
        }
    }

    /**
     * Returns the eight paths of the shared group in display order, each under "values.". The
     * result is built with List.of, so it is unmodifiable.
     */
    private static List<String> globalValueSettings() {
        // The settings every stage shares - the "How Values Work" group each
        // stage's sub-tab opens with.
        return List.of(
                VALUES_PREFIX + ".curvePreset",
                VALUES_PREFIX + ".nineHeavensPreset",
                VALUES_PREFIX + ".useGameNumbers",
                VALUES_PREFIX + ".enableLayers",
                VALUES_PREFIX + ".splitEvenly",
                VALUES_PREFIX + ".stopLayersGettingCheaper",
                VALUES_PREFIX + ".enforcePeakFloor",
                VALUES_PREFIX + ".peakFloorMultiplier");
    }

    // ------------------------------------------------------------------
    // Custom sub-tabs
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Config Extension is optional; nothing to register without it.
        if (!ModList.get().isLoaded("teldavo_config_ext")) {
            // Returning here, before the try, means no Config Extension class is called into when
            // that mod is absent. In that case no tab or description from this class is
            // registered.
            return;
        }

        // One try covers the Expansion layout, its registration and the calls to the other
        // builders. If anything up to addCustomTab throws, the descriptions and the other seven
        // tabs are skipped; a failure inside one of the called methods is caught there instead.
        try {
            // Maps sub-tab name to group name to paths. The insertion order below (ten realm
            // pages, then Layer Rewards, Peak Route, Display, Body, Spiritual Water, Demonic
            // Liquid and Auto Scaling) is the order passed to addCustomTab and printed in the
            // final log line.
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> subTabs = new LinkedHashMap<>();

            // A sub-tab per stage: the shared "How Values Work" group, the whole-realm
            // total, then one group per sub-stage.
            for (Map.Entry<String, String> realm : REALM_DISPLAY_NAME_TO_PREFIX.entrySet()) {
                // For "Golden Core" this is "values.goldenCore". That page gets How Values Work
                // (eight shared paths), Whole Realm ("values.goldenCore.total"), then Early,
                // Middle, Late and Peak ("values.goldenCore.early" through
                // "values.goldenCore.peak"): six groups.
                String realmPrefix = VALUES_PREFIX + "." + realm.getValue();
                LinkedHashMap<String, List<String>> tabGroups = new LinkedHashMap<>();
                // Mortal's page also carries the Mortal peak setting.
                if ("mortal".equals(realm.getValue())) {
                    // The list from globalValueSettings() is unmodifiable, so it is copied into an
                    // ArrayList before values.mortalPeak is appended. Mortal's How Values Work
                    // group then holds nine paths, and every other realm's holds eight.
                    List<String> mortalGlobals = new ArrayList<>(globalValueSettings());
                    mortalGlobals.add(VALUES_PREFIX + ".mortalPeak");
                    tabGroups.put("How Values Work", mortalGlobals);
                } else {
                    tabGroups.put("How Values Work", globalValueSettings());
                }
                tabGroups.put("Whole Realm", List.of(realmPrefix + ".total"));
                // Sub-stages are added in SUB_STAGE_DISPLAY_NAME_TO_KEY order, each as a one-path
                // group.
                for (Map.Entry<String, String> subStage : SUB_STAGE_DISPLAY_NAME_TO_KEY.entrySet()) {
                    // Mortal gets no "Peak" group while it has no peak.
                    if ("mortal".equals(realm.getValue()) && "peak".equals(subStage.getValue())
                            && !RealmExpansionConfig.hasPeak(Realm.MORTAL)) {
                        // RealmExpansionConfig.hasPeak(Realm.MORTAL) is read once here, during
                        // client setup, so Mortal's page gets five or six groups depending on its
                        // value at that moment. This class does not rebuild the layout afterwards.
                        continue;
                    }
                    tabGroups.put(subStage.getKey(), List.of(realmPrefix + "." + subStage.getValue()));
                }
                subTabs.put(realm.getKey(), tabGroups);
            }

            // Every stage's layer reward settings in one sub-tab. Mortal has its own
            // reward settings; every other stage's group is its whole realm prefix.
            LinkedHashMap<String, List<String>> rewardsTabGroups = new LinkedHashMap<>();
            // The three Mortal groups list individual mortalRewards paths and come first, ahead of
            // the realm groups the loop below adds.
            rewardsTabGroups.put("Mortal: What A Layer Pays", List.of(
                    MORTAL_REWARDS_PREFIX + ".enableMortalRewards",
                    MORTAL_REWARDS_PREFIX + ".statPointsPerLayer",
                    MORTAL_REWARDS_PREFIX + ".unallocatedZhenyuanPerLayer"));
            rewardsTabGroups.put("Mortal: Sub-Stage Crossings", List.of(
                    MORTAL_REWARDS_PREFIX + ".allAttributesPerSubStage",
                    MORTAL_REWARDS_PREFIX + ".allAttributesLeavingMortal"));
            rewardsTabGroups.put("Mortal: Which Stat", List.of(
                    MORTAL_REWARDS_PREFIX + ".focusAttribute",
                    MORTAL_REWARDS_PREFIX + ".focusChance"));
            // Mortal is skipped because its rewards are the three groups above. Every other realm
            // becomes a group named by its display name and holding only its bare prefix, for
            // example "Golden Core" with "goldenCore" (not "values.goldenCore"). That gives 3 + 9
            // = 12 groups.
            for (Map.Entry<String, String> realm : REALM_DISPLAY_NAME_TO_PREFIX.entrySet()) {
                if ("mortal".equals(realm.getValue())) {
                    continue;
                }
                rewardsTabGroups.put(realm.getKey(), List.of(realm.getValue()));
            }
            subTabs.put(REWARDS_SUBTAB_NAME, rewardsTabGroups);

            // The peak route's settings, shared by every stage.
            LinkedHashMap<String, List<String>> peakRouteTabGroups = new LinkedHashMap<>();
                peakRouteTabGroups.put("The Route", List.of(
                    PEAK_ROUTE_PREFIX + ".enablePeakFoundationRoute",
                    PEAK_ROUTE_PREFIX + ".openTiersInSegments",
                    PEAK_ROUTE_PREFIX + ".breakThroughAnytime"));
            peakRouteTabGroups.put("Which Foundations It Opens", List.of(
                    PEAK_ROUTE_PREFIX + ".opensHumanDao",
                    PEAK_ROUTE_PREFIX + ".opensBloodDao",
                    PEAK_ROUTE_PREFIX + ".opensEarthDao",
                    PEAK_ROUTE_PREFIX + ".opensHeavenDaoAtPerfection"));
            subTabs.put(PEAK_ROUTE_SUBTAB_NAME, peakRouteTabGroups);

            // A "Display" sub-tab for the health bar settings.
            LinkedHashMap<String, List<String>> displayTabGroups = new LinkedHashMap<>();
            // Display and Body list whole prefixes as their paths, not individual settings.
            displayTabGroups.put("Health Bar", List.of(HEALTH_BAR_PREFIX));
            subTabs.put(DISPLAY_SUBTAB_NAME, displayTabGroups);

            // A "Body" sub-tab for the jump height and breath settings.
            LinkedHashMap<String, List<String>> bodyTabGroups = new LinkedHashMap<>();
            bodyTabGroups.put("Jump Height", List.of(JUMP_PREFIX));
            bodyTabGroups.put("Breath", List.of(BREATH_PREFIX));
            subTabs.put("Body", bodyTabGroups);

            // The Spiritual Water page.
            LinkedHashMap<String, List<String>> waterTabGroups = new LinkedHashMap<>();
            // Eleven groups of spiritualWater paths follow, in the order they are put. Each path
            // is WATER_PREFIX plus a setting name, for example "spiritualWater.stonesPerRung". The
            // Water Grades tab reuses some of these setting and group names under
            // "waterGrades.<id>.".
            waterTabGroups.put("The Ladder", List.of(
                    WATER_PREFIX + ".stonesPerRung",
                    WATER_PREFIX + ".stoneBlockWorth",
                    WATER_PREFIX + ".growthSpeed"));
            waterTabGroups.put("Levitating Spirit Grass", List.of(
                    WATER_PREFIX + ".levitatingGrassQi",
                    WATER_PREFIX + ".levitatingGrassCleansings"));
            waterTabGroups.put("What It Gives", List.of(
                    WATER_PREFIX + ".qiPerTier",
                    WATER_PREFIX + ".reachStep",
                    WATER_PREFIX + ".effectLevelCap"));
            waterTabGroups.put("How It Flows", List.of(
                    WATER_PREFIX + ".spread",
                    WATER_PREFIX + ".spreadStep",
                    WATER_PREFIX + ".restingBecomesSource"));
            waterTabGroups.put("The Dome", List.of(
                    WATER_PREFIX + ".membraneOpacity",
                    WATER_PREFIX + ".pondHum"));
            waterTabGroups.put("Cultivators And The Water", List.of(
                    WATER_PREFIX + ".cultivatorsCultivate",
                    WATER_PREFIX + ".cultivatorsCovet",
                    WATER_PREFIX + ".snatchChance",
                    WATER_PREFIX + ".dropOnDeath"));
            waterTabGroups.put("Steeped Building Blocks", List.of(
                    WATER_PREFIX + ".steepBuildingBlocks",
                    WATER_PREFIX + ".steepBuildingShapes"));
            waterTabGroups.put("What It Does To The World", List.of(
                    WATER_PREFIX + ".safeZoneDamage",
                    WATER_PREFIX + ".tribulationShelter",
                    WATER_PREFIX + ".immortalLight",
                    WATER_PREFIX + ".everyGradeGlows",
                    WATER_PREFIX + ".immortalWarms",
                    WATER_PREFIX + ".terraform",
                    WATER_PREFIX + ".terraformSpeed",
                    WATER_PREFIX + ".elementsByPlace"));
            waterTabGroups.put("The Land And Its Life", List.of(
                    WATER_PREFIX + ".landRejectsEvil",
                    WATER_PREFIX + ".rejectionQiPercent",
                    WATER_PREFIX + ".rejectionDamage",
                    WATER_PREFIX + ".animalsHeal",
                    WATER_PREFIX + ".healPerSecond",
                    WATER_PREFIX + ".fruitAging",
                    WATER_PREFIX + ".fruitYearsPerTick",
                    WATER_PREFIX + ".farmlandGrowth",
                    WATER_PREFIX + ".pathSpeed"));
            waterTabGroups.put("Seeds And Food", List.of(
                    WATER_PREFIX + ".seedsBecomeHerbSeeds",
                    WATER_PREFIX + ".foodQiPerHunger"));
            waterTabGroups.put("Flight", List.of(
                    WATER_PREFIX + ".flightTopSpeed",
                    WATER_PREFIX + ".hoverHeight",
                    WATER_PREFIX + ".vesselFlight",
                    WATER_PREFIX + ".crosshairFlight",
                    WATER_PREFIX + ".flightHints"));
            subTabs.put(WATER_SUBTAB_NAME, waterTabGroups);

            // The Demonic Liquid page.
            LinkedHashMap<String, List<String>> demonicTabGroups = new LinkedHashMap<>();
            // Five Demonic Liquid groups, each a fixed list of demonicLiquid paths.
            demonicTabGroups.put("What It Eats", List.of(
                    DEMONIC_PREFIX + ".corrodes",
                    DEMONIC_PREFIX + ".corrosionSpeed",
                    DEMONIC_PREFIX + ".sparesContainers"));
            demonicTabGroups.put("What It Does", List.of(
                    DEMONIC_PREFIX + ".moralityPerSecond",
                    DEMONIC_PREFIX + ".turnsCreatures"));
            demonicTabGroups.put("Where It Springs", List.of(
                    DEMONIC_PREFIX + ".naturalSprings"));
            demonicTabGroups.put("Demonic Land", List.of(
                    DEMONIC_PREFIX + ".turnsLand",
                    DEMONIC_PREFIX + ".landRejectsRighteous"));
            demonicTabGroups.put("Demonic Gear", List.of(
                    DEMONIC_PREFIX + ".gearOnlyForTheEvil",
                    DEMONIC_PREFIX + ".gearMoralityPerSecond"));
            subTabs.put(DEMONIC_SUBTAB_NAME, demonicTabGroups);

            // The auto-scaling settings.
            LinkedHashMap<String, List<String>> autoScalingTabGroups = new LinkedHashMap<>();
            // The auto-scaling page is a single group holding the whole "autoScaling" prefix.
            autoScalingTabGroups.put("Seed & Rates", List.of(AUTO_SCALING_PREFIX));
            subTabs.put(AUTO_SCALING_SUBTAB_NAME, autoScalingTabGroups);

            // The Expansion tab is registered with all 22 PATH_PREFIXES and its 17 sub-tabs before
            // any description is written. The other tabs follow in this call order.
            CustomTabManager.addCustomTab(TAB_NAME, PATH_PREFIXES, subTabs);
            // Each of these calls catches its own failures, so they run one after another whatever
            // the outcome of the ones before.
            registerDescriptions();
            registerCultivatorTab();
            registerGradesTab();
            registerUniverseTab();
            registerFollowersTab();
            registerAuraTab();
            registerStoneTab();
            registerHeavenTab();

            // Sums the group count of every sub-tab. The non-Mortal realm pages, Layer Rewards and
            // the fixed pages give 54 + 12 + 22 = 88, and Mortal adds five or six, so the result
            // is 93 or 94 for the layout as written.
            int groupCount = subTabs.values().stream().mapToInt(Map::size).sum();
            // Logs the sub-tab count (17), the group count, the prefix count (22) and the sub-tab
            // names in insertion order.
            TeldavoRealmExpansion.LOGGER.info("[{}] Registered the '{}' tab: {} sub-tabs, {} groups, {} path prefixes. Sub-tabs: {}",
                    "teldavo_realm_expansion", TAB_NAME, subTabs.size(), groupCount, PATH_PREFIXES.size(),
                    String.join(", ", subTabs.keySet()));
        } catch (Throwable t) {
            // A Throwable here, for example an error raised while calling into Config Extension,
            // ends this setup step and is only logged as a warning.
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Could not register the Expansion config tab "
                    + "(Config Extension version mismatch?): {}", "teldavo_realm_expansion", t.toString());
        }
    }

}
