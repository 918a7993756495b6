/*
 * Applies spiritual land effects through game-bus event handlers, with all the arithmetic kept in
 * the pure, side-effect-free Rules methods. A hoe till or shovel flatten on spiritual land has its
 * result replaced by the spiritual counterpart. Every living tick adds, resizes or removes one
 * movement-speed modifier, identified by PATH_SPEED, according to the path block underfoot.
 * quicken repeats a plant's tick step a given number of times, and the number of steps comes from
 * Rules.extraGrowth.
 */
package com.teldavo.realmexpansion.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spiritual land in the open.
 *
 *  • tilling or flattening spiritual land keeps it spiritual
 *  • a spiritual path lets creatures move a little faster
 *  • plants can be given extra growth steps
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpiritualFields {

    private SpiritualFields() {}

    /* ----- decisions ----- */

    public static final class Rules {

        /** Most extra growth steps a single random tick may be worth. */
        public static final int MOST_EXTRA = 64;

        private Rules() {}

        /**
         * How many EXTRA growth steps this one random tick should be worth.
         *
         * It scales by every grade above the first.
         * It never goes below zero, and never above MOST_EXTRA.
         */
        public static int extraGrowth(WaterGrade grade, double perStep) {
            // A null grade means no growth at all. Otherwise the count is perStep times (ordinal +
            // 1), rounded: perStep 1.5 at ordinal 2 gives round(4.5) = 5.
            if (grade == null) return 0;
            long extra = Math.round(perStep * (1 + grade.ordinal()));
            // The clamp runs on the long before the cast, so the narrowing to int never overflows.
            // A negative or NaN perStep yields 0, and a huge one yields 64.
            return (int) Math.max(0, Math.min(MOST_EXTRA, extra));
        }

        /**
         * How much faster, as a fraction, a spiritual path makes everything
         * that walks it. 0 = none, 0.20 = twenty percent.
         *
         * Every grade above the first adds another step of the bonus.
         *
         * Percent points in, fraction out. 20 becomes 0.20.
         */
        public static double speedBonus(WaterGrade grade, double percentPerStep) {
            // The negated comparison also rejects NaN as well as zero and negatives. For example,
            // 20 percent at ordinal 1 gives 20 × 2 / 100 = 0.40.
            if (grade == null || !(percentPerStep > 0)) return 0;
            return percentPerStep * (1 + grade.ordinal()) / 100.0;
        }

        /**
         * Whether this creature is due a speed pass on this tick.
         *
         * A player always is, and so is anything already carrying the boost,
         * so the boost is taken back as soon as the path runs out. Any other
         * creature is looked at one tick in every CREATURE_LOOK_EVERY.
         */
        public static boolean looksNow(boolean player, boolean quickened, int tickCount, int id) {
            // floorMod stays in 0..9 even when the sum is negative or has overflowed. Adding the
            // id spreads creatures over different ticks: id 7 at tickCount 3 gives 10 mod 10 = 0,
            // so that creature is looked at on this tick.
            return player || quickened || Math.floorMod(tickCount + id, SpiritualFields.CREATURE_LOOK_EVERY) == 0;
        }
    }

    /* ----- agriculture ----- */

    /**
     * Gives the plant up to {@code extra} additional random ticks, stopping
     * as soon as the block is no longer a randomly ticking plant.
     */
    static void quicken(ServerLevel level, BlockPos plantAt, RandomSource random, int extra) {
        // When extra is zero or negative, the loop does nothing.
        for (int i = 0; i < extra; i++) {
            // The state is read again on every pass, because the previous step may have changed or
            // replaced the block.
            BlockState plant = level.m_8055_(plantAt);
            // The loop stops at the first pass where the block is no longer an IPlantable or
            // m_60823_ is false. Later steps are therefore never run on whatever the plant became.
            if (!(plant.m_60734_() instanceof IPlantable)
                    || !plant.m_60823_()) return;
            plant.m_222972_(level, plantAt, random);
        }
    }

    /* ----- tilling and flattening ----- */

    /**
     * Tilling or flattening spiritual land turns it into its spiritual
     * counterpart, when the tool can do it and the block above is air.
     */
    @SubscribeEvent
    public static void onToolUse(BlockEvent.BlockToolModificationEvent event) {
        // Only the two actions below are handled; any other tool action leaves the event
        // untouched.
        ToolAction action = event.getToolAction();
        BlockState made;
        if (action == ToolActions.HOE_TILL) {
            made = SpiritualLand.tilled(event.getState());
        } else if (action == ToolActions.SHOVEL_FLATTEN) {
            made = SpiritualLand.flattened(event.getState());
        } else {
            return;
        }
        // SpiritualLand yields null for blocks without a spiritual counterpart. The held stack
        // must also be able to perform the action itself.
        if (made == null || !event.getHeldItemStack().canPerformAction(action)) return;

        // only when nothing sits on top of the block
        if (!event.getLevel().m_8055_(event.getPos().m_7494_()).m_60795_()) return;

        // Replacing the final state is the whole effect; the event's own handling still applies
        // the change.
        event.setFinalState(made);
    }

    /* ----- path speed ----- */

    static final UUID PATH_SPEED = UUID.fromString("6f1d3b52-8c4e-4a8b-9b61-2f0c7d5e9a14");

    /** Creatures without the boost are looked at one tick in this many rather than every one. */
    static final int CREATURE_LOOK_EVERY = 10;

    /**
     * Keeps at most one PATH_SPEED modifier on each walker and updates it only when the wanted
     * bonus differs from the one already present.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity walker = event.getEntity();
        if (walker == null || walker.m_9236_().f_46443_ || !walker.m_20096_()) return;

        AttributeInstance speed = walker.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // The modifier already present, if any, is looked up first; both looksNow and the
        // comparison below depend on it.
        AttributeModifier had = speed.m_22111_(PATH_SPEED);

        if (!Rules.looksNow(walker instanceof Player, had != null, walker.f_19797_, walker.m_19879_())) return;

        // The bonus comes from the path block under the walker's feet, if any.
        BlockState under = walker.m_20075_();
        // Any block that is not a SpiritualPath gives 0, so stepping off a path removes the
        // modifier.
        double want = under.m_60734_() instanceof SpiritualLand.SpiritualPath path
                ? Rules.speedBonus(path.grade(), WaterNumbers.pathSpeed) : 0;

        // This returns early in two cases: there is no modifier and nothing is wanted, or the
        // modifier already has exactly the wanted amount. Otherwise the modifier would be
        // re-applied on every tick.
        if (had == null ? want <= 0 : had.m_22218_() == want) return;

        // The old modifier is removed before the new one is added, so two modifiers with the same
        // UUID are never attached.
        if (had != null) speed.m_22120_(PATH_SPEED);
        if (want > 0) {
            // MULTIPLY_TOTAL scales the final speed by 1 + want; a bonus of 0.40 makes it 1.4
            // times the base.
            speed.m_22118_(new AttributeModifier(
                    PATH_SPEED, "Spiritual path", want, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }
}
