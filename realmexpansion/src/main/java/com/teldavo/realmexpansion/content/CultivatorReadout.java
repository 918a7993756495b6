/*
 * Sends each server player a bundled cultivator readout once a second, but only when it differs
 * from the last one sent to them. onPlayerTick gates the pulse, and look() builds a
 * CultivatorReadoutPacket from six readers and compares it by equals against the SENT map keyed by
 * player UUID. The login, logout, respawn and dimension-change handlers each clear the player's
 * entry, so the next pulse after them always sends.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.network.CultivatorReadoutPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The server half of the cultivator readout.
 *
 * <p>Once every {@link #LOOK_EVERY_TICKS} ticks it reads the player's breakthrough
 * odds, lifespan, breakthrough place mark, material requirement and tribulation
 * forecast, and sends them only when they differ from what was last sent.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivatorReadout {

    private CultivatorReadout() {
    }

    /** How often the gate looks at a player: once a second. */
    static final int LOOK_EVERY_TICKS = 20;

    /** What each player was last sent, so an unchanged reading is never sent twice. */
    private static final Map<UUID, CultivatorReadoutPacket> SENT = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in two phases; keeping only END makes one look per tick at most.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Client-side players have nothing to send to and are skipped.
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Only ticks whose count is a multiple of 20 pass. Example: ticks 0, 20 and 40 look, and 1
        // to 19 do not.
        if ((player.f_19797_ % LOOK_EVERY_TICKS) != 0) {
            return;
        }
        look(player);
    }

    /** Reads and sends the readout; an exception anywhere below skips this pulse
     *  and the next one reads again. */
    public static void look(ServerPlayer player) {
        try {
            // A player without cultivation data is skipped, and SENT keeps whatever it had.
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null) return;

            // The odds are read twice, once with false and once with true, and both readings go
            // into the packet.
            CultivatorReadoutPacket now = new CultivatorReadoutPacket(
                    BreakthroughOdds.read(player, data, false),
                    BreakthroughOdds.read(player, data, true),
                    LifespanReadout.read(data),
                    BreakthroughPlaces.mark(player),
                    BreakthroughMaterials.requirementId(data),
                    TribulationForecast.read(player, data));

            // Resend only when the reading differs from the last one sent.
            if (now.equals(SENT.get(player.m_20148_()))) {
                return;
            }
            // The reading is stored before sending, so the next pulse compares against it.
            SENT.put(player.m_20148_(), now);
            RealmExpansionNetwork.sendTo(player, now);
        } catch (Throwable ignored) {
            // a frame without its readout is still a frame.
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out drops the entry, so SENT holds no players who have left.
        SENT.remove(event.getEntity().m_20148_());
    }

    // ---------------------------------------------------------------- re-arm
    // Forgetting the last sent reading at each boundary makes the first pulse
    // after it always send, so the client never keeps a stale readout.
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        SENT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        SENT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        SENT.remove(event.getEntity().m_20148_());
    }
}
