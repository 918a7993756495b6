/* Stand-in for brigadier's CommandDispatcher (plain stand-in written from the mod's callers). */
package com.mojang.brigadier;

public class CommandDispatcher<A> {
}
