/* Stand-in for the config-extension mod's CustomTabManager (plain stand-in written from the mod's callers). */
package com.teldavo.configext.client;

public class CustomTabManager {
}
