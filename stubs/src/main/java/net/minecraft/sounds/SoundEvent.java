/* Stand-in for Minecraft's SoundEvent (plain stand-in written from the mod's callers). */
package net.minecraft.sounds;

public class SoundEvent {
}
