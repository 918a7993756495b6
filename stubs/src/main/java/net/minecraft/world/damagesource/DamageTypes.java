/* Stand-in for Minecraft's DamageTypes (plain stand-in written from the mod's callers). */
package net.minecraft.world.damagesource;

public class DamageTypes {
}
