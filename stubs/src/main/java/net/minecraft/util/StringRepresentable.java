/* Stand-in for Minecraft's StringRepresentable (plain stand-in written from the mod's callers). */
package net.minecraft.util;

public interface StringRepresentable {
}
