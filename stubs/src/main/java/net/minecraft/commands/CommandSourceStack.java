/* Stand-in for Minecraft's CommandSourceStack (plain stand-in written from the mod's callers). */
package net.minecraft.commands;

public class CommandSourceStack {
}
