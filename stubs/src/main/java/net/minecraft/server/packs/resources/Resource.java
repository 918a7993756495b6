/* Stand-in for Minecraft's Resource (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.resources;

public class Resource {
}
