/* Stand-in for Forge's EntityTeleportEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity;

public class EntityTeleportEvent {
    public static class SpreadPlayersCommand {
    }
    public static class TeleportCommand {
    }
}
