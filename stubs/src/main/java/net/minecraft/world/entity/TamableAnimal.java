/* Stand-in for Minecraft's TamableAnimal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame */
    public boolean m_21824_() {
        return owner != null;
    }

    @Override
    public UUID m_21805_() {
        return owner;
    }
}
