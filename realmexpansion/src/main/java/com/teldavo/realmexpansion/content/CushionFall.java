package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.block.CushionBlock;
import com.teldavo.cultivation.entity.SeatEntity;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets cushions fall like sand when nothing holds them up, and keeps the notes wandering
 * cultivators keep about their cushions pointing at where the cushions are now.
 *
 * <p>Cushions are checked when a neighbour below them changes, and under seated entities, rather
 * than on every tick.
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class CushionFall {

    private CushionFall() {}

    /**
     * A cushion will never fall further than this many blocks in one go.
     */
    public static final int MOST_FALL = 64;

    // ---- The rule itself ---------------------------------------------------------------------

    /**
     * Where a cushion ends up, for a column it may fall into.
     */
    public static final class Rules {

        /** Where a cushion goes when there is nowhere it can go: it breaks, and drops itself. */
        public static final int NOWHERE = Integer.MIN_VALUE;

        private Rules() {}

        /**
         * The y a cushion at {@code y} settles to, given which y down the column are {@code free},
         * or {@link #NOWHERE} if it finds nothing to land on within {@link #MOST_FALL}.
         *
         * <p>A cushion that does not move is answered with its own {@code y}.
         *
         * @param bottom the lowest y the world knows (anything below it is not to be asked about)
         */
        public static int landing(int y, int bottom, IntPredicate free) {
            if (!free.test(y - 1)) {
                return y;
            }
            for (int at = y - 1; at > bottom && y - at <= MOST_FALL; at--) {
                if (!free.test(at - 1)) {
                    return at;
                }
            }
            return NOWHERE;
        }
    }

    // ---- Who is asked, and when --------------------------------------------------------------

    /**
     * The cushions waiting to be settled, by dimension. A set, so repeated neighbour updates for
     * the same cushion are handled once; drained at the end of each level tick.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> PENDING = new HashMap<>();

    /**
     * Notes the cushion above a block whose neighbours were updated; {@link #onLevelTick} settles
     * it at the end of the tick.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onNeighbour(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!event.getNotifiedSides().contains(Direction.UP)) {
            return;
        }
        BlockPos above = event.getPos().m_7494_();
        if (!(level.m_8055_(above).m_60734_() instanceof CushionBlock)) {
            return;
        }
        PENDING.computeIfAbsent(level.m_46472_(), key -> new HashSet<>())
                .add(above.m_121878_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        Set<Long> waiting = PENDING.remove(level.m_46472_());
        if (waiting == null || !RealmExpansionConfig.cushionsFall()) {
            return;
        }
        for (long packed : waiting) {
            BlockPos at = BlockPos.m_122022_(packed);
            if (level.m_46749_(at)) {
                settle(level, at);
            }
        }
    }

    /**
     * Checks the cushion under a seated entity, once every twenty ticks per entity.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onSitting(LivingEvent.LivingTickEvent event) {
        LivingEntity sitter = event.getEntity();
        if (!(sitter.m_20202_() instanceof SeatEntity seat)) {
            return;
        }
        if (!(sitter.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (Math.floorMod(level.m_46467_() + sitter.m_19879_(), 20L) != 0L) {
            return;
        }
        if (!RealmExpansionConfig.cushionsFall()) {
            return;
        }
        // The cushion is the block the seat is in.
        BlockPos cushion = BlockPos.m_274561_(seat.m_20185_(), seat.m_20186_() + 0.5, seat.m_20189_());
        if (level.m_8055_(cushion).m_60734_() instanceof CushionBlock) {
            settle(level, cushion);
        }
    }

    // ---- Doing it ----------------------------------------------------------------------------

    /**
     * Lets {@code cushion} fall if it can, and updates the cultivators' notes about it. Returns
     * whether it moved.
     */
    static boolean settle(ServerLevel level, BlockPos cushion) {
        BlockState state = level.m_8055_(cushion);
        if (!(state.m_60734_() instanceof CushionBlock)) {
            return false;
        }
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int y = Rules.landing(cushion.m_123342_(), level.m_141937_(), at -> {
            probe.m_122178_(cushion.m_123341_(), at, cushion.m_123343_());
            return level.m_46749_(probe)
                    && FallingBlock.m_53241_(
                            level.m_8055_(probe));
        });
        if (y == cushion.m_123342_()) {
            return false;
        }
        // Moved at once, without a falling block entity.
        level.m_7471_(cushion, false);
        if (y == Rules.NOWHERE) {
            Block.m_49840_(level, cushion, new ItemStack(state.m_60734_()));
            moved(level, cushion, null);
            return true;
        }

        BlockPos landing = new BlockPos(cushion.m_123341_(), y, cushion.m_123343_());
        level.m_7731_(landing, state, 3);
        moved(level, cushion, landing);
        return true;
    }

    /**
     * Points the nearby cultivators' notes about the cushion at {@code from} to {@code to}, or
     * drops them when {@code to} is {@code null} because the cushion broke.
     */
    static void moved(ServerLevel level, BlockPos from, BlockPos to) {
        long was = from.m_121878_();
        for (WanderingCultivatorEntity npc : level.m_45976_(
                WanderingCultivatorEntity.class,
                new AABB(from).m_82400_(64.0))) {
            CompoundTag saved = npc.getPersistentData();
            if (saved.m_128441_("teldavo_realm_expansion.cushion")
                    && saved.m_128454_("teldavo_realm_expansion.cushion") == was) {
                if (to == null) {
                    saved.m_128473_("teldavo_realm_expansion.cushion");
                } else {
                    saved.m_128356_("teldavo_realm_expansion.cushion", to.m_121878_());
                }
            }
            // Only a cushion that was in the list is put back, at its new place.
            if (saved.m_128441_("teldavo_realm_expansion.cushions_left")) {
                long[] left = NpcCushions.Left.remove(saved.m_128467_("teldavo_realm_expansion.cushions_left"), was);
                if (to != null && left.length != saved.m_128467_("teldavo_realm_expansion.cushions_left").length) {
                    left = NpcCushions.Left.add(left, to.m_121878_(), 4);
                }
                saved.m_128388_("teldavo_realm_expansion.cushions_left", left);
            }
        }
    }
}
