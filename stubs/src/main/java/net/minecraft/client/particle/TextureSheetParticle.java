/* Stand-in for Minecraft's TextureSheetParticle (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
