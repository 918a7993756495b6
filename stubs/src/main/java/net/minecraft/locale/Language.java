/* Stand-in for Minecraft's Language (plain stand-in written from the mod's callers). */
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The lines the game knows by translation key; none here, as no language file is loaded. */
public class Language {
    private static final Language instance = new Language(Map.of());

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
}
