/* Stand-in for Forge's LivingEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class LivingEvent {
    public static class LivingJumpEvent {
    }
    public static class LivingTickEvent {
    }
}
