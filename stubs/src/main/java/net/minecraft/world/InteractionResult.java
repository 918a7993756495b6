/* Stand-in for Minecraft's InteractionResult (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class InteractionResult {
}
