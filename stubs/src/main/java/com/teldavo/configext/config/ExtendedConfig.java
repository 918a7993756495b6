/* Stand-in for the config-extension mod's ExtendedConfig (plain stand-in written from the mod's callers). */
package com.teldavo.configext.config;

public class ExtendedConfig {
}
