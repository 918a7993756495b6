/* Stand-in for Forge's LivingBreatheEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class LivingBreatheEvent {
}
