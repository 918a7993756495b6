/* Stand-in for Minecraft's TickableSoundInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.resources.sounds;

/** A sound that changes each tick while it plays, until it stops itself. */
public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
