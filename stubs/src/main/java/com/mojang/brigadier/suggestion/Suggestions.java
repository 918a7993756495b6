/* Stand-in for brigadier's Suggestions (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
