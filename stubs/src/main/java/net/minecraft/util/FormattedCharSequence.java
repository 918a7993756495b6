/* Stand-in for Minecraft's FormattedCharSequence (plain stand-in written from the mod's callers). */
package net.minecraft.util;

public class FormattedCharSequence {
}
