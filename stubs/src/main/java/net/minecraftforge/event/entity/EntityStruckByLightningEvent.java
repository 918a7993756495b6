/* Stand-in for Forge's EntityStruckByLightningEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Cancelling spares the entity the bolt's effects. */
@Cancelable
public class EntityStruckByLightningEvent extends EntityEvent {
    public EntityStruckByLightningEvent(Entity entity) {
        super(entity);
    }
}
