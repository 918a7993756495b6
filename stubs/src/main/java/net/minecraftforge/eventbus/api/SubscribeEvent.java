/* Stand-in for Forge's SubscribeEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
