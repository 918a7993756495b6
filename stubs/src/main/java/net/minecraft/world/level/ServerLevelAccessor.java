/* Stand-in for Minecraft's ServerLevelAccessor (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public class ServerLevelAccessor {
}
