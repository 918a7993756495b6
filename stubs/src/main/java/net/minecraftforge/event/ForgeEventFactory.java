/* Stand-in for Forge's ForgeEventFactory (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class ForgeEventFactory {
}
