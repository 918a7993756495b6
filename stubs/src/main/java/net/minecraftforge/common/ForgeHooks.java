/* Stand-in for Forge's ForgeHooks (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

/** The game's calls into Forge: each posts its event on the game bus and hands back the outcome. */
public class ForgeHooks {
    /** Asks whether the player may break the block: -1 when not (a spectator, or a handler cancelled). */
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer entityPlayer, BlockPos pos) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), entityPlayer);
        event.setCanceled(gameType == GameType.SPECTATOR);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : 0;
    }

    /** Whether a crop grows this tick: a handler's ALLOW forces it, DENY stops it, otherwise the game's own roll. */
    public static boolean onCropsGrowPre(Level level, BlockPos pos, BlockState state, boolean def) {
        BlockEvent.CropGrowEvent.Pre event = new BlockEvent.CropGrowEvent.Pre(level, pos, state);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() == Event.Result.ALLOW || event.getResult() == Event.Result.DEFAULT && def;
    }

    /** True when the entity may go to that dimension. */
    public static boolean onTravelToDimension(Entity entity, ResourceKey<Level> dimension) {
        return !MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, dimension));
    }

    /** The target handlers leave is in the returned event (kept unless it was cancelled). */
    public static LivingChangeTargetEvent onLivingChangeTarget(LivingEntity entity, LivingEntity originalTarget,
                                                               LivingChangeTargetEvent.ILivingTargetType targetType) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(entity, originalTarget);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** The damage left after handlers (0 when cancelled). */
    public static float onLivingHurt(LivingEntity entity, DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(entity, source, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }

    /** True when a handler cancelled the death. */
    public static boolean onLivingDeath(LivingEntity entity, DamageSource source) {
        return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, source));
    }

    /** True when a handler cancelled the tick. */
    public static boolean onLivingTick(LivingEntity entity) {
        return MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(entity));
    }

    /**
     * Settles the entity's air for this tick: it breathes unless its eyes are in water (and it cannot
     * breathe water); then air is refilled or used by the amounts the handlers leave.
     */
    public static void onLivingBreathe(LivingEntity entity, int consumeAirAmount, int refillAirAmount) {
        boolean inWater = entity.m_204029_(FluidTags.f_13131_);
        boolean canBreathe = !inWater || entity.m_6040_();
        LivingBreatheEvent event = new LivingBreatheEvent(entity, canBreathe, consumeAirAmount, refillAirAmount, !inWater);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.canBreathe()) {
            if (event.canRefillAir()) {
                entity.m_20301_(Math.min(entity.m_20146_() + event.getRefillAirAmount(), entity.m_6062_()));
            }
        } else {
            entity.m_20301_(entity.m_20146_() - event.getConsumeAirAmount());
        }
    }

    /** {distance, damage multiplier} after handlers, or null when the fall was cancelled. */
    public static float[] onLivingFall(LivingEntity entity, float distance, float damageMultiplier) {
        LivingFallEvent event = new LivingFallEvent(entity, distance, damageMultiplier);
        return MinecraftForge.EVENT_BUS.post(event) ? null : new float[] {event.getDistance(), event.getDamageMultiplier()};
    }
}
