/* Stand-in for Minecraft's Particle (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

public class Particle {
}
