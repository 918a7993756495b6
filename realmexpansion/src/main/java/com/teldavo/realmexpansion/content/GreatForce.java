/*
 * Decides whether a blast or spell counts as a great force, and adds living lining blocks to a
 * blast's damaged list. Blast force comes from the radius, read through a mixin accessor, together
 * with a centre-damage value from the cultivation mod. That value is looked up by reflection once
 * and read through a cached method handle. Spell strikes on lining blocks resolve to a three-way
 * answer: not lining, too weak, or destroyed.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.mixin.ExplosionRadiusAccessor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 判断一次爆炸或一次术法是否算「大招」，并让大招波及活的衬层方块。
 */
public final class GreatForce {
    private GreatForce() {}

    /** 修行模组里报告术法爆炸中心伤害的类与方法；可以不存在。 */
    private static final String MARKER = "com.teldavo.cultivation.event.SpellExplosionMarker";
    private static final String HEART = "activeCenterDamageForGameTest";

    /** 只查找一次。 */
    private static volatile boolean looked;
    /**
     * heart is written before looked is set. Because looked is volatile, a thread that sees looked
     * as true also sees the final heart.
     */
    private static volatile MethodHandle heart;

    /** 当前术法爆炸的中心伤害；修行模组没有提供或读取失败时返回负值。 */
    static float techniqueHeart() {
        // Double-checked locking runs the class lookup and the log message at most once, even with
        // concurrent callers.
        if (!looked) synchronized (GreatForce.class) {
            if (!looked) {
                try {
                    // Passes false for initialization, so only the class's presence is tested at
                    // this point.
                    Class<?> marker = Class.forName(MARKER, false, GreatForce.class.getClassLoader());
                    heart = MethodHandles.publicLookup()
                            .findStatic(marker, HEART, MethodType.methodType(float.class));
                } catch (ReflectiveOperationException | LinkageError gone) {
                    heart = null;
                    TeldavoRealmExpansion.LOGGER.info("[{}] The cultivation mod gives no technique blast's force here; blasts are judged by their radius alone.", "teldavo_realm_expansion");
                }
                looked = true;
            }
        }
        MethodHandle read = heart;
        if (read == null) return -1.0F;
        try {
            // invokeExact needs the exact float return type, which the cast supplies. Any failure
            // during the call is reported as -1.
            return (float) read.invokeExact();
        } catch (Throwable unreadable) {
            return -1.0F;
        }
    }

    /** 爆炸半径；读不到时为 0。 */
    static float radius(Explosion explosion) {
        // Explosions without the accessor count as radius 0.
        return explosion instanceof ExplosionRadiusAccessor accessor ? accessor.realmexp$radius() : 0F;
    }

    /** 这一次爆炸的力量：由半径与术法中心伤害共同得出。 */
    public static double of(Explosion explosion) {
        return LivingLining.Rules.explosionForce(radius(explosion), techniqueHeart());
    }

    /** 当前术法的力量是否达到大招的门槛。 */
    public static boolean techniqueIsGreat() {
        // Passing radius 0 makes only the spell's centre damage count toward the threshold.
        return LivingLining.Rules.isGreat(LivingLining.Rules.explosionForce(0f, techniqueHeart()), WaterNumbers.greatForceDamage);
    }

    /** 把爆炸所及球内、尚未列入的活衬层方块补进受波及列表。 */
    static void reachLining(Level level, Explosion explosion, List<BlockPos> affected) {
        // Blasts that fail this first check are left untouched.
        if (!explosion.m_254884_()) return;
        int reach = LivingLining.Rules.reach(radius(explosion));
        if (reach <= 0) return;
        Vec3 heart = explosion.getPosition();
        BlockPos centre = BlockPos.m_274446_(heart);
        // Positions are stored as packed longs, so an already-listed block is never added twice.
        Set<Long> already = new HashSet<>();
        for (BlockPos pos : affected) already.add(pos.m_121878_());
        double within = (double) reach * reach;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Scans the cube around the block containing the centre but keeps only offsets inside the
        // sphere. For reach 2, that is 33 of 125 offsets.
        for (int dx = -reach; dx <= reach; dx++)
            for (int dy = -reach; dy <= reach; dy++)
                for (int dz = -reach; dz <= reach; dz++) {
                    double square = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                    if (square > within) continue;
                    at.m_122178_(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() + dz);
                    // Unloaded positions are skipped.
                    if (!level.m_46749_(at) || already.contains(at.m_121878_())) continue;
                    if (!LivingLining.living(level, at, level.m_8055_(at))) continue;
                    // Copies the mutable position, because at keeps changing after it is added.
                    BlockPos kept = at.m_7949_();
                    affected.add(kept);
                    already.add(kept.m_121878_());
                }
    }

    /**
     * 术法击中一个方块：不是活衬层则返回 null；术法不够大返回 FALSE；
     * 否则毁掉方块并返回 TRUE。
     */
    public static Boolean techniqueStrikes(ServerLevel level, BlockPos pos, Entity by) {
        if (level == null || pos == null || !level.m_46749_(pos)) return null;
        if (!LivingLining.living(level, pos, level.m_8055_(pos))) return null;

        // Living lining withstands spells below the great threshold.
        if (!techniqueIsGreat()) return Boolean.FALSE;
        // Destroys the block with drops, crediting the given entity.
        level.m_46953_(pos, true, by);
        return Boolean.TRUE;
    }
}
