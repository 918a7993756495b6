/* Stand-in for Minecraft's Music (plain stand-in written from the mod's callers). */
package net.minecraft.sounds;

public class Music {
}
