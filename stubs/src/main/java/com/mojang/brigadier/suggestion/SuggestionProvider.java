/* Stand-in for brigadier's SuggestionProvider (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<A> {
}
