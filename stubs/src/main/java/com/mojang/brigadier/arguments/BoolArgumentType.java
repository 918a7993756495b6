/* Stand-in for brigadier's BoolArgumentType (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.arguments;

public class BoolArgumentType {
}
