/* Stand-in for Forge's ModConfigEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.event.config;

public class ModConfigEvent {
    public static class Loading {
    }
    public static class Reloading {
    }
}
