/* Stand-in for Forge's Capability (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.capabilities;

public class Capability<A> {
}
