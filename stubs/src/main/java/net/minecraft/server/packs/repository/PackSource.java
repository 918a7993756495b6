/* Stand-in for Minecraft's PackSource (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.repository;

public class PackSource {
}
