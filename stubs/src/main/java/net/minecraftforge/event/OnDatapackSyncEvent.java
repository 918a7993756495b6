/* Stand-in for Forge's OnDatapackSyncEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class OnDatapackSyncEvent {
}
