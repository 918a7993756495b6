/* Stand-in for Forge's MinecraftForge (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: world, entity, player, server and client events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
