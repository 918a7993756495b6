/* Stand-in for the config-extension mod's ConfigEntryInfo (plain stand-in written from the mod's callers). */
package com.teldavo.configext.client;

import java.util.List;

/** How one config setting shows in the extended config screen: its words, its place and its search keywords. */
public record ConfigEntryInfo(String path, String displayName, String description, String larger, String smaller,
        String tab, String subTab, String group, List<String> keywords) {
    public ConfigEntryInfo {
        keywords = keywords == null ? List.of() : List.copyOf(keywords);
    }
}
