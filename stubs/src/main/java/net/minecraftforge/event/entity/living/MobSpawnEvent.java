/* Stand-in for Forge's MobSpawnEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent {
    public static class FinalizeSpawn {
    }
    public static class PositionCheck {
    }
}
