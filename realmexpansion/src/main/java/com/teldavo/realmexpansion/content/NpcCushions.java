/*
 * Runs a wandering cultivator's cushion behaviour from a per-entity tick that acts on only one
 * tick in 20. All of its state lives in the entity's persistent data under the keys below. When
 * not ready, the NPC may start a timed session: it picks a spot around the nearest spiritual pond
 * and walks there before a deadline. There it places a cushion from its inventory and sits until
 * the session ends, then picks the cushion up and starts a rest period. When ready, it places a
 * cushion near a pond or beside itself unless one is already nearby. Positions it could not
 * collect are queued and picked up later. On death or removal it takes down its loaded cushions
 * and clears the records.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.block.CushionBlock;
import com.teldavo.cultivation.entity.SeatEntity;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 散修随身带蒲团:在灵泉附近或身旁安放并静坐,这场止息后捡回。
 *
 * <p>没能捡回的位置先登记,待该处载入后再收;身死或离场时把自己放下的蒲团一并拆去。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcCushions {

    /**
     * Packed position of the spot currently being walked to; while present, a trip is in progress.
     */
    static final String SPOT_KEY = "teldavo_realm_expansion.cushion_spot";
    /**
     * Tick at which the walk to the spot stops; set to now plus WALK_TICKS.
     */
    static final String DEADLINE_KEY = "teldavo_realm_expansion.cushion_deadline";
    /** 本场静坐的止息刻 */
    static final String SESSION_KEY = "teldavo_realm_expansion.session_until";
    /** 此刻之前不起新一场 */
    static final String REST_KEY = "teldavo_realm_expansion.rest_until";

    /** 未能捡回的蒲团位置登记 */
    static final String LEFT_KEY = "teldavo_realm_expansion.cushions_left";
    /** 登记至多记几处 */
    static final int MOST_LEFT = 4;

    /** 寻位或安放失败后的歇刻 */
    private static final long FAILED_WALK_REST = 2400L;
    /**
     * Radius handed to the pond search in springSpot.
     */
    private static final int POND_SEARCH = 32;
    /**
     * Squared distance, so coming within 3 blocks of the spot counts as arrived.
     */
    private static final double ARRIVED_SQ = 9.0D;
    /**
     * Ticks allowed for one walk before the trip is settled with whatever position was reached.
     */
    private static final long WALK_TICKS = 600L;

    private NpcCushions() {
    }

    /**
     * 静坐一场该起不该起之算式
     */
    public static final class Session {

        private Session() {
        }

        /** 这场是否未歇——只比时刻 */
        public static boolean on(long now, long until) {
            // Zero or negative until means no session; e.g. with until 1000, now 999 is on and now
            // 1000 is off.
            return until > 0L && now < until;
        }

        /** 准不准起一场 */
        public static boolean starts(boolean enabled, boolean ready, boolean idle,
                                     long now, long restUntil, boolean hasCushion) {
            // A ready NPC never starts a session, and now equal to restUntil already allows one;
            // tick only calls this inside its not-ready branch, so it passes false.
            return enabled && !ready && idle && hasCushion && now >= restUntil;
        }

        /** 坐在蒲团上一拍所得的气——只加正数,加成至少一倍,溢出则封顶 */
        public static int seatedQi(int qi, double bonus) {
            // Non-positive qi is returned unscaled; e.g. qi 10 with bonus 0.5 stays 10 because the
            // bonus is floored at 1, and with bonus 1.25 gives 12.5, rounded to 13.
            if (qi <= 0) {
                return qi;
            }
            double scaled = qi * Math.max(1.0D, bonus);
            // Math.round yields a long, so the double is compared first to cap huge products at
            // Integer.MAX_VALUE instead of letting the int cast wrap.
            return scaled >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(scaled);
        }
    }

    /**
     * ready selects between the keep-a-cushion-nearby branch and the timed session branch; the
     * config switch turns the whole method off.
     */
    public static void tick(WanderingCultivatorEntity npc, ServerLevel level, boolean ready) {
        if (!RealmExpansionConfig.npcPlaceCushion()) {
            return;
        }
        long now = level.m_46467_();
        // 每 20 刻一拍,按实体 id 错开
        if (Math.floorMod(now + npc.m_19879_(), 20L) != 0L) {
            return;
        }
        CompoundTag data = npc.getPersistentData();
        // A session only counts as bound while its end tick lies ahead and cultivating by springs
        // is still enabled, so switching that option off ends sessions early.
        boolean bound = Session.on(now, data.m_128454_(SESSION_KEY))
                && RealmExpansionConfig.npcCultivateBySprings();
        // Queued positions are handled before the current cushion, so a position queued just below
        // waits for a later beat.
        collectLeft(npc, level, data);
        // This key holds the packed position of the cushion this NPC placed last; place writes it,
        // and pickUp or leaving clears it.
        if (data.m_128441_("teldavo_realm_expansion.cushion")) {
            BlockPos old = BlockPos.m_122022_(data.m_128454_("teldavo_realm_expansion.cushion"));
            if (!level.m_46749_(old)) {
                // 落在未载入之处——转入登记,待载入后再捡
                data.m_128473_("teldavo_realm_expansion.cushion");
                data.m_128388_(LEFT_KEY, Left.add(data.m_128467_(LEFT_KEY), old.m_121878_(), MOST_LEFT));
                return;
            }
            boolean spotExists = level.m_8055_(old).m_60734_() instanceof CushionBlock;
            if (spotExists) {
                // 64 is a squared distance, i.e. 8 blocks; an NPC with a target does not walk
                // back.
                if (ready) {
                    // 离蒲团太远时走回去
                    if (npc.m_5448_() == null && npc.m_20238_(Vec3.m_82512_(old)) > 64.0D) {
                        npc.m_21573_().m_26519_(old.m_123341_() + 0.5D, old.m_123342_(), old.m_123343_() + 0.5D, 0.9D);
                    }
                    return;
                }
                // During a bound session the NPC sits only while idle; otherwise the cushion stays
                // and the check repeats next beat.
                if (bound) {
                    if (idle(npc)) {
                        sitDown(npc, level, old);
                    }
                    return;
                }
                // 这场已止——起身,捡回蒲团
                if (npc.isMeditatingOnCushion()) {
                    npc.m_8127_();
                }
                // pickUp clears the cushion key, and endSession starts a rest only if a session
                // was recorded.
                pickUp(npc, level, old);
                endSession(data, now);
                return;
            }
            // 块已不在,清掉记录
            data.m_128473_("teldavo_realm_expansion.cushion");
        }
        // A session with neither a cushion nor a trip in progress cannot go on, so it is closed
        // and a rest starts.
        if (bound && !data.m_128441_(SPOT_KEY)) {
            endSession(data, now);
            bound = false;
        }
        // While seated, any pending trip is discarded.
        if (npc.isMeditatingOnCushion()) {
            data.m_128473_(SPOT_KEY);
            data.m_128473_(DEADLINE_KEY);
            return;
        }
        // -1 when no cushion block item is carried.
        int slot = cushionSlot(npc.m_35311_());
        if (!ready) {
            // A stored spot means a trip already began; only a fresh start has to pass
            // Session.starts, which also holds back an NPC busy trading.
            boolean sitTrip = data.m_128441_(SPOT_KEY);
            boolean hold = !sitTrip && !Session.starts(RealmExpansionConfig.npcCultivateBySprings(),
                    false, idle(npc) && !NpcTrades.dealing(npc), now,
                    data.m_128454_(REST_KEY), slot >= 0);
            if (hold) {
                return;
            }
            if (!sitTrip) {
                BlockPos spot = springSpot(level, npc);
                // With no spot near a pond, the NPC waits FAILED_WALK_REST (2400) ticks before
                // trying again.
                if (spot == null) {
                    data.m_128356_(REST_KEY, now + FAILED_WALK_REST);
                    return;
                }
                data.m_128356_(SPOT_KEY, spot.m_121878_());
                data.m_128356_(DEADLINE_KEY, now + WALK_TICKS);
            }
            if (!idle(npc) || slot < 0) {
                // 正忙或身上无块,放弃这趟
                data.m_128473_(SPOT_KEY);
                data.m_128473_(DEADLINE_KEY);
                return;
            }
            BlockPos spot = BlockPos.m_122022_(data.m_128454_(SPOT_KEY));
            // Distance is taken to the block centre horizontally and to its bottom vertically.
            boolean arrived = npc.m_20275_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D) <= ARRIVED_SQ;
            // The NPC keeps walking until it arrives or the deadline passes; after the deadline
            // the trip is settled either way.
            if (!arrived && now < data.m_128454_(DEADLINE_KEY)) {
                npc.m_21573_().m_26519_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, 0.9D);
                return;
            }
            data.m_128473_(SPOT_KEY);
            data.m_128473_(DEADLINE_KEY);
            // A session starts only if the NPC arrived, the spot is still standable and the block
            // was set; any failure costs the same rest as finding no spot.
            if (arrived && standable(level, spot) && place(npc, level, spot, slot)) {
                // The session length comes from config, and endSession reuses the same value as
                // the rest length.
                data.m_128356_(SESSION_KEY, now + RealmExpansionConfig.npcSessionTicks());
                sitDown(npc, level, spot);
            } else {
                data.m_128356_(REST_KEY, now + FAILED_WALK_REST);
            }
            return;
        }
        // Ready branch: nothing is placed if any cushion lies within 9 blocks horizontally and 2
        // vertically, whoever placed it.
        if (cushionNear(level, npc.m_20183_(), 9)) {
            return;
        }
        if (slot < 0) {
            return;
        }
        // With the near-springs option a pond spot is tried first; if the NPC doesn't arrive or
        // the spot isn't standable, it falls through to placing beside the NPC.
        if (RealmExpansionConfig.npcCushionNearSprings()) {
            if (!data.m_128441_(SPOT_KEY)) {
                BlockPos spot = springSpot(level, npc);
                if (spot != null) {
                    data.m_128356_(SPOT_KEY, spot.m_121878_());
                    data.m_128356_(DEADLINE_KEY, now + WALK_TICKS);
                }
            }
            if (data.m_128441_(SPOT_KEY)) {
                BlockPos spot = BlockPos.m_122022_(data.m_128454_(SPOT_KEY));
                boolean arrived = npc.m_20275_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D) <= ARRIVED_SQ;
                if (!arrived && now < data.m_128454_(DEADLINE_KEY)) {
                    npc.m_21573_().m_26519_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, 0.9D);
                    return;
                }
                data.m_128473_(SPOT_KEY);
                data.m_128473_(DEADLINE_KEY);
                if (arrived && standable(level, spot)) {
                    place(npc, level, spot, slot);
                    return;
                }
            }
        }
        // Fallback used when no pond spot was tried or it failed.
        BlockPos beside = besides(level, npc.m_20183_(), npc.m_217043_());
        if (beside != null) {
            place(npc, level, beside, slot);
        }
    }

    /**
     * 登记之笔——只动数组,不动世界
     */
    public static final class Left {

        private Left() {
        }

        /** 记下一处位置——去重后追至末,超出上限则剪去最旧 */
        public static long[] add(long[] had, long pos, int most) {
            // Example: had {A,B,C,D}, pos B, most 4 gives {A,C,D,B}; adding E next drops A.
            java.util.List<Long> out = new java.util.ArrayList<>();
            if (had != null) {
                for (long l : had) {
                    if (l != pos) out.add(l);
                }
            }
            // most below 1 is treated as 1, so the new position always survives the trim.
            out.add(pos);
            while (out.size() > Math.max(1, most)) out.remove(0);
            long[] kept = new long[out.size()];
            for (int i = 0; i < kept.length; i++) kept[i] = out.get(i);
            return kept;
        }

        /** 将某处从登记中去除 */
        public static long[] remove(long[] had, long pos) {
            // An empty result lets collectLeft drop the key altogether.
            if (had == null) return new long[0];
            return Arrays.stream(had).filter(l -> l != pos).toArray();
        }
    }

    /**
     * 已载入的登记处逐一销账,块还在便捡回
     */
    static void collectLeft(WanderingCultivatorEntity npc, ServerLevel level, CompoundTag data) {
        if (!data.m_128441_(LEFT_KEY)) {
            return;
        }
        long[] left = data.m_128467_(LEFT_KEY);
        // An unloaded position stays queued for a later beat; a loaded one leaves the list whether
        // or not a cushion is still there.
        for (long packed : left) {
            BlockPos pos = BlockPos.m_122022_(packed);
            if (!level.m_46749_(pos)) {
                continue;
            }
            // The loop walks the original array, so rebuilding left here does not disturb the
            // iteration.
            left = Left.remove(left, packed);
            if (level.m_8055_(pos).m_60734_() instanceof CushionBlock) {
                pickUp(npc, level, pos);
            }
        }
        // An emptied list removes the key, so the has-check above stays a quick exit.
        if (left.length == 0) {
            data.m_128473_(LEFT_KEY);
        } else {
            data.m_128388_(LEFT_KEY, left);
        }
    }

    /**
     * 拆去自己放下的所有蒲团并清掉记录;身死时掉落成物
     */
    static void leaving(WanderingCultivatorEntity npc, ServerLevel level, boolean died) {
        // Gathers the current cushion and every queued one into one list.
        CompoundTag data = npc.getPersistentData();
        java.util.List<Long> mine = new java.util.ArrayList<>();
        if (data.m_128441_("teldavo_realm_expansion.cushion")) {
            mine.add(data.m_128454_("teldavo_realm_expansion.cushion"));
        }
        for (long l : data.m_128467_(LEFT_KEY)) {
            mine.add(l);
        }
        for (long packed : mine) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Unloaded positions are skipped, yet both keys are cleared below, so those cushions
            // stop being tracked.
            if (!level.m_46749_(pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof CushionBlock)) {
                continue;
            }
            level.m_7471_(pos, false);
            // Only on death is an item of the cushion's block spawned at the position.
            if (died) {
                Block.m_49840_(level, pos, new ItemStack(state.m_60734_().m_5456_()));
            }
        }
        data.m_128473_("teldavo_realm_expansion.cushion");
        data.m_128473_(LEFT_KEY);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Runs only when the entity is a wandering cultivator in a server level.
        if (event.getEntity() instanceof WanderingCultivatorEntity npc && npc.m_9236_() instanceof ServerLevel level) {
            leaving(npc, level, true);
        }
    }

    /**
     * 被彻底移除(非死亡)时收走蒲团,不掉落
     */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof WanderingCultivatorEntity npc && event.getLevel() instanceof ServerLevel level) {
            Entity.RemovalReason reason = npc.m_146911_();
            // A KILLED removal is left out here, so a killed NPC is handled only by onDeath, which
            // drops items.
            if (reason != null && reason.m_146965_() && reason != Entity.RemovalReason.KILLED) {
                leaving(npc, level, false);
            }
        }
    }

    /**
     * 没事在身:无宗门、无目标、无交易对象、未睡、未骑乘、不在心魔试炼中
     */
    static boolean idle(WanderingCultivatorEntity npc) {
        return !npc.hasSectMembership() && npc.m_5448_() == null && npc.m_7962_() == null && !npc.m_5803_()
                && !npc.m_20159_() && !npc.isHeartDemonTrial();
    }

    /**
     * 结束本场并起歇刻
     */
    private static void endSession(CompoundTag data, long now) {
        // With no recorded session, REST_KEY is left unchanged.
        if (data.m_128454_(SESSION_KEY) > 0L) {
            data.m_128473_(SESSION_KEY);
            data.m_128356_(REST_KEY, now + RealmExpansionConfig.npcSessionTicks());
        }
    }

    /** 走到蒲团上,坐上空座位;无座则新建一个 */
    static void sitDown(WanderingCultivatorEntity npc, ServerLevel level, BlockPos cushion) {
        // An NPC already riding something is left as it is.
        if (npc.m_20159_()) {
            return;
        }
        net.minecraft.world.phys.Vec3 center = net.minecraft.world.phys.Vec3.m_82512_(cushion);
        // 2.25 is a squared distance, 1.5 blocks from the cushion centre; farther away the NPC
        // walks and retries next beat.
        if (npc.m_20238_(center) > 2.25D) {
            npc.m_21573_().m_26519_(center.f_82479_, cushion.m_123342_(), center.f_82481_, 0.9D);
            return;
        }
        npc.m_21573_().m_26573_();
        // Seats are searched in the cushion's block box grown by 0.5 on each side, and the first
        // unoccupied one is taken.
        java.util.List<SeatEntity> found = level.m_45976_(SeatEntity.class,
                new net.minecraft.world.phys.AABB(cushion).m_82400_(0.5D));
        for (SeatEntity s : found) {
            if (s.m_20197_().isEmpty()) {
                npc.m_7998_(s, true);
                return;
            }
        }
        if (!found.isEmpty()) {
            return; // 此座有主
        }
        // A new seat is spawned only when none was found; if mounting fails it is discarded so no
        // empty seat stays behind.
        SeatEntity seat = new SeatEntity(level, cushion);
        if (!level.m_7967_(seat)) {
            return;
        }
        if (!npc.m_7998_(seat, true)) {
            seat.m_146870_();
        }
    }

    /**
     * 方圆之内(上下各两格)是否已有蒲团
     */
    static boolean cushionNear(ServerLevel level, BlockPos center, int radius) {
        // One mutable position is reused for the scan; radius 9 visits 19 × 19 × 5 = 1805
        // positions, skipping unloaded ones.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = -2; y <= 2; y++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + y, center.m_123343_() + dz);
                    if (!level.m_46749_(cursor)) continue;
                    if (level.m_8055_(cursor).m_60734_() instanceof CushionBlock) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first slot holding a block item whose block is a CushionBlock, or -1 for none or
     * a null inventory.
     */
    static int cushionSlot(SimpleContainer inventory) {
        if (inventory == null) {
            return -1;
        }
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof BlockItem item && item.m_40614_() instanceof CushionBlock) {
                return i;
            }
        }
        return -1;
    }

    /** 在最近的灵泉池外围随机找一处可站之地 */
    static BlockPos springSpot(ServerLevel level, WanderingCultivatorEntity npc) {
        // The nearest pond is chosen by squared distance from its core to the NPC.
        List<SpiritualWaterField.Pond> ponds = SpiritualWaterField.projectingNear(level, npc.m_20183_(), POND_SEARCH);
        SpiritualWaterField.Pond nearest = null;
        double best = Double.MAX_VALUE;
        for (SpiritualWaterField.Pond pond : ponds) {
            double d = pond.core().m_123331_(npc.m_20183_());
            if (d < best) {
                best = d;
                nearest = pond;
            }
        }
        if (nearest == null) {
            return null;
        }
        SpiritualWaterField.Box box = nearest.box();
        // Centre and half-extents count block widths inclusively; e.g. minX 10 and maxX 13 give
        // centre 12.0 and half-width 2.0.
        double cx = (box.minX() + box.maxX() + 1) / 2.0D;
        double cz = (box.minZ() + box.maxZ() + 1) / 2.0D;
        double hx = (box.maxX() - box.minX() + 1) / 2.0D;
        double hz = (box.maxZ() - box.minZ() + 1) / 2.0D;
        RandomSource random = npc.m_217043_();
        // Up to 24 random points around the box are tried, each scanned from 4 above to 4 below
        // the box top; null once all fail.
        for (int tries = 0; tries < 24; tries++) {
            // 池边之外 5 到 15 格
            int out = 5 + random.m_188503_(11);
            double angle = random.m_188500_() * Math.PI * 2.0D;
            // Example: half-width 2.0 and out 5 put the point 7 blocks from the centre along that
            // axis.
            int x = (int) Math.floor(cx + Math.cos(angle) * (hx + out));
            int z = (int) Math.floor(cz + Math.sin(angle) * (hz + out));
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos pos = new BlockPos(x, box.maxY() + dy, z);
                if (level.m_46749_(pos) && standable(level, pos)) {
                    return pos;
                }
            }
        }
        return null;
    }

    /** 脚下可站便用脚下,否则在四方一两格内找 */
    static BlockPos besides(ServerLevel level, BlockPos around, RandomSource random) {
        // The NPC's own position is tried before any neighbour.
        if (standable(level, around)) {
            return around;
        }
        Direction[] sides = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        // A random starting side varies the choice; every side is tried at distance 1 before any
        // at distance 2, each from one block above to one below.
        int start = random.m_188503_(sides.length);
        for (int ring = 1; ring <= 2; ring++) {
            for (int i = 0; i < sides.length; i++) {
                BlockPos pos = around.m_5484_(sides[(start + i) % sides.length], ring);
                for (int dy = 1; dy >= -1; dy--) {
                    BlockPos tried = pos.m_6630_(dy);
                    if (standable(level, tried)) {
                        return tried;
                    }
                }
            }
        }
        return null;
    }

    /** 本格空或可替换且无液体,头顶空,脚下顶面结实 */
    static boolean standable(ServerLevel level, BlockPos pos) {
        BlockState here = level.m_8055_(pos);
        if (!here.m_60795_() && !here.m_247087_()) {
            return false;
        }
        if (!here.m_60819_().m_76178_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    /**
     * Returns false with nothing changed if the slot isn't a block item or the block can't be set;
     * on success one item is used up and the position is recorded under the cushion key.
     */
    private static boolean place(WanderingCultivatorEntity npc, ServerLevel level, BlockPos pos, int slot) {
        ItemStack stack = npc.m_35311_().m_8020_(slot);
        if (stack.m_41720_() instanceof BlockItem item) {
            Block block = item.m_40614_();
            if (!level.m_7731_(pos, block.m_49966_(), 3)) {
                return false;
            }
            stack.m_41774_(1);
            npc.m_35311_().m_6596_();
            CompoundTag data = npc.getPersistentData();
            data.m_128356_("teldavo_realm_expansion.cushion", pos.m_121878_());
            level.m_5594_(null, pos, SoundEvents.f_12642_, SoundSource.NEUTRAL, 0.8F, 1.0F);
            return true;
        }
        return false;
    }

    private static void pickUp(WanderingCultivatorEntity npc, ServerLevel level, BlockPos pos) {
        CompoundTag data = npc.getPersistentData();
        // The key is cleared only when it matches pos, so collecting a queued cushion leaves the
        // current one tracked.
        if (data.m_128441_("teldavo_realm_expansion.cushion")
                && data.m_128454_("teldavo_realm_expansion.cushion") == pos.m_121878_()) {
            data.m_128473_("teldavo_realm_expansion.cushion");
        }
        if (!level.m_46749_(pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof CushionBlock)) {
            return;
        }
        // The item is made from the block state read before the block is removed.
        ItemStack item = new ItemStack(state.m_60734_().m_5456_());
        level.m_7471_(pos, false);
        ItemStack leftover = npc.m_35311_().m_19173_(item);
        if (!leftover.m_41619_()) {
            // 背包塞不下,剩下的掉在地上
            npc.m_19983_(leftover);
        }
        level.m_5594_(null, pos, SoundEvents.f_12639_, SoundSource.NEUTRAL, 0.6F, 1.0F);
    }
}
