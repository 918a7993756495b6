/* Stand-in for Minecraft's MobEffects (plain stand-in written from the mod's callers). */
package net.minecraft.world.effect;

public class MobEffects {
}
