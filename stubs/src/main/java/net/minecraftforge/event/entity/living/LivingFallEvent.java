/* Stand-in for Forge's LivingFallEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class LivingFallEvent {
}
