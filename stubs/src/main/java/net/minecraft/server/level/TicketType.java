/* Stand-in for Minecraft's TicketType (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

public class TicketType<A> {
}
