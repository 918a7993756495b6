/* Stand-in for Forge's ExplosionEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.level;

public class ExplosionEvent {
    public static class Detonate {
    }
}
