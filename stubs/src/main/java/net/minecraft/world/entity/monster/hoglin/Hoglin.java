/* Stand-in for Minecraft's Hoglin (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    private boolean immuneToZombification;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    /** setImmuneToZombification */
    public void m_34564_(boolean immune) {
        this.immuneToZombification = immune;
    }

    /**
     * Minecraft also writes TimeInOverworld and reads this flag back on load; this stub does
     * neither.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (immuneToZombification) tag.m_128379_("IsImmuneToZombification", true);
    }
}
