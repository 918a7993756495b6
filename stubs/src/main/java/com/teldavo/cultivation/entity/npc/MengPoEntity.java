/* Stand-in for the base mod teldavo_cultivation's MengPoEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Meng Po, who serves the soup of forgetting to souls on their way to a new life. */
public class MengPoEntity extends PathfinderMob {
    public MengPoEntity(EntityType<? extends MengPoEntity> type, Level level) {
        super(type, level);
    }
}
