/*
 * Drives /realmexpansion through the game host as typed commands and checks the lines it answers
 * with, together with the player's cultivation data, config values and world changes.
 * Game.withSpace() is booted once for the class. Most tests start from freshMortal(), which puts
 * the one shared player at a fresh spot as a new mortal, and several end with it as well. Tests
 * that write config values run inside withConfigRestored(), which snapshots the saved file first.
 * In a finally block it writes the file back, reloads it and settles the derived values. The
 * reading commands come first in the class, followed by the ones only an operator may run.
 */
package com.teldavo.realmexpansion.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.SpiritRoot;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Big;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IQiRefiningLayerInfo;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.ValueSync;
import com.teldavo.realmexpansion.content.Ascension;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.Space;
import com.teldavo.realmexpansion.content.VoidJumps;
import com.teldavo.realmexpansion.content.WaterGrade;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each sub-command of /realmexpansion, typed by the player (an operator) as in the game. */
class RealmExpansionCommandTest {

    @BeforeAll
    static void boot() {
        // Runs once before every test in this class, so the space levels used by the go test
        // already exist.
        Game.withSpace();
    }

    private static List<String> run(String line) {
        // Prefixes the command name, so tests pass only the sub-command and its arguments, and
        // returns the lines the host collected in reply.
        return Game.host().command("/realmexpansion " + line);
    }

    private static String all(List<String> told) {
        // Joins the reply into one string that is both searched and shown as the failure message.
        return String.join("\n", told);
    }

    /** The player at a fresh spot in the overworld, a fresh mortal. */
    private static CultivationData freshMortal() {
        return Game.freshMortalAt(Game.freshSpot());
    }

    /**
     * Runs a change to the config and puts the file back afterwards, as an operator restoring it would:
     * the game's own numbers released (so no mode switch applies a curve), the saved file written back
     * and re-read by the game, then settled twice as resync does.
     */
    private static void withConfigRestored(Runnable change) throws Exception {
        // Saving first makes the file on disk hold the current in-memory values, so the snapshot
        // taken next is what must come back.
        RealmExpansionConfig.SPEC.save();
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        // The snapshot is taken before the change runs, so the finally block restores it even when
        // an assertion inside fails.
        String saved = Files.readString(file);
        try {
            change.run();
        } finally {
            // Released before the file goes back, so the reload cannot be reshaped by a curve
            // while the game's numbers are still held.
            RealmExpansionConfig.releaseGameNumbers();
            Files.writeString(file, saved);
            // Re-reads every COMMON config from the config directory, so the restored text takes
            // effect in memory too.
            ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            ValueSync.syncAll();
            ValueSync.syncAll();
        }
    }

    // ---- reading (anybody) ----

    @Test
    void curveListsEveryLayerEndingInPeak() {
        List<String> told = run("curve qi_refining");
        // The first line is a header naming the realm in upper case.
        assertTrue(told.get(0).contains("Auto-scaling curve for QI_REFINING"), all(told));
        // One header line plus one line per layer: a realm with 10 layers gives 11 lines, and the
        // last one is the Peak.
        assertEquals(RealmExpansionConfig.layerCountFor(Realm.QI_REFINING) + 1, told.size(), all(told));
        assertTrue(told.get(told.size() - 1).startsWith("  Peak: "), all(told));
    }

    @Test
    void configShowsTheAutoScalingSettings() {
        String told = all(run("config"));
        // The seed is grouped with Locale.ROOT, e.g. 1000000 becomes "1,000,000", so the expected
        // text does not depend on the machine's locale.
        assertTrue(told.contains("seed=" + String.format(java.util.Locale.ROOT, "%,d",
                RealmExpansionConfig.AUTO_SCALING_SEED_REQUIREMENT.get())), told);
        // Expects whichever of ON or OFF the config currently holds, so the test passes under
        // either setting.
        assertTrue(told.contains(RealmExpansionConfig.ENABLE_AUTO_SCALING.get() ? "Auto-scaling: ON" : "Auto-scaling: OFF"), told);
    }

    @Test
    void layerAndStatusTellTheLayerOfTheRealm() {
        // A fresh mortal is at layer 1 of the EARLY stage, which both replies must report.
        freshMortal();
        assertEquals(List.of("[Realm Expansion] MORTAL EARLY - layer 1 of " + RealmExpansionConfig.mortalLayerCount() + "."),
                run("layer"));
        assertTrue(all(run("status")).startsWith("[Realm Expansion] MORTAL - Layer 1 of "
                + RealmExpansionConfig.mortalLayerCount() + " (EARLY stage)."), all(run("status")));
    }

    @Test
    void peakTellsHowFarThroughAndWhichTiersOpened() {
        CultivationData data = freshMortal();
        data.setRealm(Realm.QI_REFINING);
        data.setSubStage(SubStage.PEAK);
        data.setQiLayer(10);
        data.addBoneAge(70.0);
        // Sets progress to 60% of the maximum, e.g. 600 of 1000, which is past the 50% mark the
        // comment below relies on.
        data.setCultivationProgress(data.getMaxCultivation() * 60 / 100);
        String told = all(run("peak"));
        assertTrue(told.contains("QI_REFINING Peak: ") && told.contains("% through"), told);
        // on the first step of the Peak, the bar past its half, too old for the blood dao by bone age
        assertTrue(told.contains("human (opens at 25%): OPEN"), told);
        // Whether blood reads "not yet" or "not allowed" depends on whether config opens that
        // route at the Peak.
        assertTrue(told.contains("blood (opens at 50%): " + (RealmExpansionConfig.peakRouteOpens("blood") ? "not yet" : "not allowed")), told);
        assertEquals(FoundationDao.HUMAN, data.bestEligibleFoundationDao(1), "leaving now gives the human dao");

        // A fresh mortal is not at the Peak, so the command refuses and names his actual realm and
        // stage.
        freshMortal();
        assertEquals(List.of("[Realm Expansion] You are not at Peak - you are at MORTAL EARLY."), run("peak"));
    }

    @Test
    void presetsListsEachCurveWithItsCost() {
        List<String> told = run("presets");
        // Nine lines mention the whole climb, one per preset curve.
        assertEquals(9, told.stream().filter(line -> line.contains("whole climb")).count(), all(told));
        assertTrue(told.stream().anyMatch(line -> line.startsWith("  Nine Heavens") && line.contains("Mortal 10K")), all(told));
    }

    @Test
    void totalShowsTheRealmAndItsSubStages() {
        List<String> told = run("total qi_refining");
        // The realm's configured total, grouped the same way as the reply prints it.
        long total = RealmExpansionConfig.REALM_VALUES.get(Realm.QI_REFINING).number();
        assertTrue(told.get(0).contains("QI_REFINING total: ") && told.get(0).contains(String.format(java.util.Locale.ROOT, "%,d", total)), all(told));
        // Each line after the header must start with a sub-stage name, in the order EARLY, MIDDLE,
        // LATE, PEAK.
        assertEquals(List.of("EARLY", "MIDDLE", "LATE", "PEAK"),
                told.subList(1, told.size()).stream().map(line -> line.trim().split(" ")[0]).toList(), all(told));
    }

    @Test
    void rewardsTellWhatOneLayerPays() {
        String told = all(run("rewards qi_refining"));
        assertTrue(told.contains("  +" + RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN.get() + " to every attribute"), told);
        assertTrue(told.contains(Game.opening("message.teldavo_realm_expansion.rewards.curve", "Nine Heavens")), told);

        String mortal = all(run("rewards mortal"));
        // The mortal realm reports its points per ordinary layer and names Gentle as its curve.
        assertTrue(mortal.contains("an ordinary layer: " + RealmExpansionConfig.mortalStatPointsPerLayer() + " point(s)"), mortal);
        assertTrue(mortal.contains(Game.opening("message.teldavo_realm_expansion.rewards.curve_mortal", "Gentle")), mortal);
    }

    @Test
    void chargedListsEachLayersRequirement() {
        List<String> told = run("charged qi_refining");
        int layers = 0;
        // Each line after the header lists layer requirements separated by commas. Lines "a, b, c"
        // and "d" count as 4 layers, and the sum must equal the realm's layer count.
        for (String line : told.subList(1, told.size())) layers += line.split(",").length;
        assertEquals(RealmExpansionConfig.layerCountFor(Realm.QI_REFINING), layers, all(told));
    }

    @Test
    void verifyFindsTotalsThatAreNotTheSumOfTheirParts() throws Exception {
        assertTrue(all(run("verify")).contains("every total is exactly the sum of its parts."));
        withConfigRestored(() -> {
            RealmExpansionConfig.Choice early = RealmExpansionConfig.SUB_STAGE_VALUES.get(Realm.FOUNDATION_BUILDING).get(SubStage.EARLY);
            // Adding 7 to one sub-stage leaves the realm total unchanged, so verify must report it
            // no longer equals the sum of its parts.
            early.write(early.number() + 7);
            String told = all(run("verify"));
            assertTrue(told.contains("MISMATCH FOUNDATION_BUILDING EARLY: layers sum to"), told);
            assertTrue(told.contains("mismatch(es) above"), told);
        });
    }

    @Test
    void helpListsTheCommands() {
        String told = all(run("help"));
        for (String sub : List.of("status", "curve <realm>", "setlayer <n>", "pond <grade> [radius]")) {
            // Each entry is indented two spaces; the loop's failure message names the sub-command
            // that is missing.
            assertTrue(told.contains("  " + sub), sub);
        }
        // The Sky Realm's layer range is printed from the same constant HeavenLadder uses.
        assertTrue(told.contains("Sky Realm, layers 1 to " + HeavenLadder.Rules.LAYERS), told);
    }

    // ---- writing (operators) ----

    @Test
    void setlayerClearsProgressAndPointsToRaise() {
        CultivationData data = freshMortal();
        data.setCultivationProgress(100L);
        List<String> told = run("setlayer 3");
        // Setting a layer wipes the 100 points of progress to zero.
        assertEquals(0L, data.getCultivationProgress());
        assertTrue(all(told).contains(Game.text("message.teldavo_realm_expansion.setlayer.raise", "/realmexpansion raise")), all(told));

        data.setCultivationProgress(100L);
        // 99 exceeds the realm's layer count, so the command refuses.
        assertTrue(all(run("setlayer 99")).contains("A realm only has"));
        // Progress is still 100, so the refusal happens before anything is written.
        assertEquals(100L, data.getCultivationProgress());
    }

    @Test
    void settotalWritesTheTotalAndDividesItDown() throws Exception {
        withConfigRestored(() -> {
            // 1,000,000 is shown both shortened as 1M and in full with grouping.
            assertEquals(List.of("[Realm Expansion] QI_REFINING set to 1M (1,000,000) and divided down through its sub-stages and layers."),
                    run("settotal qi_refining 1000000"));
            assertEquals(1_000_000L, RealmExpansionConfig.REALM_VALUES.get(Realm.QI_REFINING).number());
            // Right after settotal divides the total down, verify finds every total equal to its
            // parts.
            assertTrue(all(run("verify")).contains("every total is exactly the sum of its parts."));
        });
    }

    @Test
    void applypresetFillsEveryValueFromTheCurve() throws Exception {
        withConfigRestored(() -> {
            String told = all(run("applypreset Gentle"));
            long mortal = RealmExpansionConfig.REALM_VALUES.get(Realm.MORTAL).number();
            assertTrue(told.contains("Applied 'Gentle'. Mortal now costs " + Big.both(mortal) + " and"), told);
            // Gentle is expected to leave Mortal below 1000.
            assertTrue(mortal < 1000L, "the gentlest curve makes Mortal cheap: " + mortal);
            // An unknown preset name is refused with a message that repeats the name.
            assertTrue(all(run("applypreset Nowhere")).contains("Unknown preset 'Nowhere'"));
        });
    }

    @Test
    void resyncSettlesAHandEditedTotal() throws Exception {
        withConfigRestored(() -> {
            RealmExpansionConfig.Choice early = RealmExpansionConfig.SUB_STAGE_VALUES.get(Realm.GOLDEN_CORE).get(SubStage.EARLY);
            // Doubling one sub-stage breaks the sums, and resync must make them agree again, which
            // verify then confirms.
            early.write(early.number() * 2);
            assertEquals(List.of("[Realm Expansion] Settled. Run /realmexpansion verify to confirm."), run("resync"));
            assertTrue(all(run("verify")).contains("every total is exactly the sum of its parts."));
        });
    }

    @Test
    void steepTurnsTheHeldStack() {
        ServerPlayer player = Game.player();
        freshMortal();
        Item apple = ForgeRegistries.ITEMS.getValue(new ResourceLocation("apple"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(apple));
        String told = all(run("steep low"));
        assertTrue(told.contains("steeped in low water: 1 x "), told);
        // The held item has been replaced by a different one, which is how the test sees that the
        // stack was steeped.
        assertNotEquals(apple, player.m_21205_().m_41720_());

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // muddy is no grade the command accepts, so it answers No such grade.
        assertTrue(all(run("steep muddy")).contains("No such grade"));
    }

    @Test
    void pondTurnsTheWaterAroundTheCaller() {
        freshMortal();
        BlockPos at = Game.player().m_20183_();
        ServerLevel level = Game.overworld();
        // The two blocks sit 2 and 3 blocks from the player, both within the default radius of 4
        // that the reply reports.
        level.m_7731_(at.m_7918_(2, 0, 0), Blocks.f_49990_.m_49966_(), 3);
        level.m_7731_(at.m_7918_(0, 0, 3), Blocks.f_49990_.m_49966_(), 3);
        assertEquals(List.of("[Realm Expansion] 2 blocks of water within 4 of you are now mid spiritual water."), run("pond mid"));
        assertEquals(WaterGrade.MID, SpiritualWater.tierOf(level.m_8055_(at.m_7918_(2, 0, 0))));
        // With radius 1, both blocks at 2 and 3 away lie outside, so the command finds none.
        assertTrue(all(run("pond mid 1")).contains("No water within 1 blocks"));
    }

    @Test
    void goSetsTheCourseToAPlanetOfThisWorld() {
        ServerPlayer player = Game.player();
        Space.awake(() -> {
            // Moves the player into the xiao_system level high up at y 400, where the planet names
            // below are known.
            player.m_8999_(Space.level("teldavo_realm_expansion:xiao_system"), 0.5, 400, 0.5, 0.0F, 0.0F);
            try {
                assertEquals(List.of(Game.text("message.teldavo_realm_expansion.go.set", "ember")), run("go ember"));
                assertNotNull(VoidJumps.going(player));
                assertEquals(List.of(Game.text("message.teldavo_realm_expansion.go.unknown", "nowhere")), run("go nowhere"));
                // "none" clears the course, which the null check after it confirms.
                assertEquals(List.of(Game.text("message.teldavo_realm_expansion.go.none")), run("go none"));
                assertNull(VoidJumps.going(player));
            } finally {
                // Puts the player back in the overworld as a fresh mortal even if an assertion
                // failed in that level.
                freshMortal();
            }
        });
    }

    @Test
    void autoSwitchesVoidJumpsOnAndOff() {
        ServerPlayer player = Game.player();
        assertEquals(List.of(Game.text("message.teldavo_realm_expansion.auto.off")), run("auto false"));
        // The reply and the stored state are checked one after the other for each value, false
        // first.
        assertFalse(VoidJumps.auto(player));
        assertEquals(List.of(Game.text("message.teldavo_realm_expansion.auto.on")), run("auto true"));
        assertTrue(VoidJumps.auto(player));
    }

    @Test
    void raiseWalksThePlayerUpTheLadderAndPaysWhatItPlanned() {
        CultivationData data = freshMortal();
        data.chooseIdentity("test", null, null, SpiritRoot.SINGLE);
        // Sums the five attributes before the raise, so any points it pays show up as a larger
        // total afterwards.
        long points = data.getAttrConstitution() + data.getAttrPhysique() + data.getAttrAgility()
                + data.getAttrSpellPower() + data.getAttrQiSea();
        String told = all(run("raise Dev qi_refining 3"));
        assertTrue(told.contains(Game.opening("message.teldavo_realm_expansion.raise.done", "realm.teldavo_cultivation.qi_refining", "3")), told);
        assertEquals(Realm.QI_REFINING, data.getRealm());
        // The cast reaches the layer that the mod adds to the cultivation data.
        assertEquals(3, ((IQiRefiningLayerInfo) data).realmexp$peekQiRefiningLayer());
        assertTrue(data.getAttrConstitution() + data.getAttrPhysique() + data.getAttrAgility()
                + data.getAttrSpellPower() + data.getAttrQiSea() > points);
        // The raise leaves qi full.
        assertEquals(data.getMaxQi(), data.getCurrentQi());
        assertTrue(all(run("status")).contains("QI_REFINING - Layer 3 of "));

        // on through the stages, the Peak's steps and into Foundation: the log sets what was paid beside the plan
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Diverts System.err into memory so the log line of the next raise can be searched.
        System.setErr(new PrintStream(log, true));
        try {
            run("raise Dev foundation_building 2");
        } finally {
            // Restored in finally, so later output is not lost if the raise throws.
            System.setErr(err);
        }
        // The backreferences \1 and \2 require the planned figures after "said" to equal the
        // Zhenyuan and attribute points actually paid.
        assertTrue(Pattern.compile("raised Dev .*: \\+(\\d+) Zhenyuan, \\+(\\d+) attribute points, .*"
                + "said \\+\\1 Zhenyuan, \\+\\2 attribute points").matcher(log.toString()).find(), log.toString());
    }

    @Test
    void raiseRefusesToLowerOrToPassTheLastLayer() {
        CultivationData data = freshMortal();
        run("raise Dev qi_refining 3");
        // The player is at qi refining layer 3, so raising to mortal would be a lowering and is
        // refused.
        assertTrue(all(run("raise Dev mortal 2")).contains(Game.opening("message.teldavo_realm_expansion.raise.lower", "Dev")));
        assertTrue(all(run("raise Dev qi_refining 3")).contains(Game.opening("message.teldavo_realm_expansion.raise.already", "Dev")));
        // 99 is past the realm's last layer.
        assertTrue(Game.within(all(run("raise Dev qi_refining 99")), "message.teldavo_realm_expansion.raise.no_layer"));
        assertTrue(all(run("raise Dev nowhere 2")).contains(Game.opening("message.teldavo_realm_expansion.raise.unknown_realm", "nowhere")));
        // None of the refused raises changed the layer; it is still 3.
        assertEquals(3, ((IQiRefiningLayerInfo) data).realmexp$peekQiRefiningLayer());
    }

    @Test
    void raiseTopWalksToTheLastLayerOfTheLadder() {
        CultivationData data = freshMortal();
        String told = all(run("raise Dev top"));
        assertTrue(Game.within(told, "message.teldavo_realm_expansion.raise.done"), told);
        // top ends at the last realm's Peak.
        assertEquals(Realm.TRIBULATION_TRANSCENDENCE, data.getRealm());
        assertEquals(SubStage.PEAK, data.getSubStage());
        // A second raise to top finds the player already there.
        assertTrue(all(run("raise Dev top")).contains(Game.opening("message.teldavo_realm_expansion.raise.already", "Dev")));
        // Resets the player so the next test does not start at the top of the ladder.
        freshMortal();
    }

    /** A player who is no operator may look, but the commands that change things are not there for him. */
    @Test
    void onlyAnOperatorChangesAnything() {
        CultivationData data = freshMortal();
        data.setCultivationProgress(100L);
        ServerPlayer player = Game.player();
        // A source for the same player with permission level 0, the fourth argument, so the
        // command runs as from a player without operator rights.
        CommandSourceStack plain = new CommandSourceStack(player::m_213846_, player.m_20182_(), player.m_284548_(), 0,
                player.m_7755_().getString(), player.m_7755_(), Game.host().server, player);
        Commands commands = Game.host().server.m_129892_();
        for (String line : List.of("setlayer 3", "raise Dev qi_refining 2", "heaven set earth_immortal 2", "myriad up Dev")) {
            // Each writing command returns 0 for this source.
            assertEquals(0, commands.m_230957_(plain, "/realmexpansion " + line), line);
        }
        assertEquals(100L, data.getCultivationProgress());
        assertEquals(Realm.MORTAL, data.getRealm());
        // Progress, realm and level are all unchanged, so no part of the refused commands ran.
        assertEquals(Game.overworld(), player.m_9236_());
        // Counts messages first, so the reply to layer is read at the next index.
        int before = player.receivedMessages().size();
        commands.m_230957_(plain, "/realmexpansion layer");
        assertTrue(player.receivedMessages().get(before).getString().contains("layer 1 of"), "reading is for anybody");
    }

    @Test
    void usemynumbersSwitchesWhoseFiguresAreCharged() throws Exception {
        withConfigRestored(() -> {
            // Passing false to usemynumbers switches on the config flag for the game's own
            // numbers.
            assertTrue(all(run("usemynumbers false")).contains("The base mod's own requirements are now in force"));
            assertTrue(RealmExpansionConfig.USE_GAME_NUMBERS.get());
            assertTrue(all(run("charged qi_refining")).contains("useGameNumbers is ON"));
        });
        // Outside the block, after the restore, the flag is false again, as the saved file held
        // it.
        assertFalse(RealmExpansionConfig.USE_GAME_NUMBERS.get());
    }

    @Test
    void heavenShowsAndSetsTheSkyRealm() {
        CultivationData data = freshMortal();
        // A fresh mortal is not on the Sky Realm ladder.
        assertEquals(List.of(Game.text("message.teldavo_realm_expansion.heaven.none")), run("heaven"));
        run("raise Dev true_immortal 12");
        assertTrue(HeavenLadder.climbing(data));
        assertTrue(all(run("heaven")).startsWith(Game.opening("message.teldavo_realm_expansion.heaven.status", Game.text("realm.teldavo_realm_expansion.heaven.layer", "realm.teldavo_cultivation.true_immortal", 12))));
        assertTrue(Game.within(all(run("heaven set earth_immortal 12")), "message.teldavo_realm_expansion.heaven.set"));
        // earth_immortal is realm 2 of the ladder, and layer 12 is kept as set.
        assertEquals(2, HeavenLadder.realmOf(data));
        assertEquals(12, HeavenLadder.layerOf(data));
        // 14 is past the ladder's layer count, and the reply names the realm, the limit and the
        // layer asked for.
        assertTrue(all(run("raise Dev earth_immortal 14")).contains(Game.text("message.teldavo_realm_expansion.raise.no_layer", "realm.teldavo_cultivation.earth_immortal", HeavenLadder.Rules.LAYERS, 14)));
        // the raise ascended him: mortal again, and down from the Sky Realm for the other tests
        Game.player().getPersistentData().m_128469_("PlayerPersisted").m_128473_(Ascension.TAG);
        // Called with nulls and zero to undo the Sky Realm move before freshMortal resets the
        // data.
        Game.player().m_9158_(null, null, 0.0F, false, false);
        freshMortal();
    }

    @Test
    void myriadMovesPlayersAWholeRealmUpAndDown() {
        ServerPlayer player = Game.player();
        freshMortal();
        assertEquals(List.of(Game.text("command.teldavo_realm_expansion.myriad.up", "Dev")), run("myriad up Dev"));
        // myriad up moves the player into the sky_realm level, checked by its id.
        assertEquals("teldavo_realm_expansion:sky_realm", player.m_9236_().m_46472_().m_135782_().toString());
        assertEquals(List.of(Game.text("command.teldavo_realm_expansion.myriad.down", "Dev")), run("myriad down Dev"));
        // myriad down brings the player back to the overworld.
        assertEquals(Game.overworld(), player.m_9236_());
    }
}
