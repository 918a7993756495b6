/* Stand-in for Minecraft's SimplePreparableReloadListener (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.resources;

public class SimplePreparableReloadListener<A> {
}
