/* Stand-in for Minecraft's Language (plain stand-in written from the mod's callers). */
package net.minecraft.locale;

public class Language {
}
