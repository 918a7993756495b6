/* Stand-in for Minecraft's ServerLevelAccessor (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    /** Adds the entity and everything riding it. */
    default void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity rider : entity.m_20197_()) m_47205_(rider);
    }
}
