package com.teldavo.realmexpansion.content;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpiritualFields {

    private SpiritualFields() {}

    /**
     * The numbers behind the fields' effects.
     */
    public static final class Rules {

        /** The most extra growth ticks ever given per vanilla tick. */
        public static final int MOST_EXTRA = 64;

        private Rules() {}

        /**
         * Extra growth ticks per vanilla tick for the given grade, or zero without one. Rounded,
         * and clamped between zero and {@link #MOST_EXTRA}.
         */
        public static int extraGrowth(WaterGrade grade, double perStep) {
            if (grade == null) return 0;
            long extra = Math.round(perStep * (1 + grade.ordinal()));
            return (int) Math.max(0, Math.min(MOST_EXTRA, extra));
        }

        /**
         * The fraction a walker is sped by on a path of the given grade, or zero when there is
         * no grade or no positive percentage.
         */
        public static double speedBonus(WaterGrade grade, double percentPerStep) {
            if (grade == null || !(percentPerStep > 0)) return 0;
            return percentPerStep * (1 + grade.ordinal()) / 100.0;
        }
    }

    /**
     * Runs the plant's random tick up to {@code extra} more times, stopping as soon as the block
     * there is no longer a randomly ticking plant.
     */
    static void quicken(ServerLevel level, BlockPos plantAt, RandomSource random, int extra) {
        for (int i = 0; i < extra; i++) {
            BlockState plant = level.m_8055_(plantAt);
            if (!(plant.m_60734_() instanceof IPlantable) || !plant.m_60823_()) {
                return;
            }
            plant.m_222972_(level, plantAt, random);
        }
    }

    @SubscribeEvent
    public static void onToolUse(BlockEvent.BlockToolModificationEvent event) {
        ToolAction action = event.getToolAction();
        BlockState made;
        if (action == ToolActions.HOE_TILL) {
            made = SpiritualLand.tilled(event.getState());
        } else if (action == ToolActions.SHOVEL_FLATTEN) {
            made = SpiritualLand.flattened(event.getState());
        } else {
            return;
        }
        if (made == null || !event.getHeldItemStack().canPerformAction(action)) {
            return;
        }
        // Only with air above.
        if (!event.getLevel().m_8055_(event.getPos().m_7494_()).m_60795_()) {
            return;
        }
        event.setFinalState(made);
    }

    /** Id of the movement speed modifier given on spiritual paths. */
    static final java.util.UUID PATH_SPEED = java.util.UUID.fromString("6f1d3b52-8c4e-4a8b-9b61-2f0c7d5e9a14");

    /**
     * Keeps the path speed modifier in line with the block underfoot, replacing it only when the
     * wanted amount changes rather than adding it each tick.
     */
    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        LivingEntity walker = event.getEntity();
        if (walker == null || walker.m_9236_().f_46443_ || !walker.m_20096_()) return;

        AttributeInstance speed = walker.m_21051_(Attributes.f_22279_);
        if (speed == null) return;

        BlockState under = walker.m_20075_();
        double want = under.m_60734_() instanceof SpiritualLand.SpiritualPath path
                ? Rules.speedBonus(path.grade(), WaterNumbers.pathSpeed) : 0;

        AttributeModifier had = speed.m_22111_(PATH_SPEED);
        if (had == null ? want <= 0 : had.m_22218_() == want) return; // already where it should be

        if (had != null) speed.m_22120_(PATH_SPEED);
        if (want > 0) {
            speed.m_22118_(new AttributeModifier(PATH_SPEED, "Spiritual path", want,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }
}
