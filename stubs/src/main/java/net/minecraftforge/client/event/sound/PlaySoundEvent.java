/* Stand-in for Forge's PlaySoundEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event.sound;

public class PlaySoundEvent {
}
