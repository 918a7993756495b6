/*
 * Keeps spiritual-water ponds clear of hostile mobs: serve, called per pond, hurts and pushes
 * hostile mobs within reach of the pond's box. A pond of immortal grade instead starts curing
 * zombie villagers and puts out burning creatures. A static set, keyed by dimension and pond
 * centre and reset whenever the game time changes, limits each pond to one pass per tick. The
 * other static methods are the rules serve relies on: hostility by class and category, reach from
 * the box, push direction and cure timing.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.mixin.ZombieVillagerCureInvoker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class SafeZone {
    private SafeZone() {
    }

    public static final float DAMAGE_PER_TICK = 1.0f;
    public static final float DAMAGE_PER_BEAT = 20.0f;
    public static final double PUSH = 0.35;
    public static final double LIFT = 0.10;

    /**
     * 被泉水逼退的方向——平面上的单位向量。
     */
    public record Shove(double x, double z) {
        public double length() {
            return Math.sqrt(x * x + z * z);
        }
    }

    /** 本刻已处理过的泉——以 (维度, 池心) 为键，每刻清空。 */
    private record Served(String dimension, long core) {}

    private static final Set<Served> SERVED = new HashSet<>();
    /**
     * Starting at Long.MIN_VALUE makes the first serve call always clear the set.
     */
    private static long servedAt = Long.MIN_VALUE;

    /** 只看类型判断是否敌对。 */
    public static boolean hostileKind(Class<?> type) {
        return hostile(type, false);
    }

    /**
     * 是否敌对：实现了 {@code Enemy}，或属于 {@code monster} 类别；玩家、凋灵与末影龙除外。
     *
     * @param isMonster 这个活物属于 {@code monster} 类别
     */
    public static boolean hostile(Class<?> type, boolean isMonster) {
        if (type == null) return false;
        // 玩家从不算敌对。
        if (Player.class.isAssignableFrom(type)) return false;
        // 凋灵与末影龙放过。
        if (spared(type)) return false;
        // Any class implementing Enemy, or any monster-category entity, counts once players and
        // the two bosses are excluded; hostileKind passes false, so it judges by the Enemy
        // interface alone.
        return Enemy.class.isAssignableFrom(type) || isMonster;
    }

    /** 只有不朽品的泉才有赐福。 */
    public static boolean blesses(WaterGrade tier) {
        return tier == WaterGrade.IMMORTAL;
    }

    /** 赐福的泉会治愈僵尸村民，而不是驱逐它。 */
    public static boolean heals(boolean blessing, boolean zombieVillager) {
        return blessing && zombieVillager;
    }

    /** 治愈要开始，得既合格、又还没在转化中。 */
    public static boolean cures(boolean blessing, boolean zombieVillager, boolean converting) {
        return heals(blessing, zombieVillager) && !converting;
    }

    /** 治愈所需的刻数——3 分钟打底，再加 0 到 2 分钟。 */
    public static int cureTicks(int scatter) {
        // Example: scatter 600 gives 4200 ticks; scatter outside 0..2400 is clamped, so the result
        // always lies in 3600..6000.
        return 3600 + Math.max(0, Math.min(2400, scatter));
    }

    /** 灵泉不对其动手的那几位。 */
    public static boolean spared(Class<?> type) {
        return type != null && (WitherBoss.class.isAssignableFrom(type) || EnderDragon.class.isAssignableFrom(type));
    }

    /** 一只活着的实体是否算敌对——看它的类型和它的生物类别。 */
    public static boolean isHostile(Entity entity) {
        if (entity == null || !entity.m_6084_()) return false;
        // Dead entities never count, and the category check lets monster-category mobs count even
        // without implementing Enemy.
        return hostile(entity.getClass(), entity.m_6095_().m_20674_() == MobCategory.MONSTER);
    }

    /** 某点是否在以 (cx, cy, cz) 那一格为框、reach 为半径的范围内。 */
    public static boolean inside(double cx, double cy, double cz, double reach, double x, double y, double z) {
        return inside(SpiritualWaterField.Box.around(cx, cy, cz), reach, x, y, z);
    }

    /** 某点离泉框的距离是否在 reach 以内；没有框或 reach 不为正时不算。 */
    public static boolean inside(SpiritualWaterField.Box rim, double reach, double x, double y, double z) {
        if (rim == null || reach <= 0) return false;
        return rim.distSqr(x, y, z) <= reach * reach;
    }

    /** 从 (cx, cz) 指向 (x, z) 的水平单位方向；两点重合时取正东。 */
    public static Shove shove(double cx, double cz, double x, double z) {
        double dx = x - cx, dz = z - cz;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Below 1e-6 the division would be unstable, so a mob standing on the centre is pushed
        // east.
        if (d < 1.0E-6) return new Shove(1.0, 0.0);
        return new Shove(dx / d, dz / d);
    }

    /** 护着一眼泉——每刻每眼泉只处理一次：范围内的敌对生物被伤害并推开，赐福的泉则治愈僵尸村民、
     * 扑灭范围内生物身上的火。 */
    public static void serve(ServerLevel level, SpiritualWaterField.Pond pond) {
        if (level == null || pond == null || !pond.projects()) return;

        long now = level.m_46467_();
        // The set is cleared whenever the game time differs from the last call, not per level, so
        // any pond served earlier in the same tick is skipped.
        if (now != servedAt) {
            SERVED.clear();
            servedAt = now;
        }
        if (!SERVED.add(new Served(level.m_46472_().m_135782_().toString(), pond.core().m_121878_()))) return;

        double reach = pond.reach();
        SpiritualWaterField.Box rim = pond.box();
        // This box is a coarse pre-filter: the pond box widened by reach on every side, with +1 on
        // the max faces; inside then applies the exact distance test.
        AABB area = new AABB(
                rim.minX() - reach, rim.minY() - reach, rim.minZ() - reach,
                rim.maxX() + 1 + reach, rim.maxY() + 1 + reach, rim.maxZ() + 1 + reach
        );
        boolean blessing = blesses(pond.tier());

        // 第一回：敌对生物——赐福时僵尸村民被治愈，其余一律驱逐。
        List<Mob> found = level.m_6443_(Mob.class, area, SafeZone::isHostile);
        for (Mob mob : found) {
            if (!inside(rim, reach, mob.m_20185_(), mob.m_20186_(), mob.m_20189_())) continue;
            boolean zombieVillager = mob instanceof ZombieVillager;
            if (heals(blessing, zombieVillager)) {
                // 已在转化中的不再重启转化。
                ZombieVillager patient = (ZombieVillager) mob;
                if (cures(blessing, true, patient.m_34408_())
                        && patient instanceof ZombieVillagerCureInvoker cure) {
                    // The extra cure time is drawn from 0 to 2400, so a cure takes 3600 to 6000
                    // ticks.
                    cure.realmexp$startConverting(null, cureTicks(level.f_46441_.m_188503_(2401)));
                }
                // Zombie villagers in a blessed pond are never hurt or pushed, even when they are
                // already converting.
                continue;
            }
            // Pushing starts from the rim point nearest the mob, so mobs outside the box move away
            // from its edge.
            double[] from = anchor(rim, mob.m_20185_(), mob.m_20189_());
            drive(level, mob, from[0], from[1]);
        }

        // Only blessed ponds run the fire pass, which covers every living entity in range, players
        // included.
        if (!blessing) return;

        // 第二回：赐福的泉扑灭范围内生物身上的火。
        for (LivingEntity burning : level.m_6443_(LivingEntity.class, area, Entity::m_6060_)) {
            if (inside(rim, reach, burning.m_20185_(), burning.m_20186_(), burning.m_20189_())) {
                burning.m_20095_();
            }
        }
    }

    /** 推开的起点：位置在泉框外时取框上最近的一点；已在框内则取框心。 */
    public static double[] anchor(SpiritualWaterField.Box rim, double x, double z) {
        // Example: for a box spanning x 0..2, a mob at x 5 clamps to 3, the outer face; a mob
        // already inside on both axes gets the box's centre instead.
        double ax = Math.max(rim.minX(), Math.min(x, rim.maxX() + 1));
        double az = Math.max(rim.minZ(), Math.min(z, rim.maxZ() + 1));
        if (ax == x && az == z) return new double[]{rim.midX(), rim.midZ()};
        return new double[]{ax, az};
    }

    /**
     * 驱逐一只敌对生物：按设定伤害它，还活着便把它从 (cx, cz) 推开、略微抬起。
     */
    private static void drive(ServerLevel level, Mob mob, double cx, double cz) {
        // 伤害为零时只推不伤。
        float hit = WaterNumbers.safeZoneDamage;
        // With damage at or below zero, the hit is skipped and the mob is only pushed.
        if (hit > 0) mob.m_6469_(level.m_269111_().m_269425_(), hit);
        if (!mob.m_6084_()) return;

        Shove way = shove(cx, cz, mob.m_20185_(), mob.m_20189_());
        // The push adds 0.35 along the direction and 0.10 upward to the mob's current motion
        // rather than replacing it.
        mob.m_5997_(way.x() * PUSH, LIFT, way.z() * PUSH);
        // Setting the hurt-marked flag sends the new velocity to clients.
        mob.f_19864_ = true;
    }

}
