/* Stand-in for Forge's PistonEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.level;

public class PistonEvent {
    public static class Pre {
    }
}
