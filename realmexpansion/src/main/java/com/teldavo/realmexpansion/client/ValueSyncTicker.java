package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.GradeSync;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.ValueSync;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client's half of {@link ValueSync}: every few ticks it syncs the values, runs the grade sync
 * and publishes the water numbers.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ValueSyncTicker {

    /** Ticks between passes. */
    private static final int EVERY = 5;

    private ValueSyncTicker() {
    }

    private static int sinceLast = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (++sinceLast < EVERY) {
            return;
        }
        sinceLast = 0;
        // Failures are ignored; the next pass tries again.
        try {
            ValueSync.syncAll();
        } catch (Throwable ignored) {
        }

        try {
            GradeSync.pass(false);
            RealmExpansionConfig.publishWaterNumbers();
        } catch (Throwable ignored) {
        }
    }
}
