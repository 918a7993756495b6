package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.QiShield;
import com.teldavo.realmexpansion.network.ShieldSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The qi shield's remaining breaths, drawn as a bar with a line of numbers above the hotbar. Shown
 * only while the server has reported a shield with capacity, and for a short while after its last
 * report.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ShieldOverlay {

    private ShieldOverlay() {}

    public static final String NAME = "qi_shield";

    /** How long the bar lingers after the shield was last heard from. */
    public static final long LINGER_MS = 4_000L;

    private static volatile long breaths = -1;
    private static volatile long capacity = 0;
    private static volatile boolean breathing = false;
    private static volatile long heardAt = 0L;

    public static void accept(ShieldSyncPacket message) {
        breaths = message.breaths();
        capacity = message.capacity();
        breathing = message.breathing();
        heardAt = System.currentTimeMillis();
    }

    /**
     * Whether the bar should be on screen at {@code now}: a shield with capacity was reported, and
     * its last report is no older than {@link #LINGER_MS}.
     */
    public static boolean showing(long now) {
        return capacity > 0L && now - heardAt <= LINGER_MS;
    }

    public static int colour(boolean breathingNow, double share) {
        return breathingNow
                ? share <= 0.25 ? 0xFFFF5555 : 0xFF55FFFF   // red at a quarter or less
                : 0xFF3FE0B0;
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll(NAME, ShieldOverlay::draw);
    }

    private static void draw(ForgeGui gui, GuiGraphics graphics, float partialTick,
                             int screenWidth, int screenHeight) {
        Minecraft minecraft = gui.getMinecraft();
        if (minecraft.f_91066_.f_92062_) return;
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        if (!showing(System.currentTimeMillis())) return;

        double share = QiShield.Rules.share(breaths, capacity);
        int width = 90;
        int height = 5;
        int left = screenWidth / 2 - width / 2;
        int top = screenHeight - 59 - height;   // just above the hotbar

        graphics.m_280509_(left - 1, top - 1, left + width + 1, top + height + 1, 0xAA000000);
        graphics.m_280509_(left, top, left + (int) Math.round(width * share), top + height,
                colour(breathing, share));

        Component label = QiShield.Rules.unending(capacity)
                ? Component.m_237115_("overlay.teldavo_realm_expansion.shield.unending")
                : Component.m_237110_("overlay.teldavo_realm_expansion.shield", breaths, capacity);
        int labelSize = minecraft.f_91062_.m_92852_(label);
        graphics.m_280614_(minecraft.f_91062_, label, screenWidth / 2 - labelSize / 2, top - 10, 0xFFFFFFFF, true);
    }
}
