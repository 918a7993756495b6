/* Stand-in for Minecraft's InteractionResultHolder (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class InteractionResultHolder<A> {
}
