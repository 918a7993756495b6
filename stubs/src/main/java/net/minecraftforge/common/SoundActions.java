/* Stand-in for Forge's SoundActions (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class SoundActions {
}
