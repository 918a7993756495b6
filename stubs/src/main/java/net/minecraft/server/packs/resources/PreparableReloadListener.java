/* Stand-in for Minecraft's PreparableReloadListener (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.resources;

/** Reads what it needs from the packs when data is (re)loaded; here all on the calling thread. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
