/*
 * Eating a graded pill and describing it in a tooltip are both handled here, keyed by a family
 * string and a step. take routes each family to a handler that works out the pill's strength,
 * applies health, qi, cultivation, status effects or tolerance points to the player, sends a
 * status message and plays a sound. Most strengths come from GradedPills.Measure placed between
 * two base pills' figures, or between the fixed tick constants, so a handler and describe report
 * the same number. The tolerance handler keeps a per-player "held half" flag through
 * GradedPills.hold and held, so paired pills of one step add up across eats.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.alchemy.PillEffectSpecs;
import com.teldavo.cultivation.cultivation.alchemy.PillTier;
import com.teldavo.cultivation.cultivation.equipment.EquipmentQiRestorationHelper;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.cultivation.item.AttributePillItem;
import com.teldavo.cultivation.item.CultivationPillItem;
import com.teldavo.cultivation.item.PillItem;
import com.teldavo.cultivation.item.ZhenyuanPillItem;
import com.teldavo.cultivation.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * How a graded pill acts once eaten. Its figures are taken from the base pills of the same
 * family ({@link PillEffectSpecs}) and spread across the grades by {@link GradedPills.Measure}:
 * the inferior step measures from zero up to the low pill, the higher step between the
 * high and supreme pills.
 */
public final class PillMeasures {

    private PillMeasures() {}

    // The three base pill grades used as measuring points.
    static final int LOW = 1, HIGH = 3, SUPREME = 5;

    // Blood burn: health paid for the effect, and its base duration.
    static final float BURN_COST_LOW = 4f;
    /**
     * Costs are in health points; burnCost measures the inferior step between 0 and BURN_COST_LOW,
     * the higher step between BURN_COST_HIGH and BURN_COST_SUPREME.
     */
    static final float BURN_COST_HIGH = 8f;
    static final float BURN_COST_SUPREME = 10f;
    /**
     * 1200 ticks is 60 seconds; bloodBurn applies half of this per pill, 600 ticks or 30 seconds,
     * the figure the blood burn tooltip shows.
     */
    static final int BURN_TICKS = 20 * 60;
    static final int BURN_SUPREME_LEVEL = 3; // amplifier 3, shown as level IV

    // Divine stride: effect duration at the measuring points.
    static final int STRIDE_LOW = 20 * 60 * 3;   // 3 min
    static final int STRIDE_HIGH = 20 * 60 * 10; // 10 min
    static final int STRIDE_SUPREME = 20 * 60 * 30; // 30 min

    // Clear mind: duration of the clear mind effect at the two ends.
    static final int WARD_HIGH = 20 * 60, WARD_SUPREME = 20 * 60 * 3;

    // Qi spring: high-tier duration added by the higher step.
    static final long SPRING_TICKS = 20 * 60;

    /** The family's qi figure for one base grade. A negative value means "fill to full". */
    static long figureOf(String family, int grade) {
        // A family with no base pill at this grade, or one that is not a PillItem, yields 0
        // because instanceof is false for null and for other item types.
        Item scroll = GradedPills.base(family, grade);
        // The item's own qiAmount is passed in alongside the item, and whatever
        // PillEffectSpecs.qiAmount returns is used, including a negative "fill to full" value.
        return scroll instanceof PillItem pill ? PillEffectSpecs.qiAmount(scroll, pill.qiAmount()) : 0;
    }

    /** The figure for a step, measured between the family's base pills. */
    static long figure(String family, GradedPills.Step step) {
        // The inferior step has no pill below it, so zero stands in as its lower end; every other
        // step uses the high and supreme pills as its two ends.
        return step == GradedPills.Step.INFERIOR
                ? GradedPills.Measure.between(0L, figureOf(family, LOW))
                : GradedPills.Measure.between(figureOf(family, HIGH), figureOf(family, SUPREME));
    }

    /** Eat one. Returns whether it was accepted. */
    public static boolean take(ServerPlayer player, String family, GradedPills.Step step, ItemStack stack) {
        // The capability is fetched once and may be null; only the handlers that need it receive
        // it, and each of those returns false without changing anything when it is missing.
        CultivationData d = CultivationCapability.get(player).orElse(null);
        return switch (family) {
            case "qi_recovery" -> qi(player, step, stack);
            case "cultivation" -> cultivation(player, d, step, stack);
            case "rejuvenation" -> rejuvenation(player, step, stack);
            case "clear_mind" -> clearMind(player, step, stack);
            case "divine_stride" -> divineStride(player, step, stack);
            case "blood_burn" -> bloodBurn(player, step, stack);
            // Qi spring time is stored in the cultivation data, so this family also needs d,
            // unlike the other effect pills.
            case "qi_spring" -> qiSpring(player, d, step, stack);
            case "zhenyuan" -> points(player, d, family, step, stack, true);
            // Any family name not matched above is treated as an attribute pill, with wholeSide
            // false; points then returns false if the family's low pill is not an
            // AttributePillItem.
            default -> points(player, d, family, step, stack, false);
        };
    }

    // ==================================================================
    // Effect pills
    // ==================================================================

    private static boolean qi(ServerPlayer p, GradedPills.Step step, ItemStack stack) {
        // A negative figure means fill qi up to its maximum.
        long qi = figure("qi_recovery", step);
        // For example a maximum of 500 with 380 current requests 120; a player already at or above
        // maximum requests 0, and the max keeps that from going negative.
        if (qi < 0) {
            qi = Math.max(0L, EquipmentQiRestorationHelper.maxQi(p) - EquipmentQiRestorationHelper.currentQi(p));
        }
        // Restore is skipped when nothing is requested, so the message can report 0 restored; the
        // returned amount, not the request, is what the player sees.
        long restored = qi > 0 ? EquipmentQiRestorationHelper.restore(p, qi) : 0;
        p.m_5661_(Component.m_237110_("message.teldavo_cultivation.pill.consumed", restored, stack.m_41786_()), true);
        chime(p);
        return true;
    }

    private static boolean cultivation(ServerPlayer p, CultivationData d, GradedPills.Step step, ItemStack stack) {
        if (d == null) return false;
        long amount = figure("cultivation", step);
        // A negative figure becomes -1, which is passed on as the fill-to-full signal; a large
        // figure is clamped, so 3,000,000,000 becomes 2,147,483,647 rather than wrapping negative.
        int consumeAmount = amount < 0 ? -1 : (int) Math.min(Integer.MAX_VALUE, amount);
        long before = d.getCultivationProgress();
        // The new progress comes from the base cultivation pill's own rule, given the current
        // progress and the maximum, so the graded pill caps the same way the base pill does.
        long after = CultivationPillItem.progressAfterConsumption(before, d.getMaxCultivation(), consumeAmount);
        d.setCultivationProgress(after);
        // The client is synced after the progress changes and before the message, so the shown
        // gain matches the stored value.
        CapabilityEvents.syncToClient(p);
        p.m_5661_(Component.m_237110_("message.teldavo_cultivation.cultivation_pill.consumed",
                Math.max(0, d.getCultivationProgress() - before), stack.m_41786_()), true);
        chime(p);
        return true;
    }

    private static boolean rejuvenation(ServerPlayer p, GradedPills.Step step, ItemStack stack) {
        // Heal, regeneration and absorption are each measured between two base pills.
        Item from = GradedPills.base("rejuvenation", step == GradedPills.Step.INFERIOR ? -1 : HIGH);
        Item to = GradedPills.base("rejuvenation", step == GradedPills.Step.INFERIOR ? LOW : SUPREME);
        PillTier fromTier = step == GradedPills.Step.INFERIOR
                ? null : PillTier.HIGH;
        PillTier toTier = step == GradedPills.Step.INFERIOR
                ? PillTier.LOW
                : PillTier.SUPREME;
        // Without the upper base pill there is nothing to measure against, so the pill is refused.
        if (to == null) return false;
        // Heal is computed from the player's current maximum health, so the same pill may heal
        // more for a player with more maximum health.
        float max = p.m_21233_();
        float heal = GradedPills.Measure.between(
                from == null ? 0 : PillEffectSpecs.rejuvenationHeal(from, fromTier, max),
                PillEffectSpecs.rejuvenationHeal(to, toTier, max));
        float before = p.m_21223_();
        if (heal > 0) p.m_5634_(heal);
        // Regeneration time is measured between the two pills, but its amplifier is always taken
        // from the upper pill and tier alone.
        int high = (int) GradedPills.Measure.between(
                from == null ? 0 : PillEffectSpecs.regenerationTicks(from, fromTier),
                PillEffectSpecs.regenerationTicks(to, toTier));
        // Each effect is applied only when its measured duration is positive, so an empty range
        // adds no zero-length effect.
        if (high > 0) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, high,
                    PillEffectSpecs.regenerationAmplifier(to, toTier)));
        }
        int ward = (int) GradedPills.Measure.between(
                from == null ? 0 : PillEffectSpecs.absorptionTicks(from, fromTier),
                PillEffectSpecs.absorptionTicks(to, toTier));
        if (ward > 0) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, ward,
                    PillEffectSpecs.absorptionAmplifier(to, toTier)));
        }
        p.m_5661_(Component.m_237110_("message.teldavo_cultivation.pill.rejuvenation.consumed",
                stack.m_41786_(), (int) (p.m_21223_() - before)).m_130940_(ChatFormatting.GREEN), true);
        chime(p);
        return true;
    }

    private static boolean clearMind(ServerPlayer p, GradedPills.Step step, ItemStack stack) {
        List<MobEffectInstance> harmful = new ArrayList<>();
        // Only effects whose category is HARMFUL are gathered; beneficial and neutral effects are
        // left untouched by both steps.
        for (MobEffectInstance e : p.m_21220_()) {
            if (e.m_19544_().m_19483_()
                    == MobEffectCategory.HARMFUL) harmful.add(e);
        }
        if (step == GradedPills.Step.INFERIOR) {
            // One random harmful effect has its remaining duration halved.
            int eased = 0;
            if (!harmful.isEmpty()) {
                // The pick is uniform over the harmful list; with an empty list nothing happens
                // and the message reports 0 eased.
                var pick = harmful.get(p.m_217043_().m_188503_(harmful.size()));
                // An effect for which this check is true is left in place and counts as not eased.
                if (!pick.m_267577_()) {
                    // The effect is removed and re-added with half the remaining time, keeping its
                    // amplifier and the other three settings copied from the old instance; a
                    // remainder of 1 tick halves to 0, so the effect is simply removed.
                    p.m_21195_(pick.m_19544_());
                    int left = pick.m_19557_() / 2;
                    if (left > 0) {
                        p.m_7292_(new MobEffectInstance(pick.m_19544_(),
                                left, pick.m_19564_(), pick.m_19571_(), pick.m_19572_(), pick.m_19575_()));
                    }
                    eased = 1;
                }
            }
            p.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.pill.clear_mind.eased",
                    stack.m_41786_(), eased).m_130940_(ChatFormatting.AQUA), false);
        } else {
            // Every harmful effect is removed, and the message reports how many there were.
            for (var e : harmful) p.m_21195_(e.m_19544_());
            // The clear mind effect's duration lies between 1200 and 3600 ticks, as placed by
            // Measure.between; describe divides the same value by 20 to show seconds.
            int ward = (int) GradedPills.Measure.between((long) WARD_HIGH, WARD_SUPREME);
            p.m_7292_(new MobEffectInstance(
                    ModEffects.CLEAR_MIND.get(), ward, 0));
            p.m_5661_(Component.m_237110_("message.teldavo_cultivation.pill.clear_mind.consumed",
                    stack.m_41786_(), harmful.size()).m_130940_(ChatFormatting.AQUA), false);
        }
        chime(p);
        return true;
    }

    private static boolean divineStride(ServerPlayer p, GradedPills.Step step, ItemStack stack) {
        MobEffect stride = ModEffects.DIVINE_STRIDE.get();
        if (step == GradedPills.Step.INFERIOR) {
            // All three effects share one duration measured from zero up to 3600 ticks, so they
            // expire together.
            int dur = (int) GradedPills.Measure.between(0L, STRIDE_LOW);
            p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 0)); // speed
            p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 0)); // + jump boost
            p.m_7292_(new MobEffectInstance(stride, dur, 0));              // + divine stride
        } else {
            // The higher step drops jump boost and raises the amplifiers instead; duration is
            // measured between 12000 and 36000 ticks, which describe shows in minutes by dividing
            // by 1200.
            int dur = (int) GradedPills.Measure.between((long) STRIDE_HIGH, STRIDE_SUPREME);
            p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, 3)); // speed IV
            p.m_7292_(new MobEffectInstance(stride, dur, 2));              // divine stride III
        }
        p.m_5661_(Component.m_237110_("message.teldavo_cultivation.pill.divine_stride.consumed",
                stack.m_41786_()).m_130940_(ChatFormatting.AQUA), true);
        chime(p);
        return true;
    }

    /** Health paid when taking a blood burn pill of this step. */
    static float burnCost(GradedPills.Step step) {
        return step == GradedPills.Step.INFERIOR
                ? GradedPills.Measure.between(0f, BURN_COST_LOW)
                : GradedPills.Measure.between(BURN_COST_HIGH, BURN_COST_SUPREME);
    }

    /** The blood burn amplifier: 0 for the inferior step, {@value #BURN_SUPREME_LEVEL} otherwise. */
    static int burnLevel(GradedPills.Step step) {
        // The amplifier is 0, shown as level I, for the inferior step and 3, shown as level IV,
        // for every other step.
        return step == GradedPills.Step.INFERIOR ? 0 : BURN_SUPREME_LEVEL;
    }

    private static boolean bloodBurn(ServerPlayer p, GradedPills.Step step, ItemStack stack) {
        // Health never drops below 0.5, so the cost cannot kill: health 3 with a cost of 4 leaves
        // 0.5.
        p.m_21153_(Math.max(0.5f, p.m_21223_() - burnCost(step)));
        MobEffect burn = ModEffects.BLOOD_BURN.get();
        int level = burnLevel(step);
        int duration = BURN_TICKS / 2;
        MobEffectInstance existing = p.m_21124_(burn);
        if (existing != null) {
            // Same level adds the remaining time; otherwise the effect is replaced.
            if (existing.m_19564_() == level) duration += existing.m_19557_();
            // Flag the removal so the effect's end penalty is skipped.
            CompoundTag data = p.getPersistentData();
            // The flag is set just before removal and cleared right after, so only this removal
            // sees it and a natural expiry still applies the penalty.
            data.m_128379_("xc_blood_burn_skip_penalty", true);
            p.m_21195_(burn);
            data.m_128473_("xc_blood_burn_skip_penalty");
        }
        p.m_7292_(new MobEffectInstance(burn, duration, level));
        // Blood burn plays its own sound instead of chime, at volume 0.6 and pitch 1.4.
        p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        p.m_5661_(Component.m_237110_("message.teldavo_cultivation.pill.blood_burn.consumed",
                stack.m_41786_()).m_130940_(ChatFormatting.RED), false);
        return true;
    }

    private static boolean qiSpring(ServerPlayer p, CultivationData d, GradedPills.Step step, ItemStack stack) {
        if (d == null) return false;
        if (step == GradedPills.Step.INFERIOR) {
            // Adds low-tier qi spring time; the message shows the added and total seconds.
            long added = GradedPills.Measure.between(0L, SPRING_TICKS);
            long total = d.addQiSpringDuration(PillTier.LOW, added);
            CapabilityEvents.syncToClient(p);
            p.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.pill.qi_spring.inferior",
                    stack.m_41786_(), added / 20, (total + 19) / 20).m_130940_(ChatFormatting.AQUA), true);
        } else {
            // Fixed high and supreme tier durations.
            long high = SPRING_TICKS, supreme = 15 * 20L;
            // The returned totals are ignored here; only the fixed added amounts appear in the
            // message.
            d.addQiSpringDuration(PillTier.HIGH, high);
            d.addQiSpringDuration(PillTier.SUPREME, supreme);
            CapabilityEvents.syncToClient(p);
            p.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.pill.qi_spring.top",
                    stack.m_41786_(), high / 20, supreme / 20).m_130940_(ChatFormatting.AQUA), true);
        }
        chime(p);
        return true;
    }

    // ==================================================================
    // The tolerance pills: zhenyuan and the attribute pills
    // ==================================================================

    /** Bonus points of a base grade's pill of this family. */
    static int pointsOf(String family, int grade, boolean wholeSide) {
        Item scroll = GradedPills.base(family, grade);
        if (wholeSide) {
            // Zhenyuan takes its points from a ZhenyuanPillItem, attribute families from an
            // AttributePillItem; a missing or other item gives 0.
            return scroll instanceof ZhenyuanPillItem z ? z.effectAmount() : 0;
        }
        return scroll instanceof AttributePillItem a ? a.effectAmount() : 0;
    }

    /** Points in half-units for a step. */
    static int halves(String family, GradedPills.Step step, boolean wholeSide) {
        // Points are counted in half-units, so a step placed between two whole amounts can still
        // be represented exactly.
        return step == GradedPills.Step.INFERIOR
                ? GradedPills.Measure.halves(0, pointsOf(family, LOW, wholeSide))
                : GradedPills.Measure.halves(
                pointsOf(family, HIGH, wholeSide), pointsOf(family, SUPREME, wholeSide));
    }

    private static boolean points(ServerPlayer p, CultivationData d, String family,
                                  GradedPills.Step step, ItemStack stack, boolean wholeSide) {
        if (d == null) return false;
        Item up = GradedPills.base(family, LOW);
        // The attribute comes from the family's low base pill; for zhenyuan it stays null and is
        // never used.
        CultivationData.ZhenyuanAttr attr = wholeSide || !(up instanceof AttributePillItem ap)
                ? null : ap.family().attribute();
        if (!wholeSide && attr == null) return false;
        // Inferior pills count against the LOW tier and every other step against the HIGH tier,
        // for both the room check and the dose count.
        PillTier tier = step == GradedPills.Step.INFERIOR
                ? PillTier.LOW : PillTier.HIGH;
        boolean room = wholeSide
                ? d.canApplyZhenyuanPill(tier)
                : d.canApplyAttributePill(attr, tier);
        // Tolerance is checked before any held-half handling, so a full player neither gains
        // points nor changes the held flag.
        if (!room) { full(p, stack); return false; }

        // A held half from the previous pill of this step is paired with this one.
        String key = GradedPills.Ladder.id(family, step.index);
        boolean pair = GradedPills.held(p, key);
        int add = GradedPills.Measure.points(halves(family, step, wholeSide), pair);
        // When pairing yields no whole point the half is held and the pill still counts as eaten,
        // with no points applied.
        if (add <= 0) {
            GradedPills.hold(p, key, true);
            p.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.pill.half_held",
                    stack.m_41786_()), true);
            chime(p);
            return true;
        }
        boolean applied = wholeSide
                ? d.tryApplyZhenyuanPill(tier, add)
                : d.tryApplyAttributePill(attr, tier, add);
        if (!applied) { full(p, stack); return false; }
        // The flag flips after a successful apply: it is set when no half was held, and cleared
        // when a held half was just paired in.
        GradedPills.hold(p, key, !pair);
        // Syncing happens only after points were applied; the held-half path changes no
        // cultivation data.
        CapabilityEvents.syncToClient(p);

        int doses = wholeSide
                ? d.getZhenyuanPillDoses(tier)
                : d.getAttributePillDoses(attr, tier);
        // The message key is built from the family name, so each family needs its own translation
        // entry.
        p.m_5661_(Component.m_237110_("message.teldavo_cultivation.pill." + family + ".consumed",
                stack.m_41786_(), add, doses).m_130940_(ChatFormatting.GREEN), true);
        chime(p);
        return true;
    }

    /**
     * Used both when the room check fails and when applying fails, and in both cases the pill is
     * refused.
     */
    private static void full(ServerPlayer p, ItemStack stack) {
        p.m_5661_(Component.m_237110_(
                "message.teldavo_cultivation.pill.tolerance_max", stack.m_41786_()).m_130940_(ChatFormatting.YELLOW), true);
    }

    private static void chime(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    // ==================================================================
    // Tooltip lines: what a step's pill does
    // ==================================================================

    /** The regen/absorption line of a family's pill at its top. */
    private static Component healTop(String family, String at) {
        // Both ends must exist, since the line reads levels from the supreme pill and time from
        // both.
        Item up = GradedPills.base(family, HIGH), top = GradedPills.base(family, SUPREME);
        if (up == null || top == null) return null;
        long ticks = GradedPills.Measure.between(
                PillEffectSpecs.regenerationTicks(up, PillTier.HIGH),
                PillEffectSpecs.regenerationTicks(top, PillTier.SUPREME));
        return Component.m_237110_(at + "heal_top",
                Component.m_237115_("enchantment.level." + (PillEffectSpecs.regenerationAmplifier(top, PillTier.SUPREME) + 1)),
                Component.m_237115_("enchantment.level." + (PillEffectSpecs.absorptionAmplifier(top, PillTier.SUPREME) + 1)),
                ticks / 20);
    }

    /** The tooltip line for a family at a step, or null when there is nothing to show. */
    public static Component describe(String family, GradedPills.Step step) {
        boolean inferior = step == GradedPills.Step.INFERIOR;
        String at = "tooltip.teldavo_realm_expansion.pill.gives.";
        return switch (family) {
            case "qi_recovery" -> {
                long qi = figure(family, step);
                yield qi < 0 ? Component.m_237115_(at + "qi_full")
                        : Component.m_237110_(at + "qi", qi);
            }
            case "cultivation" -> {
                long c = figure(family, step);
                yield c < 0 ? Component.m_237115_(at + "cultivation_full")
                        : Component.m_237110_(at + "cultivation", c);
            }
            case "rejuvenation" -> inferior
                    ? Component.m_237110_(at + "heal", Math.round(GradedPills.Measure.between(0f,
                    PillEffectSpecs.rejuvenationHeal(GradedPills.base(family, LOW), PillTier.LOW, 20f))))
                    : healTop(family, at);
            case "clear_mind" -> inferior ? Component.m_237115_(at + "clear_mind")
                    : Component.m_237110_(at + "clear_mind_top",
                    GradedPills.Measure.between((long) WARD_HIGH, WARD_SUPREME) / 20);
            case "divine_stride" -> inferior
                    ? Component.m_237110_(at + "stride", GradedPills.Measure.between(0L, STRIDE_LOW) / 20)
                    : Component.m_237110_(at + "stride_top",
                    GradedPills.Measure.between((long) STRIDE_HIGH, STRIDE_SUPREME) / 1200);
            // The 30 is the blood burn duration in seconds, BURN_TICKS / 2 divided by 20, and it
            // is the same for both steps.
            case "blood_burn" -> Component.m_237110_(at + "burn", Math.round(burnCost(step)),
                    Component.m_237115_("enchantment.level." + (burnLevel(step) + 1)), 30);
            case "qi_spring" -> inferior
                    ? Component.m_237110_(at + "spring", GradedPills.Measure.between(0L, SPRING_TICKS) / 20)
                    : Component.m_237110_(at + "spring_top", SPRING_TICKS / 20, 15L);
            default -> {
                boolean whole = "zhenyuan".equals(family);
                int halves = halves(family, step, whole);
                // A family with no points at its measuring pills gets no tooltip line at all.
                if (halves <= 0) yield null;
                // one is what a single pill gives with no held half, two what it gives when paired
                // with one; the top line shows both.
                int one = GradedPills.Measure.points(halves, false);
                int two = GradedPills.Measure.points(halves, true);
                yield inferior ? Component.m_237115_(at + "points_half")
                        : Component.m_237110_(at + "points_top", one, two);
            }
        };
    }
}
