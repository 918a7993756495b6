/* Stand-in for Minecraft's MobEffectCategory (plain stand-in written from the mod's callers). */
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
