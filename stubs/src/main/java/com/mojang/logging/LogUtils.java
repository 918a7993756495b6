/* Stand-in for Mojang logging's LogUtils (plain stand-in written from the mod's callers). */
package com.mojang.logging;

public class LogUtils {
}
