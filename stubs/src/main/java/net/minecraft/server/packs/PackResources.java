/* Stand-in for Minecraft's PackResources (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

import java.io.InputStream;
import java.util.function.BiConsumer;

/** A pack of files: data or assets by namespace and path, plus files at its root. */
public interface PackResources extends AutoCloseable {
    /** packId */
    String m_5542_();

    /** A file at the pack's root (e.g. pack.mcmeta), or null. */
    IoSupplier<InputStream> getRootResource(String fileName);

    /** Every file under {@code <type>/<namespace>/<path>/}, by id {@code namespace:path/...}. */
    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output);

    /** The namespaces the pack has files for. */
    java.util.Set<String> getNamespaces(PackType type);

    @Override
    default void close() {
    }
}
