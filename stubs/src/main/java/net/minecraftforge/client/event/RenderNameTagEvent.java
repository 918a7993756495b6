/* Stand-in for Forge's RenderNameTagEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RenderNameTagEvent {
}
