/* Stand-in for Minecraft's TeleportCommand (plain stand-in written from the mod's callers). */
package net.minecraft.server.commands;

public class TeleportCommand {
}
