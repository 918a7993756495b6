/* Stand-in for Forge's LivingChangeTargetEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.living;

public class LivingChangeTargetEvent {
}
