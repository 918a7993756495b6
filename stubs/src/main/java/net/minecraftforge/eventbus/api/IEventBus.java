/* Stand-in for Forge's IEventBus (plain stand-in written from the mod's callers). */
package net.minecraftforge.eventbus.api;

public class IEventBus {
}
