/* Stand-in for Minecraft's FriendlyByteBuf (plain stand-in written from the mod's callers). */
package net.minecraft.network;

public class FriendlyByteBuf {
}
