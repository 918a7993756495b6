/* Stand-in for Minecraft's MusicManager (plain stand-in written from the mod's callers). */
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

/** The background music now chosen. */
public class MusicManager {
    private Music current;

    public void m_120184_(Music music) {
        this.current = music;
    }
}
