/* Stand-in for the base mod teldavo_cultivation's IdentityDrawHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.SpiritRoot;
import com.teldavo.cultivation.cultivation.race.Race;
import com.teldavo.cultivation.worldgen.qingqiu.QingqiuOriginArrival;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/** The identity draw a new player goes through: identity, spirit root, physique, race, origin. */
public final class IdentityDrawHandler {
    private static final Set<UUID> DRAWING = ConcurrentHashMap.newKeySet();

    private IdentityDrawHandler() {
    }

    public static boolean isDrawing(UUID player) {
        return player != null && DRAWING.contains(player);
    }

    public static void beginDraw(ServerPlayer player) {
        DRAWING.add(player.m_20148_());
    }

    /** Settles the draw; random picks (or a reconfigure) take what the player's random source gives. */
    public static void handleChooseOriginV2(ServerPlayer player, boolean random, String identityId, String spiritRootId,
            String physiqueId, boolean reconfigure, String raceId, String bloodlineId, String originId,
            boolean randomizeRace, QingqiuOriginArrival.Destination destination) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return;
        if (data.hasChosenIdentity() && !reconfigure) {
            DRAWING.remove(player.m_20148_());
            return;
        }
        RandomSource rng = player.m_217043_();
        SpiritRoot root = random ? pick(SpiritRoot.values(), rng) : byName(SpiritRoot.class, spiritRootId, SpiritRoot.MIXED);
        Physique physique = random ? pick(Physique.values(), rng) : byName(Physique.class, physiqueId, Physique.ORDINARY);
        Race race = randomizeRace ? pick(Race.values(), rng) : byName(Race.class, raceId, Race.HUMAN);
        data.chooseIdentity(identityId, race, physique, root);
        DRAWING.remove(player.m_20148_());
        if (destination != null) QingqiuOriginArrival.send(player, destination);
        CapabilityEvents.syncToClient(player);
    }

    private static <E> E pick(E[] values, RandomSource rng) {
        return values[rng.m_188503_(values.length)];
    }

    private static <E extends Enum<E>> E byName(Class<E> type, String id, E fallback) {
        if (id == null || id.isEmpty()) return fallback;
        try {
            return Enum.valueOf(type, id.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return fallback;
        }
    }
}
