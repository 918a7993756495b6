/* Stand-in for Minecraft's SetSpawnCommand (plain stand-in written from the mod's callers). */
package net.minecraft.server.commands;

public class SetSpawnCommand {
}
