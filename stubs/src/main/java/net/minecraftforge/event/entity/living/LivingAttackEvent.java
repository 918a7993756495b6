/* Stand-in for Forge's LivingAttackEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
