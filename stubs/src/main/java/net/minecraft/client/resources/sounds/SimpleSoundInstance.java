/* Stand-in for Minecraft's SimpleSoundInstance (plain stand-in written from the mod's callers). */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once at a place (or, for the UI, heard everywhere). */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        super(event, source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
    }

    /** A user-interface sound: on the master channel, not placed, no fall-off. */
    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.MASTER, volume, pitch,
                SoundInstance.m_235150_(), 0.0, 0.0, 0.0);
        sound.f_119582_ = true;
        sound.f_119580_ = SoundInstance.Attenuation.NONE;
        return sound;
    }
}
