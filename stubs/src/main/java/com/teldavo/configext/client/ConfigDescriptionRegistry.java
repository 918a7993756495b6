/* Stand-in for the config-extension mod's ConfigDescriptionRegistry (plain stand-in written from the mod's callers). */
package com.teldavo.configext.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The texts the extended config screen shows: per tab, per sub-tab or group, per setting. */
public final class ConfigDescriptionRegistry {
    public static final Map<String, String> TAB_DESCRIPTIONS = new ConcurrentHashMap<>();
    public static final Map<String, String> SUBTAB_DESCRIPTIONS = new ConcurrentHashMap<>();
    public static final Map<String, ConfigEntryInfo> ENTRIES = new ConcurrentHashMap<>();

    private ConfigDescriptionRegistry() {
    }
}
