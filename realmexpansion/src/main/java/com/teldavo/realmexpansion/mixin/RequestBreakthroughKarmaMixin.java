/*
 * Scales the tribulation a breakthrough starts by the player's karma and keeps the count shown to
 * the player in line with it. realmexp$karmicStorm replaces the beginTribulation call: it asks
 * TribulationKarma for the player's share and the adjusted counts, records the asked and given
 * counts in shared static fields, starts the tribulation, and tells the player when anything
 * changed. realmexp$karmicCount replaces the formatTribulationCount call in the same method, swaps
 * in the given counts when the base formats exactly the asked pair, and then clears the record.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.content.TribulationKarma;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Karma changes how many waves and bolts the tribulation comes with.
 *
 * <p>The counts handed to {@code beginTribulation} are adjusted, and the
 * formatted count shown to the player is rewritten to match them.
 *
 * <p>Every injection is {@code require = 0} and the karma reading is guarded,
 * so a failure falls back to the base counts.
 */
@Mixin(RequestBreakthroughPacket.class)
public abstract class RequestBreakthroughKarmaMixin {

    /**
     * The counts the base asked for and the counts actually given, so the
     * formatted count can be matched to the tribulation that began.
     */
    @Unique private static int realmexp$askedWaves = -1;
    /**
     * All four are -1 when no record is pending. A record lasts from the beginTribulation call
     * until the next matching format call.
     */
    @Unique private static int realmexp$askedBolts = -1;
    @Unique private static int realmexp$gaveWaves = -1;
    @Unique private static int realmexp$gaveBolts = -1;

    @Redirect(method = "continueLegacyBreakthrough(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/teldavo/cultivation/cultivation/CultivationData;"
                    + "Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/teldavo/cultivation/event/TribulationHandler;beginTribulation(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/teldavo/cultivation/cultivation/CultivationData;III)V"),
            remap = false, require = 0)
    private static void realmexp$karmicStorm(ServerPlayer player, CultivationData data, int waves, int bolts, int damage) {
        // The base counts are the default, so a failure anywhere in the karma step still begins
        // the tribulation.
        int[] counts = { waves, bolts };
        int share = 0;
        try {
            share = TribulationKarma.share(player);
            counts = TribulationKarma.Rules.karmic(waves, bolts, share);
        } catch (Throwable ignored) {
            // The base's count goes out as it arrived.
            counts = new int[]{ waves, bolts };
            // share may already hold a value when karmic throws, so it is reset together with the
            // counts. The check below then sees no change and tells the player nothing.
            share = 0;
        }
        realmexp$askedWaves = waves;
        realmexp$askedBolts = bolts;
        realmexp$gaveWaves = counts[0];
        realmexp$gaveBolts = counts[1];
        // The original call, now with karma's counts; damage always passes through unchanged.
        TribulationHandler.beginTribulation(player, data, counts[0], counts[1], damage);
        try {
            // Only a changed count is worth telling the player about.
            if (counts[0] != waves || counts[1] != bolts) {
                TribulationKarma.tell(player, share);
            }
        } catch (Throwable ignored) {
            // The tribulation has already begun with the right count.
        }
    }

    /**
     * Formats the counts that were actually given when the base formats the
     * counts it asked for, then forgets them.
     */
    @Redirect(method = "continueLegacyBreakthrough(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/teldavo/cultivation/cultivation/CultivationData;"
                    + "Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/teldavo/cultivation/cultivation/realm/Realm;formatTribulationCount(II)Ljava/lang/String;"),
            remap = false, require = 0)
    private static String realmexp$karmicCount(int waves, int bolts) {
        // Example: the base asked for 3 waves and 5 bolts and karma gave 4 and 6, so formatting
        // (3, 5) returns the text for (4, 6) and resets the record. Any other pair, or no record
        // (gaveWaves still -1), is formatted as asked.
        if (waves == realmexp$askedWaves && bolts == realmexp$askedBolts && realmexp$gaveWaves > 0) {
            int w = realmexp$gaveWaves;
            int b = realmexp$gaveBolts;
            realmexp$gaveWaves = realmexp$gaveBolts = realmexp$askedWaves = realmexp$askedBolts = -1;
            return Realm.formatTribulationCount(w, b);
        }
        return Realm.formatTribulationCount(waves, bolts);
    }
}
