/* Stand-in for Minecraft's TranslatableContents (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
