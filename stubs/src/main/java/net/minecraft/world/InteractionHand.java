/* Stand-in for Minecraft's InteractionHand (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class InteractionHand {
}
