/* Stand-in for Minecraft's PlayerList (plain stand-in written from the mod's callers). */
package net.minecraft.server.players;

public class PlayerList {
}
