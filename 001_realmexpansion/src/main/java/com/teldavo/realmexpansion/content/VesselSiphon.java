/*
 * Fills spiritual vessels dropped into matching spiritual water by pulling source blocks out of
 * the world. Join and leave events keep a per-dimension set of vessel item entity ids. Every
 * SIP_TICKS ticks the level tick visits each id, drops stale ones and calls sip. sip finds the
 * water grade at or just below the item and checks canSip. It then walks nearestSource to a source
 * block of that grade, clears that block and adds one bucket to the vessel. Client-side levels are
 * skipped throughout.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.common.Mod;

/**
 * Fills spiritual vessels lying as item entities in spiritual water.
 *
 * <p>Every few ticks a watched vessel in water of its own grade takes the
 * nearest source block of that grade, one bucket at a time, until it is full.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VesselSiphon {

    private VesselSiphon() {
    }

    /** Ticks between sips. */
    public static final int SIP_TICKS = 5;

    /** Most blocks searched for a source. */
    public static final int WALK_LIMIT = 4096;

    /** A vessel sips water of its own grade while it has room for a bucket
     *  and is empty or already holds that grade. */
    static boolean canSip(VesselClock.Kind kind, FluidStack inside, WaterGrade tier) {
        // The room must be at least one whole bucket, since each sip adds exactly 1,000 mB, so a
        // LOW vessel at 19,500 cannot sip.
        if (kind == null || !VesselClock.accepts(kind, tier)) return false;
        if (VesselClock.roomInBuckets(kind, inside.getAmount()) < 1) return false;
        // An empty vessel takes any grade it accepts, while a filled one sips only if its fluid is
        // already of the same grade.
        return inside.isEmpty() || SpiritualWater.tierOf(inside.getFluid()) == tier;
    }

    // -------------------------------------------------------------------
    // Watching: ids of vessel item entities per dimension.

    private static final Map<String, Set<Integer>> WATCHED = new HashMap<>();

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only server-side vessel item entities are watched.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof ItemEntity item
                && item.m_32055_().m_41720_() instanceof SpiritualVesselItem) {
            WATCHED.computeIfAbsent(key(event.getLevel()), k -> new HashSet<>())
                    .add(item.m_19879_());
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Set<Integer> ids = WATCHED.get(key(event.getLevel()));
        // The id of any leaving entity is removed, and an id that was never watched is a no-op.
        if (ids != null) ids.remove(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.f_46443_) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // Sips only on game ticks divisible by SIP_TICKS, that is once every five ticks.
        if (level.m_46467_() % SIP_TICKS != 0) return;
        Set<Integer> ids = WATCHED.get(key(level));
        if (ids == null || ids.isEmpty()) return;
        // Iterates over a copy because stale ids are removed from the set inside the loop.
        for (Integer id : new ArrayList<>(ids)) {
            Entity entity = level.m_6815_(id);
            // An id is dropped when its entity is gone, is no longer an item entity, or is marked
            // removed.
            if (!(entity instanceof ItemEntity item) || item.m_213877_()) ids.remove(id);
            else sip(level, item);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        WATCHED.remove(key(event.getLevel()));
    }

    private static String key(LevelAccessor level) {
        // Real levels key by their dimension location string, so the join, leave, tick and unload
        // handlers all agree on the key. Other accessors fall back to their string form.
        return level instanceof Level real
                ? real.m_46472_().m_135782_().toString()
                : String.valueOf(level);
    }

    // -------------------------------------------------------------------

    private static void sip(ServerLevel level, ItemEntity item) {
        ItemStack stack = item.m_32055_();
        if (!(stack.m_41720_() instanceof SpiritualVesselItem vessel)) return;

        // Look both at the item's block and at the block below it.
        BlockPos at = item.m_20183_();
        WaterGrade tier = SpiritualWater.tierOf(level.m_8055_(at));
        // at ends up on whichever of the two blocks held the water, and the source search starts
        // from there.
        if (tier == null) {
            at = at.m_7495_();
            tier = SpiritualWater.tierOf(level.m_8055_(at));
        }
        if (tier == null) return;

        FluidStack inside = SpiritualVesselItem.contents(stack);
        if (!canSip(vessel.kind(), inside, tier)) return;

        // A null result means no source was reachable within WALK_LIMIT, and nothing is taken.
        BlockPos source = nearestSource(level, at, tier);
        if (source == null) return;

        // The source block is taken out of the world; its fluid goes into the vessel.
        FluidState there = level.m_6425_(source);
        // The fluid state was read before this replacement, because afterwards the position no
        // longer holds it. Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);

        // The new amount is the old amount plus one bucket, which canSip already made room for,
        // and the fluid type comes from the source block.
        SpiritualVesselItem.store(stack,
                new FluidStack(there.m_76152_(), inside.getAmount() + VesselClock.ONE_BUCKET));
        // A copy of the stack is set back on the entity so that the entity's item data carries the change.
        item.m_32045_(stack.m_41777_());
        level.m_8767_(ParticleTypes.f_123772_,
                source.m_123341_() + 0.5, source.m_123342_() + 0.5, source.m_123343_() + 0.5,
                6, 0.3, 0.3, 0.3, 0.0);
        level.m_5594_(null, source, SoundEvents.f_11781_,
                SoundSource.BLOCKS, 0.4f, 1.4f);
    }

    /** The nearest source of the grade: flood through water of that grade from
     *  where the vessel sits, searching at most {@link #WALK_LIMIT} blocks. */
    static BlockPos nearestSource(ServerLevel level, BlockPos start, WaterGrade tier) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<Long> seen = new HashSet<>();
        queue.add(start);
        seen.add(start.m_121878_());
        int looked = 0;
        // looked counts every polled position, matching or not, so at most WALK_LIMIT positions
        // are examined.
        while (!queue.isEmpty() && looked++ < WALK_LIMIT) {
            BlockPos pos = queue.poll();
            FluidState fluid = level.m_6425_(pos);
            // A block of another grade, or without spiritual water, is neither returned nor
            // expanded, so the walk stays inside connected water of this grade.
            if (SpiritualWater.tierOf(level.m_8055_(pos)) != tier) continue;
            // Breadth-first order makes the first source found the one fewest face steps away, and
            // the starting block counts if it is itself a source.
            if (fluid.m_76170_()) return pos;
            for (Direction d : Direction.values()) {
                BlockPos next = pos.m_121945_(d);
                // Positions are deduplicated by their packed long, so each is queued at most once.
                if (seen.add(next.m_121878_())) queue.add(next);
            }
        }
        return null;
    }

    /** The watched ids of a dimension. */
    static List<Integer> watching(String dimension) {
        Set<Integer> ids = WATCHED.get(dimension);
        // Returns a copy, so callers cannot change the watched set.
        return ids == null ? List.of() : new ArrayList<>(ids);
    }
}
