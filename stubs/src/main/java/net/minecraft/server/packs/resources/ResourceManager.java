/* Stand-in for Minecraft's ResourceManager (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The files of all packs in play, a later pack's file standing over an earlier one's. */
public interface ResourceManager {
    /** listPacks: in stacking order, lowest first */
    Stream<PackResources> m_7536_();

    /** listResources: the top file for each id under the folder that passes the filter */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
