/* Stand-in for the config-extension mod's CustomTabManager (plain stand-in written from the mod's callers). */
package com.teldavo.configext.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Extra tabs other mods add to the extended config screen: the config prefixes they show and their pages of groups. */
public final class CustomTabManager {
    /** One tab: the config key prefixes it covers and page -> group -> setting paths. */
    public record CustomTab(String name, List<String> prefixes, LinkedHashMap<String, LinkedHashMap<String, List<String>>> pages) {
    }

    private static final Map<String, CustomTab> TABS = Collections.synchronizedMap(new LinkedHashMap<>());

    private CustomTabManager() {
    }

    /** Adds (or replaces) a tab. */
    public static void addCustomTab(String name, List<String> prefixes,
            LinkedHashMap<String, LinkedHashMap<String, List<String>>> pages) {
        TABS.put(name, new CustomTab(name, List.copyOf(prefixes), pages));
    }

    public static Map<String, CustomTab> tabs() {
        return Collections.unmodifiableMap(TABS);
    }
}
