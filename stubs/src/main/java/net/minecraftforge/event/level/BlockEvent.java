/* Stand-in for Forge's BlockEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.level;

public class BlockEvent {
    public static class BlockToolModificationEvent {
    }
    public static class BreakEvent {
    }
    public static class CropGrowEvent {
        public static class Pre {
        }
    }
    public static class EntityPlaceEvent {
    }
    public static class NeighborNotifyEvent {
    }
}
