/* Stand-in for Minecraft's DamageType (plain stand-in written from the mod's callers). */
package net.minecraft.world.damagesource;

/** The message id of a kind of damage and the hunger it costs. */
public record DamageType(String msgId, float exhaustion) {
}
