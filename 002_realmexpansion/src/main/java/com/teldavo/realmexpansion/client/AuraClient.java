/*
 * Client side of the aura toggle. Keys registers the AURA mapping on the mod bus, and Presses runs
 * on the Forge bus, turning each queued press into a toggle packet to the server. Server state
 * packets arrive through accept, which stores awake, reach and colour in volatile fields that the
 * getters hand to the render side. The client never flips awake itself: a press only asks the
 * server, and the visible state changes once the server's next state packet lands.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.teldavo.realmexpansion.network.AuraStatePacket;
import com.teldavo.realmexpansion.network.AuraSwingPacket;
import com.teldavo.realmexpansion.network.AuraTogglePacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class AuraClient {
    public static final String KEY_NAME = "key.teldavo_realm_expansion.aura";
    public static final String KEY_CATEGORY =
            "key.categories.teldavo_realm_expansion";

    private AuraClient() {}

    // U by default (GLFW key code 85).
    public static final KeyMapping AURA = new KeyMapping(KEY_NAME,
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            85, KEY_CATEGORY);

    // network thread writes, render thread reads; plain volatiles, a torn read is one frame
    private static volatile boolean awake = false;
    /**
     * Until the first state packet arrives, reach reads 0 and colour reads opaque white.
     */
    private static volatile int reach = 0;
    private static volatile int colour = 0xFFFFFFFF;

    /** Authority speaking - track the server's aura state. */
    public static void accept(AuraStatePacket packet) {
        // The three fields are written one after another with no lock, so a reader may briefly see
        // the new awake with the old reach or colour.
        awake = packet.awake();
        reach = packet.reach();
        colour = packet.colour();
    }

    public static boolean awake() {
        return awake;
    }

    public static int reach() {
        return reach;
    }

    public static int colour() {
        return colour;
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        private Keys() {}

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // Without this registration the mapping never reaches the controls list, and the tick
            // handler polls a key that is never pressed.
            event.register(AURA);
        }
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Presses {
        private Presses() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Polling only in the END phase means each tick is checked once. Presses made while
            // f_91074_ is null stay queued until it is set.
            if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null) {
                return;
            }
            // one toggle request per queued press
            while (AURA.m_90859_()) {
                // The packet carries no state, so the server decides the new state. Two presses in
                // one tick send two requests.
                RealmExpansionNetwork.sendToServer(new AuraTogglePacket());
            }
        }

        // A left click on empty air swings the aura while it is awake.
        @SubscribeEvent
        public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
            // awake is the last state the server reported, not the outcome of a pending toggle, so
            // clicks just after a press still follow the old state.
            if (!awake) {
                return;
            }
            RealmExpansionNetwork.sendToServer(new AuraSwingPacket());
        }
    }
}
