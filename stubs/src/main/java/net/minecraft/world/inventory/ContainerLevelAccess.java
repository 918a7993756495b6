/* Stand-in for Minecraft's ContainerLevelAccess (plain stand-in written from the mod's callers). */
package net.minecraft.world.inventory;

public class ContainerLevelAccess {
}
