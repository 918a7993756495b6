/* Stand-in for Minecraft's PushReaction (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
