/*
 * Client half of the aura. The AURA key is registered by Keys on the mod bus and polled by Presses
 * at the end of each client tick, and every queued press sends one AuraTogglePacket. A left click
 * on empty air sends an AuraSwingPacket only while the last server report says the aura is on.
 * accept() stores that report in three volatile fields, and nothing here changes them locally, so
 * the client's view moves only when the server answers.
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
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the aura: tells the server when the player wants it
 * on or off or swings at the air, and keeps the state the server last
 * reported.
 */
public final class AuraClient {

    /**
     * Translation keys for the key's name and its category in the controls screen.
     */
    public static final String KEY_NAME = "key.teldavo_realm_expansion.aura";
    public static final String KEY_CATEGORY = "key.categories.teldavo_realm_expansion";

    /** The aura toggle, on {@code U} by default. */
    public static final KeyMapping AURA =
            new KeyMapping(KEY_NAME, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_U, KEY_CATEGORY);

    /**
     * Whether the aura is on, as the server last said it was. It is not
     * flipped here when the key goes down.
     */
    private static volatile boolean awake = false;

    /** The last reported reach. */
    private static volatile int reach = 0;

    /** The colour as the server last reported it; {@code -1} for none. */
    private static volatile int colour = -1;

    private AuraClient() {
    }

    /** Takes the server's report of the aura's state. */
    public static void accept(AuraStatePacket message) {
        // Each field is written separately, and volatile makes each write visible to threads that
        // read it later.
        awake = message.awake();
        reach = message.reach();
        colour = message.colour();
    }

    /** Whether the aura is on, by the server's account. */
    public static boolean awake() {
        return awake;
    }

    /** The last reported reach. */
    public static int reach() {
        return reach;
    }

    /** The colour, or {@code -1} when there is none. */
    public static int colour() {
        return colour;
    }

    /** Registers the key mapping, on the mod bus. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {

        private Keys() {
        }

        @SubscribeEvent
        public static void onRegisterAuraKeys(RegisterKeyMappingsEvent event) {
            // Registration must happen on this mod-bus event for the key to appear and to be
            // polled.
            event.register(AURA);
        }
    }

    /** Sends the toggle and swings at the air to the server. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Presses {

        private Presses() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so presses are read once per tick; with no player,
            // nothing is sent.
            if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null) {
                return;
            }
            // One toggle per press queued since the last tick.
            while (AURA.m_90859_()) {
                RealmExpansionNetwork.sendToServer(new AuraTogglePacket());
            }
        }

        /**
         * Left clicking on the air while the aura is on: the server
         * works out whether the swing means anything.
         */
        @SubscribeEvent
        public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
            // awake changes only through accept, so a click just after pressing the key still uses
            // the old state until the server's reply arrives.
            if (!awake) {
                return;
            }
            RealmExpansionNetwork.sendToServer(new AuraSwingPacket());
        }
    }

}
