/* Stand-in for Forge's RenderLevelStageEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage {
    }
}
