/* Stand-in for Forge's SimpleChannel (plain stand-in written from the mod's callers). */
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
