/* Stand-in for Minecraft's KeyDispatchDataCodec (plain stand-in written from the mod's callers). */
package net.minecraft.util;

public class KeyDispatchDataCodec<A> {
}
