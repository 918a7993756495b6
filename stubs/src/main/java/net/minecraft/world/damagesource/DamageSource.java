/* Stand-in for Minecraft's DamageSource (plain stand-in written from the mod's callers). */
package net.minecraft.world.damagesource;

public class DamageSource {
}
