/* Stand-in for brigadier's CommandContext (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.context;

public class CommandContext<A> {
}
