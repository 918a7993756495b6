/* Stand-in for Minecraft's AbstractPiglin (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * Writes the zombification-immunity flag when saving but never reads it back, unlike Minecraft.
 */
public class AbstractPiglin extends PathfinderMob implements Enemy {
    private boolean immuneToZombification;

    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    /** setImmuneToZombification */
    public void m_34670_(boolean immune) {
        this.immuneToZombification = immune;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (immuneToZombification) tag.m_128379_("IsImmuneToZombification", true);
    }
}
