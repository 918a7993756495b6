/* Stand-in for Minecraft's BossEvent (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public class BossEvent {
    public static class BossBarColor {
    }
    public static class BossBarOverlay {
    }
}
