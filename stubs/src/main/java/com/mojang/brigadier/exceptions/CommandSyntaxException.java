/* Stand-in for brigadier's CommandSyntaxException (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
