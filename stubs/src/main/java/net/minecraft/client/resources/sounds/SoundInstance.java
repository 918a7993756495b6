/* Stand-in for Minecraft's SoundInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.resources.sounds;

public class SoundInstance {
}
