package com.teldavo.realmexpansion.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AscensionShake {
    public static final int MOST_DEGREES = 20;
    /** Roll wave rate, radians of the clock per second. */
    static final double WAVE_ROLL = 20;
    /** Pitch wave rate, radians of the clock per second. */
    static final double WAVE_PITCH = 30;

    private AscensionShake() {}

    // network thread writes, render thread reads
    private static volatile long startedAt;
    private static volatile long endsAt;
    private static volatile int strength;

    /** A wave passing - start the shake over again. */
    public static void accept(int ticks, int strengthHundredths) {
        long now = System.currentTimeMillis();
        startedAt = now;
        endsAt = now + Math.max(0, ticks) * 50L;
        strength = Math.max(0, Math.min(100, strengthHundredths));
    }

    /**
     * The turn to lay on an angle at this moment - the strength, faded by the
     * time left in the shake, times the wave.
     *
     * @param now  the clock, millis
     * @param wave the wave's value at this moment
     */
    static float sway(long now, double wave) {
        if (now >= endsAt || strength <= 0) {
            return 0F;
        }
        double left = (double) (endsAt - now) / Math.max(1L, endsAt - startedAt);
        double degrees = MOST_DEGREES * strength / 100.0 * left * wave;
        return (float) degrees;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        long now = System.currentTimeMillis();
        if (now >= endsAt) {
            return;
        }
        double t = now / 1000.0;
        // The turn always fades with the shake.
        event.setRoll(event.getRoll() + sway(now, Math.sin(t * WAVE_ROLL)));
        event.setPitch(event.getPitch() + sway(now, Math.cos(t * WAVE_PITCH)) / 2F);
    }
}
