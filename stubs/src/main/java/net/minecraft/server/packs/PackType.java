/* Stand-in for Minecraft's PackType (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs;

public class PackType {
}
