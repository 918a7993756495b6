/* Stand-in for Minecraft's Music (plain stand-in written from the mod's callers). */
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** A piece of music and how long to wait (in ticks) between plays. */
public class Music {
    private final Holder<SoundEvent> event;
    private final int minDelay;
    private final int maxDelay;
    private final boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrentMusic = replaceCurrentMusic;
    }
}
