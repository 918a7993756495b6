/*
 * Registers the HUD editor key on the mod bus and, on the game bus, checks it every client tick to
 * open HudEditorScreen. Every tick also calls HudPlacement.settle.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class HudEditorClient {
    private HudEditorClient() {}

    public static final String KEY_NAME = "key.teldavo_realm_expansion.hud_editor";

    // Defaults to the H key.
    public static final KeyMapping KEY = new KeyMapping(KEY_NAME, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            72, "key.categories.teldavo_realm_expansion");

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        private Keys() {}

        @SubscribeEvent
        public static void onRegisterHudEditorKeys(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Ticks {
        private Ticks() {}

        @SubscribeEvent
        public static void onHudEditorTick(TickEvent.ClientTickEvent event) {
            // Only the END phase passes, so the work runs once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // The loop below drains every queued press, so several presses in one tick open one
            // screen and none are left over for later ticks.
            boolean pressed = false;
            while (KEY.m_90859_()) pressed = true;
            // Opens only when mc.f_91074_ is set and mc.f_91080_ is null.
            if (pressed && mc.f_91074_ != null && mc.f_91080_ == null) {
                mc.m_91152_(new HudEditorScreen());
            }
            // Runs every tick whatever the key did, and a throw here never stops the key handling
            // above.
            try {
                HudPlacement.settle();
            } catch (Throwable ignored) {
                // Ignored; settling is tried again on the next tick.
            }
        }
    }
}
