/* Stand-in for Minecraft's AbstractArrow (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Entity {
    private double baseDamage = 2.0;
    private boolean shotFromCrossbow;
    private UUID owner;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /** getBaseDamage */
    public double m_36789_() {
        return baseDamage;
    }

    /** setBaseDamage */
    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }

    /** shotFromCrossbow */
    public boolean m_36795_() {
        return shotFromCrossbow;
    }

    /** setShotFromCrossbow */
    public void m_36793_(boolean fromCrossbow) {
        this.shotFromCrossbow = fromCrossbow;
    }

    /** setOwner */
    public void m_5602_(Entity owner) {
        this.owner = owner == null ? null : owner.m_20148_();
    }

    /** getOwner: the shooter, while it is in this level. */
    public Entity m_19749_() {
        return owner != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(owner) : null;
    }
}
