/* Stand-in for Minecraft's ChatFormatting (plain stand-in written from the mod's callers). */
package net.minecraft;

public class ChatFormatting {
}
