/* Stand-in for Minecraft's InteractionHand (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
