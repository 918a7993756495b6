/* Stand-in for Forge's ViewportEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class ViewportEvent {
    public static class ComputeCameraAngles {
    }
    public static class ComputeFogColor {
    }
    public static class RenderFog {
    }
}
