package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Central logging facade for the expansion. Routes every diagnostic / event
 *  message through one logger so the messages are consistent and in one place. */
public final class RealmExpansionLog {

    private static final Logger LOGGER = LogManager.getLogger("TeldavoRealmExpansion");

    private RealmExpansionLog() {}

    public static void synced(String realm, long total) {
        LOGGER.info("[RealmExpansion] Sync: divided {} ({}) down through its sub-stages and layers", realm, total);
    }

    public static void syncSkipped(String why) {
        LOGGER.warn("[RealmExpansion] Could not bring the config values into agreement this time ({}). "
                + "The numbers on screen may not match what the game uses until the next reload.", why);
    }

    public static void peakRoute(String daoId) {
        LOGGER.info("[RealmExpansion] Peak cleared - the {} foundation is open without its materials (config peakRoute)", daoId);
    }

    public static void realmRequirement(Realm realm, long baseModValue, long overridden) {
        LOGGER.info("[RealmExpansion] {} breakthrough requirement overridden: {} -> {} (config values)",
                realm, baseModValue, overridden);
    }

    /** A stale stored layer was resolved again from the character's progress. */
    public static void selfHeal(Realm realm, int staleLayer, int resolvedLayer, int totalLayers,
            SubStage subStage, long progress, long vanillaFullForStage) {
        LOGGER.warn("[RealmExpansion] Self-heal fired for {}: stale storedLayer={}, resolved={} "
                        + "(totalLayers={}, subStage={}, progress={}/{} of the vanilla stage requirement). "
                        + "Expected only for a character that existed before this layer was enabled, or right "
                        + "after a layer-preset change - if this fires on a character that should already "
                        + "have a valid stored layer, that indicates a real bug.",
                realm, staleLayer, resolvedLayer, totalLayers, subStage, progress, vanillaFullForStage);
    }

    /** A layer change was resolved. Logged at debug level. */
    public static void advanced(Realm realm, int fromLayer, int toLayer, int totalLayers, boolean freshEntry) {
        LOGGER.debug("[RealmExpansion] {} layer {} -> {} of {} (freshEntry={})",
                realm, fromLayer, toLayer, totalLayers, freshEntry);
    }

    /** A Mortal layer-up was paid out. */
    public static void mortalRewarded(int layer, int allAttributes, int statPoints, int zhenyuan) {
        LOGGER.debug("[RealmExpansion] Mortal layer {} paid out: +{} to all attributes, {} single stat "
                        + "point(s), {} unallocated Zhenyuan (config mortalRewards)",
                layer, allAttributes, statPoints, zhenyuan);
    }

    /** A value was typed under [values], which turned useGameNumbers off. */
    public static void releasedGameNumbers() {
        LOGGER.info("[RealmExpansion] A value was typed under [values], so useGameNumbers has been turned off "
                + "and this config's own requirements are now live. Turn it back on (Expansion -> How Values "
                + "Work) to go back to the base mod's figures - the numbers you typed are kept either way.");
    }

    /** A dao's golden core was opened without its materials, with its
     *  foundation prerequisite waived. */
    public static void peakRouteCore(String daoId) {
        LOGGER.info("[RealmExpansion] Peak cleared - the {} golden core is open without its materials, "
                + "and its foundation prerequisite is waived (config peakRoute)", daoId);
    }

    /** The nineHeavensPreset and useGameNumbers switches disagreed and were
     *  settled on one side. */
    public static void modeCorrected(boolean nineHeavensOn) {
        LOGGER.info("[RealmExpansion] nineHeavensPreset and useGameNumbers disagreed; settled on "
                + (nineHeavensOn ? "Nine Heavens" : "the original mod's numbers"));
    }

    /** A curve preset was picked and its layer curve written into the config. */
    public static void presetApplied(String preset, long qiRefiningTotal) {
        LOGGER.info("[RealmExpansion] Applied the '{}' curve preset: every layer of every realm rewritten "
                + "(Qi Refining now costs {} end to end). Hand-edit anything from here - your edits stand, "
                + "and the preset name has been cleared so picking it again re-applies it.",
                preset, qiRefiningTotal);
    }

    /** A preset pick also wrote the preset's breakthrough rewards. */
    public static void rewardsApplied(String preset, String factor) {
        LOGGER.info("[RealmExpansion] The '{}' curve's breakthrough rewards written: {} the shipped "
                + "figures, Mortal's included.", preset, factor);
    }

    /** A raise applied: [by] gave it, [who] got it, [from] and [to] are the
     *  realms either side, [steps] is how many breakthroughs it took. The
     *  planned figures are what the layer rewards on the way said. */
    public static void raised(String by, String who, String from, String to, int steps,
            long zhenyuan, long points, double years, long plannedZhenyuan, long plannedPoints) {
        LOGGER.info("[RealmExpansion] {} raised {} from {} to {} through {} breakthrough(s): "
                + "+{} Zhenyuan, +{} attribute points, +{} years "
                + "(the layer rewards on the way said +{} Zhenyuan, +{} attribute points)",
                by, who, from, to, steps, zhenyuan, points,
                String.format(java.util.Locale.ROOT, "%.1f", years), plannedZhenyuan, plannedPoints);
    }

    /** A raise was turned away and the character left untouched; [why] is the
     *  answer given. */
    public static void raiseRefused(String by, String who, String why) {
        LOGGER.info("[RealmExpansion] {} asked to raise {}; nothing was changed: {}", by, who, why);
    }

    /** A character in an old Heaven realm was moved to a new realm and layer. */
    public static void movedOldHeaven(String who, String fromRealm, int fromLayer,
            String toRealm, String toLayer) {
        LOGGER.info("[RealmExpansion] Moved {} from the old Heaven realm {} layer {} to {} layer {}",
                who, fromRealm, fromLayer, toRealm, toLayer);
    }
}
