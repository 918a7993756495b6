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
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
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
 * A vessel lying in spiritual water drinks from it.
 *
 *     <p>Dropped vessels are tracked per dimension by entity id from the moment they join a level until they leave
 * it, and every few ticks each one takes a bucket from the nearest source of the water it lies in.
 *
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VesselSiphon {

    /**
     * How often, in ticks, dropped vessels drink.
     */
    public static final int SIP_TICKS = 5;

    /**
     * Blocks walked at most to find a source from a vessel.
     */
    public static final int WALK_LIMIT = 4096;

    private VesselSiphon() {
    }

    /**
     * Entity ids of dropped vessels, per dimension.
     */
    private static final Map<String, Set<Integer>> WATCHED = new HashMap<>();

    /**
     * Whether a vessel with `inside` may take another bucket from water of this `tier`: there must be room for a
     * whole bucket, and the vessel must be empty or already hold water of the same tier.
     */
    static boolean canSip(FluidStack inside, int capacity, WaterGrade tier) {
        if (tier == null) {
            return false;
        }

        if (capacity - inside.getAmount() < VesselClock.ONE_BUCKET) {
            return false;
        }

        return inside.isEmpty() || SpiritualWater.tierOf(inside.getFluid()) == tier;
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }

        if (!(event.getEntity() instanceof ItemEntity item)) {
            return;
        }

        if (!(item.m_32055_().m_41720_() instanceof SpiritualVesselItem)) {
            return;
        }

        WATCHED.computeIfAbsent(key(event.getLevel()), k -> new HashSet<>()).add(item.m_19879_());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }

        Set<Integer> watching = WATCHED.get(key(event.getLevel()));

        if (watching != null) {
            watching.remove(event.getEntity().m_19879_());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.level.f_46443_ || !(event.level instanceof ServerLevel level)) {
            return;
        }

        if (level.m_46467_() % SIP_TICKS != 0) {
            return;
        }

        Set<Integer> watching = WATCHED.get(key(level));

        if (watching == null || watching.isEmpty()) {
            return;
        }

        for (Integer id : new ArrayList<>(watching)) {
            Entity raw = level.m_6815_(id);

            /*
             * The set holds ids, not references: an id that no longer resolves to a live item entity is dropped.
             */
            if (!(raw instanceof ItemEntity item) || item.m_213877_()) {
                watching.remove(id);

                continue;
            }

            sip(level, item);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        WATCHED.remove(key(event.getLevel()));
    }

    private static String key(LevelAccessor level) {
        return level instanceof Level real ? real.m_46472_().m_135782_().toString() : String.valueOf(level);
    }

    private static void sip(ServerLevel level, ItemEntity item) {
        ItemStack stack = item.m_32055_();

        if (!(stack.m_41720_() instanceof SpiritualVesselItem)) {
            return;
        }

        /*
         * The water is looked for in the block the item is in, then in the one below it.
         */
        BlockPos at = item.m_20183_();
        WaterGrade tier = SpiritualWater.tierOf(level.m_8055_(at));

        if (tier == null) {
            at = at.m_7495_();
            tier = SpiritualWater.tierOf(level.m_8055_(at));
        }

        if (tier == null) {
            return;
        }

        FluidStack inside = SpiritualVesselItem.contents(stack);

        if (!canSip(inside, SpiritualVessel.capacity(stack), tier)) {
            return;
        }

        BlockPos source = nearestSource(level, at, tier);

        if (source == null) {
            return;
        }

        FluidState there = level.m_6425_(source);

        /*
         * The source block is removed, as a bucket would.
         */
        level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);

        SpiritualVesselItem.store(stack, new FluidStack(there.m_76152_(), inside.getAmount() + VesselClock.ONE_BUCKET));

        boolean rose = SpiritualVessel.raiseTo(stack, tier);

        item.m_32045_(stack.m_41777_());

        level.m_8767_(
                ParticleTypes.f_123772_,
                source.m_123341_() + 0.5d,
                source.m_123342_() + 0.5d,
                source.m_123343_() + 0.5d,
                6,
                0.3d,
                0.3d,
                0.3d,
                0.0d);
        level.m_5594_(null, source, SoundEvents.f_11781_, SoundSource.BLOCKS, 0.4f, 1.4f);

        if (rose) {
            level.m_5594_(null, source, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.8f, 1.1f);

            Player near = level.m_45924_(item.m_20185_(), item.m_20186_(), item.m_20189_(), 16.0d, false);

            if (near != null) {
                near.m_5661_(
                        Component.m_237110_(
                                "message.teldavo_realm_expansion.vessel.steeped",
                                new Object[] {Component.m_237115_(tier.nameKey())}),
                        true);
            }
        }
    }

    /**
     * The nearest source block of water of this tier: a breadth-first walk from `start` through connected water of
     * the same tier, at most {@link #WALK_LIMIT} blocks.
     */
    static BlockPos nearestSource(ServerLevel level, BlockPos start, WaterGrade tier) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<Long> seen = new HashSet<>();

        queue.add(start);
        seen.add(start.m_121878_());

        int looked = 0;

        while (!queue.isEmpty() && looked++ < WALK_LIMIT) {
            BlockPos pos = queue.poll();
            FluidState fluid = level.m_6425_(pos);

            /*
             * The walk only passes through water of the same tier.
             */
            if (SpiritualWater.tierOf(level.m_8055_(pos)) != tier) {
                continue;
            }

            if (fluid.m_76170_()) {
                return pos;
            }

            for (Direction side : Direction.values()) {
                BlockPos next = pos.m_121945_(side);

                if (seen.add(next.m_121878_())) {
                    queue.add(next);
                }
            }
        }

        return null;
    }

    static List<Integer> watching(String dimension) {
        Set<Integer> set = WATCHED.get(dimension);

        return set == null ? List.of() : new ArrayList<>(set);
    }
}
