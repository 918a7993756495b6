/* Stand-in for Minecraft's SimpleSoundInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
