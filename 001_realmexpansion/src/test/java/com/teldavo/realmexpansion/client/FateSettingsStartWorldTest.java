package com.teldavo.realmexpansion.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.client.screen.FateSettingsScreen;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.StartWorldOfferPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

/** The mixin that puts a start-world choice on the base mod's fate settings screen. */
class FateSettingsStartWorldTest {

    static List<String> drawn(FateSettingsScreen screen) {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        screen.m_88315_(g, 0, 0, 0.0F);
        return g.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void anOpenOfferAddsAWorldListThatTakesTheNextClick() {
        Game.host();
        Minecraft mc = Minecraft.m_91087_();
        StartWorldOfferPacket before = StartWorldClient.offer();
        String sky = "teldavo_realm_expansion:sky_realm";
        StartWorldClient.accept(new StartWorldOfferPacket(true, 0, "human", List.of("minecraft:overworld", sky)));
        FateSettingsScreen screen = new FateSettingsScreen();
        mc.m_91152_(screen);
        try {
            float s = Math.max(0.5F, Math.min(1.0F, Math.min(screen.f_96543_ / 240.0F, screen.f_96544_ / 180.0F)));
            int x = (int) ((screen.f_96543_ / s - 220) / 2), y = (int) ((screen.f_96544_ / s - 160) / 2);
            List<String> shut = drawn(screen);
            assertTrue(shut.stream().anyMatch(t -> Game.says(t, "screen.teldavo_realm_expansion.start_world.button")), shut.toString());
            String skyName = StartWorldClient.name(sky).getString();
            assertFalse(shut.contains(skyName));

            screen.mouseClicked((x + 150) * s, (y + 35) * s, 0);
            List<String> open = drawn(screen);
            assertTrue(open.contains(skyName), "the list names the worlds offered: " + open);

            assertTrue(screen.mouseClicked((x + 20) * s, (y + 35) * s, 0));
            List<String> after = drawn(screen);
            assertFalse(after.contains(skyName), "a click outside closes the list");
            assertTrue(after.contains("screen.teldavo_cultivation.fate.realm_start.off"), "and does not reach the button under it: " + after);
        } finally {
            mc.m_91152_(null);
            StartWorldClient.accept(before);
        }
    }
}
