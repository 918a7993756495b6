/* Stand-in for brigadier's LongArgumentType (plain stand-in written from the mod's callers). */
package com.mojang.brigadier.arguments;

public class LongArgumentType {
}
