/* Stand-in for Minecraft's CollisionContext (plain stand-in written from the mod's callers). */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** The entity a shape is asked for, or none. */
public class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext(null);

    private final Entity entity;

    private CollisionContext(Entity entity) {
        this.entity = entity;
    }

    public static CollisionContext m_82749_() {
        return EMPTY;
    }

    public static CollisionContext m_82750_(Entity entity) {
        return entity == null ? EMPTY : new CollisionContext(entity);
    }

}
