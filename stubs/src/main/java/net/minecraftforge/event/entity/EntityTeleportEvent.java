/* Stand-in for Forge's EntityTeleportEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;

/** An entity is about to be moved by a command; cancelling keeps it where it is. */
@Cancelable
public class EntityTeleportEvent extends EntityEvent {
    public EntityTeleportEvent(Entity entity) {
        super(entity);
    }

    /** Fired by the /teleport command. */
    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity) {
            super(entity);
        }
    }

    /** Fired by the /spreadplayers command. */
    public static class SpreadPlayersCommand extends EntityTeleportEvent {
        public SpreadPlayersCommand(Entity entity) {
            super(entity);
        }
    }
}
