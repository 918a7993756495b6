/* Stand-in for Minecraft's Registries (plain stand-in written from the mod's callers). */
package net.minecraft.core.registries;

public class Registries {
}
