/* Stand-in for Forge's PlayerInteractEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class LeftClickBlock {
        public static class Action {
        }
    }
    public static class LeftClickEmpty {
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
