/* Stand-in for Minecraft's LookControl (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt(entity) */
    public void m_148051_(Entity target) {
        m_24946_(target.m_20185_(), target.m_20188_(), target.m_20189_());
    }

    /** setLookAt(entity, yMax, xMax): the turn limits are not kept; the head turns at once. */
    public void m_24960_(Entity target, float yMax, float xMax) {
        m_148051_(target);
    }

    /** setLookAt(x, y, z): turns the head and body to the point. */
    public void m_24946_(double x, double y, double z) {
        double dx = x - mob.m_20185_();
        double dy = y - mob.m_20188_();
        double dz = z - mob.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.m_146922_(yaw);
        mob.m_146926_(pitch);
        mob.f_20885_ = yaw;
        mob.f_20883_ = yaw;
    }
}
