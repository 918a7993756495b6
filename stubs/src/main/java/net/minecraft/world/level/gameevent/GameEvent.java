/* Stand-in for Minecraft's GameEvent (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static class Context {
    }
}
