/* Stand-in for Minecraft's ParticleStatus (plain stand-in written from the mod's callers). */
package net.minecraft.client;

public class ParticleStatus {
}
