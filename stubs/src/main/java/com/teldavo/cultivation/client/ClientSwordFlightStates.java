/* Stand-in for the base mod teldavo_cultivation's ClientSwordFlightStates (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;

/** Who is flying on which sword, as last told to this client. */
public final class ClientSwordFlightStates {
    /** One player's flight: the entity id it was told for and the sword ridden. */
    public record State(int entityId, ItemStack sword) {
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private ClientSwordFlightStates() {
    }

    public static State get(UUID player) {
        return player == null ? null : STATES.get(player);
    }

    public static void put(UUID player, int entityId, boolean flying, ItemStack sword) {
        if (player == null) return;
        if (flying) STATES.put(player, new State(entityId, sword == null ? ItemStack.f_41583_ : sword));
        else STATES.remove(player);
    }
}
