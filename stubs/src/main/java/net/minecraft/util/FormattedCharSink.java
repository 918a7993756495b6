/* Stand-in for Minecraft's FormattedCharSink (plain stand-in written from the mod's callers). */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Takes one character (code point) at a position with its style; false stops the walk. */
    boolean accept(int position, Style style, int codePoint);
}
