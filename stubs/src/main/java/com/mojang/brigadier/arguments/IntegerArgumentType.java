/* Stand-in for brigadier's IntegerArgumentType (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
