/* Stand-in for the base mod teldavo_cultivation's ModClientConfig (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.config;

public class ModClientConfig {
}
