/* Stand-in for Minecraft's Commands (plain stand-in written from the mod's callers). */
package net.minecraft.commands;

public class Commands {
}
