/* Stand-in for brigadier's SuggestionsBuilder (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
