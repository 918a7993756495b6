/* Stand-in for Minecraft's Direction (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class Direction {
    public static class Axis {
    }
    public static class AxisDirection {
    }
    public static class Plane {
    }
}
