/* Stand-in for brigadier's Message (plain stand-in written from the mod's callers). */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
