/* Stand-in for Minecraft's SoundSource (plain stand-in written from the mod's callers). */
package net.minecraft.sounds;

public class SoundSource {
}
