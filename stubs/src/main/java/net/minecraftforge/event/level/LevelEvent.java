/* Stand-in for Forge's LevelEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.level;

public class LevelEvent {
    public static class Unload {
    }
}
