/* Stand-in for Minecraft's RegistryAccess (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class RegistryAccess {
}
