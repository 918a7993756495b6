/* Stand-in for Minecraft's PathNavigation (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Plain navigation: walks straight at the goal (no path finding). */
public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private Entity following;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        following = null;
        speedModifier = speed;
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity target, double speed) {
        following = target;
        goal = target.m_20182_();
        speedModifier = speed;
        return true;
    }

    /** isDone */
    public boolean m_26571_() {
        return goal == null;
    }

    /** stop */
    public void m_26573_() {
        goal = null;
        following = null;
    }

    /** tick: steps towards the goal at the mob's speed. */
    public void m_7638_() {
        if (goal == null) return;
        if (following != null) {
            if (!following.m_6084_()) {
                m_26573_();
                return;
            }
            goal = following.m_20182_();
        }
        Vec3 to = goal.m_82546_(mob.m_20182_());
        double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        if (flat < 0.5) {
            if (following == null) m_26573_();
            return;
        }
        double step = Math.min(flat, mob.m_21133_(Attributes.f_22279_) * speedModifier);
        mob.m_6478_(net.minecraft.world.entity.MoverType.SELF,
                new Vec3(to.f_82479_ / flat * step, 0.0, to.f_82481_ / flat * step));
        mob.m_21563_().m_24946_(goal.f_82479_, mob.m_20188_(), goal.f_82481_);
    }
}
