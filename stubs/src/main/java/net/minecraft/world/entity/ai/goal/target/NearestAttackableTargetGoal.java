/* Stand-in for Minecraft's NearestAttackableTargetGoal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> selector;
    private LivingEntity target;

    /**
     * mustReach is ignored here, whereas Minecraft's target goal then also requires a path to the
     * candidate.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) return false;
        target = null;
        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        double reach = range == null ? 16.0 : range.m_22135_();
        AABB around = mob.m_20191_().m_82377_(reach, 4.0, reach);
        double best = Double.MAX_VALUE;
        for (T candidate : mob.m_9236_().m_6443_(targetType, around, e -> e != mob && e.m_6084_())) {
            if (selector != null && !selector.test(candidate)) continue;
            if (!mob.m_6779_(candidate) || mustSee && !mob.m_142582_(candidate)) continue;
            double distance = mob.m_20280_(candidate);
            if (distance < best) {
                best = distance;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        // Minecraft's goal also drops a target that leaves follow range, joins the mob's team or
        // stays unseen too long under mustSee; this checks only life and canAttack.
        LivingEntity current = mob.m_5448_();
        return current != null && current.m_6084_() && mob.m_6779_(current);
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        target = null;
    }
}
