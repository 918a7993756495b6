/* Stand-in for Minecraft's BuiltInRegistries (plain stand-in written from the mod's callers). */
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
