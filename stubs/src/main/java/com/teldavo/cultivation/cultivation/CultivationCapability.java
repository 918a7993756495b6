/* Stand-in for the base mod teldavo_cultivation's CultivationCapability (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.event.CapabilityEvents;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Finds a body's cultivation data. Each living body gets one CultivationData the first time it is
 * asked for: on the server read back from the copy {@link #save} left in the body's persistent
 * data, on a client from the copy the server last sent.
 */
public final class CultivationCapability {
    /** Key of the saved copy inside the body's persistent data. */
    public static final String SAVE_KEY = "teldavo_cultivation.data";

    private static final Map<LivingEntity, CultivationData> HELD = Collections.synchronizedMap(new WeakHashMap<>());

    private CultivationCapability() {
    }

    public static Optional<CultivationData> get(Player player) {
        return find(player);
    }

    public static Optional<CultivationData> find(LivingEntity body) {
        if (body == null) return Optional.empty();
        return Optional.of(HELD.computeIfAbsent(body, CultivationCapability::attach));
    }

    private static CultivationData attach(LivingEntity body) {
        CultivationData data = new CultivationData();
        data.bind(body);
        if (clientSide(body)) {
            // A client body starts from the copy its server last sent.
            CompoundTag sent = CapabilityEvents.clientCopy(body.m_20148_());
            if (sent != null) data.deserializeNBT(sent);
            return data;
        }
        CompoundTag saved = body.getPersistentData();
        if (saved != null && saved.m_128441_(SAVE_KEY)) data.deserializeNBT(saved.m_128469_(SAVE_KEY));
        return data;
    }

    private static boolean clientSide(LivingEntity body) {
        return body.m_9236_() != null && body.m_9236_().f_46443_;
    }

    /** Hands a server copy to the client bodies of the same player held in this process. */
    public static void deliverToClient(UUID player, CompoundTag copy) {
        synchronized (HELD) {
            HELD.forEach((body, data) -> {
                if (clientSide(body) && player.equals(body.m_20148_())) data.deserializeNBT(copy);
            });
        }
    }

    /** Writes the body's data into its persistent data, so it survives a save and reload. */
    public static void save(LivingEntity body) {
        CultivationData data = body == null ? null : HELD.get(body);
        if (data != null) body.getPersistentData().m_128365_(SAVE_KEY, data.serializeNBT());
    }
}
