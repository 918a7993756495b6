/* Stand-in for Minecraft's PathPackResources (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/** A pack that is a folder (or a folder inside a jar's file system). */
public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;
    private final boolean isBuiltin;

    public PathPackResources(String name, Path root, boolean isBuiltin) {
        this.name = name;
        this.root = root;
        this.isBuiltin = isBuiltin;
    }

    @Override
    public String m_5542_() { return name; }

    @Override
    public IoSupplier<InputStream> getRootResource(String fileName) {
        Path file = root.resolve(fileName);
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path,
                              BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        Path namespaceRoot = root.resolve(type.m_10305_()).resolve(namespace);
        Path folder = namespaceRoot.resolve(path);
        if (!Files.isDirectory(folder)) return;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            // A failed walk throws here, unlike the game's pack, which logs the error and lists
            // nothing for that folder.
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            String relative = namespaceRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
            ResourceLocation id = ResourceLocation.m_214293_(namespace, relative);
            if (id != null) output.accept(id, () -> Files.newInputStream(file));
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        Path folder = root.resolve(type.m_10305_());
        if (!Files.isDirectory(folder)) return namespaces;
        try (Stream<Path> list = Files.list(folder)) {
            // Every subfolder counts as a namespace here, unlike the game, which warns about and
            // leaves out folder names that are not valid namespaces.
            list.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString().replace("/", "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return namespaces;
    }
}
