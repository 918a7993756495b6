/* Stand-in for Minecraft's DamageType (plain stand-in written from the mod's callers). */
package net.minecraft.world.damagesource;

public class DamageType {
}
