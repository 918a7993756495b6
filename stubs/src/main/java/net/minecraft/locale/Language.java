/* Stand-in for Minecraft's Language (plain stand-in written from the mod's callers). */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraftforge.fml.loading.LoadingModList;

/**
 * The lines the game knows by translation key: every {@code assets/<namespace>/lang/en_us.json} on
 * the class path, read once, as the game reads the language files of its resource packs.
 */
public class Language {
    private static final Language instance = new Language(load());

    private final Map<String, String> lines;

    private Language(Map<String, String> lines) {
        this.lines = new ConcurrentHashMap<>(lines);
    }

    /** getInstance */
    public static Language m_128107_() { return instance; }

    public static Language getInstance() { return m_128107_(); }

    /** has */
    public boolean m_6722_(String key) { return lines.containsKey(key); }

    public boolean has(String key) { return m_6722_(key); }

    /** getOrDefault: the line, or the key itself */
    public String m_6834_(String key) { return lines.getOrDefault(key, key); }

    /** The lines of every en_us.json under an {@code assets} folder of the class path. */
    private static Map<String, String> load() {
        Map<String, String> lines = new HashMap<>();
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                try (Stream<Path> namespaces = Files.list(LoadingModList.path(url))) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> line : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                lines.put(line.getKey(), line.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }
}
