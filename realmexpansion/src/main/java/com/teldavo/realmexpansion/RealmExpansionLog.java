/*
 * Writes the server log lines for realm expansion through one log4j logger. Each message is tagged
 * [RealmExpansion], and its {} placeholders are filled in argument order. Every public method
 * formats and logs one line. Only selfHeal keeps state: a set of realms already reported, so its
 * long warning shows once per realm and the repeats drop to DEBUG.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-log lines where someone needs to know what happened and why.
 *
 * Level rule: INFO for changes made on purpose, WARN for something that
 * should not have happened, DEBUG for routine per-event detail.
 */
public final class RealmExpansionLog {
    /**
     * One named logger for every line, so its output can be filtered or given a level under that
     * name in the log4j configuration.
     */
    private static final Logger LOGGER = LogManager.getLogger("TeldavoRealmExpansion");

    private RealmExpansionLog() {}

    // ---- Config sync ----

    /** One realm's total and sub-stage split, brought into agreement. */
    public static void synced(String realm, long total) {
        LOGGER.info("[RealmExpansion] Sync: divided {} ({}) down through its sub-stages and layers", realm, total);
    }

    // ---- The Nine Heavens preset ----

    /** A ({@code nineHeavensPreset}, {@code useGameNumbers}) pair that cannot coexist: heals to one truth. */
    public static void modeCorrected(boolean nineHeavensDominates) {
        // The boolean only picks which side is named: true reports Nine Heavens, false the
        // original numbers.
        LOGGER.info("[RealmExpansion] nineHeavensPreset and useGameNumbers disagreed; settled on "
                + (nineHeavensDominates ? "Nine Heavens" : "the original mod's numbers"));
    }

    public static void syncSkipped(String why) {
        // Logged at WARN because, under the class rule, a failed sync should not have happened.
        // why appears in the parentheses exactly as passed.
        LOGGER.warn("[RealmExpansion] Could not bring the config values into agreement this time ({}). The numbers on screen may not match what the game uses until the next reload.", why);
    }

    // ---- Peak route and Perfection ----

    /** The Peak's step opens the foundation without materials. */
    public static void peakRoute(String daoId) {
        LOGGER.info("[RealmExpansion] The Peak's step opens the {} foundation without its materials (config peakRoute)", daoId);
    }

    /** The Peak's step opens the golden core without materials. */
    public static void peakRouteCore(String daoId) {
        // Differs from peakRoute only in naming the golden core and noting that the foundation
        // prerequisite is waived.
        LOGGER.info("[RealmExpansion] The Peak's step opens the {} golden core without its materials, and its foundation prerequisite is waived (config peakRoute)", daoId);
    }

    /** A leave: the flat bonus to every stat, handed out once. */
    public static void perfection(String realmId, int bonusPerStat) {
        // The bonus is printed with a leading +, so a value of 3 reads +3 to every stat.
        LOGGER.info("[RealmExpansion] Perfection of {} broken out of - +{} to every stat, once (config peakRoute.perfectionStatBonus)", realmId, bonusPerStat);
    }

    // ---- Direct override ----

    /** A configured requirement replacing the base mod's value. */
    public static void realmRequirement(Realm realm, long autoValue, long overridden) {
        LOGGER.info("[RealmExpansion] {} breakthrough requirement overridden: {} -> {} (config values)", realm, autoValue, overridden);
    }

    // ---- Lazy heal ----

    /**
     * A stale stored layer resolved to a new one. A realm is told once a
     * session at WARN; the rest only at DEBUG.
     */
    public static void selfHeal(Realm realm, int staleLayer,
                                int resolvedLayer, int total, SubStage stage,
                                long progress, long vanillaTarget) {
        // Set.add returns false when the realm is already present. So every call after the first
        // for a realm logs the short DEBUG line and returns.
        if (!HEALED.add(realm)) {
            LOGGER.debug("[RealmExpansion] Self-heal for {} again: stale storedLayer={}, resolved={}", realm, staleLayer, resolvedLayer);
            return;
        }
        // The first time for a realm, this logs at WARN with full context, including progress
        // against the vanilla stage target, to help trace why the stored layer was stale.
        LOGGER.warn("[RealmExpansion] Self-heal fired for {}: stale storedLayer={}, resolved={} (totalLayers={}, subStage={}, progress={}/{} of the vanilla stage requirement). Expected only for a character that existed before this layer was enabled, or right after a layer-preset change - if this fires on a character that should already have a valid stored layer, that indicates a real bug. Told once a realm a session; again only at debug.",
                realm, staleLayer, resolvedLayer, total, stage, progress, vanillaTarget);
    }

    /**
     * EnumSet is not thread-safe, so it is wrapped in a synchronized set. Nothing here removes
     * from it, so each realm warns at most once while the class stays loaded. It is declared after
     * selfHeal but is still set up at class initialization, before any call can reach it.
     */
    private static final Set<Realm> HEALED =
            Collections.synchronizedSet(EnumSet.noneOf(Realm.class));

    /** A layer move within a realm. */
    public static void advanced(Realm realm, int from, int to,
                                int total, boolean freshEntry) {
        // DEBUG, since layer moves are routine per-event detail.
        LOGGER.debug("[RealmExpansion] {} layer {} -> {} of {} (freshEntry={})", realm, from, to, total, freshEntry);
    }

    /** Every Mortal reward handed out on arrival at a layer, in one line. */
    public static void mortalRewarded(int layer, int allAttributes, int perAttribute, int zhenyuan) {
        // The arguments map in order to the all-attribute bonus, the single stat points and the
        // Zhenyuan.
        LOGGER.debug("[RealmExpansion] Mortal layer {} paid out: +{} to all attributes, {} single stat point(s), {} unallocated Zhenyuan (config mortalRewards)",
                layer, allAttributes, perAttribute, zhenyuan);
    }

    // ---- Curve preset ----

    /** {@code useGameNumbers} turned off because a value was typed. */
    public static void releasedGameNumbers() {
        // INFO, because turning useGameNumbers off here follows a deliberate edit; the message
        // tells the reader how to turn it back on.
        LOGGER.info("[RealmExpansion] A value was typed under [values], so useGameNumbers has been turned off and this config's own requirements are now live. Turn it back on (Expansion -> How Values Work) to go back to the base mod's figures - the numbers you typed are kept either way.");
    }

    /** A curve's breakthrough rewards written at once. */
    public static void rewardsApplied(String preset, String vsBaseGame) {
        LOGGER.info("[RealmExpansion] The '{}' curve's breakthrough rewards written: {} the shipped figures, Mortal's included.",
                preset, vsBaseGame);
    }

    public static void presetApplied(String preset, long qiRefiningTotal) {
        // qiRefiningTotal is logged as a sample of the new curve: the whole-realm cost of Qi
        // Refining.
        LOGGER.info("[RealmExpansion] Applied the '{}' curve preset: every layer of every realm rewritten (Qi Refining now costs {} end to end). Hand-edit anything from here - your edits stand, and the preset name has been cleared so picking it again re-applies it.",
                preset, qiRefiningTotal);
    }

    // ---- Cultivating for a character ----

    /** One raise of a character through breakthroughs. */
    public static void raised(String operator, String target, String from, String to, int breakthroughs,
                              long zhenyuan, long attributePoints, double years,
                              long experienceZhenyuan, long experienceAttributePoints) {
        // years is formatted with Locale.ROOT to one decimal, so 2 prints as 2.0 with a dot on any
        // server locale. The two layer-reward figures are reported beside the totals for
        // comparison.
        LOGGER.info("[RealmExpansion] {} raised {} from {} to {} through {} breakthrough(s): +{} Zhenyuan, +{} attribute points, +{} years (the layer rewards on the way said +{} Zhenyuan, +{} attribute points)",
                operator, target, from, to, breakthroughs, zhenyuan, attributePoints,
                String.format(Locale.ROOT, "%.1f", years), experienceZhenyuan, experienceAttributePoints);
    }

    /** A raise refused before touching anything. */
    public static void raiseRefused(String operator, String target, String why) {
        // INFO, not WARN: a refused raise is a deliberate outcome, and nothing was changed.
        LOGGER.info("[RealmExpansion] {} asked to raise {}; nothing was changed: {}", operator, target, why);
    }

    /** A player moved out of the old Heaven realm. */
    public static void movedOldHeaven(String name, String oldRealm, int oldLayer, String newRealm, String newLayer) {
        // newLayer is passed as text while oldLayer is a number; both print exactly as given.
        LOGGER.info("[RealmExpansion] Moved {} from the old Heaven realm {} layer {} to {} layer {}",
                name, oldRealm, oldLayer, newRealm, newLayer);
    }

}
