/* Stand-in for Forge's LivingEntityUseItemEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent {
    public static class Finish {
    }
}
