/* Stand-in for Minecraft's SoundEvents (plain stand-in written from the mod's callers). */
package net.minecraft.sounds;

public class SoundEvents {
}
