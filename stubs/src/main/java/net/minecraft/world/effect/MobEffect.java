/* Stand-in for Minecraft's MobEffect (plain stand-in written from the mod's callers). */
package net.minecraft.world.effect;

public class MobEffect {
}
