/* Stand-in for Minecraft's SoundInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** One playing (or asked-for) sound: which sound and on which volume channel. */
public interface SoundInstance {
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    default boolean m_7784_() {
        return false;
    }

    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
