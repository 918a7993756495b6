/*
 * Checks on the client side that the HUD's realm line and the cultivation screen name layers and
 * the heaven ladder. hud syncs the player's data to the client and then draws one HUD frame.
 * screen syncs, opens the cultivation screen, renders it once, closes it and returns the texts
 * drawn. realmLine picks the first drawn text starting with the realm key, or null when the HUD
 * drew none.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.client.screen.CultivationScreen;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The mixins that put layers and the heaven ladder on the base mod's HUD and cultivation screen (client side). */
class HudAndScreenLayersTest {

    @AfterAll
    static void mortalAgain() {
        // Resets the shared player after all tests, since these leave it at high realms.
        LayerBreakthroughTest.freshMortal();
    }

    /** Syncs the player's data to the client as the base mod does, then draws one HUD frame. */
    static GuiGraphics hud() {
        // Syncing first makes the HUD draw this test's data rather than whatever the client last
        // received.
        CapabilityEvents.syncToClient(Game.player());
        return Game.host().clientSide.drawHud(0.0F);
    }

    static String realmLine(GuiGraphics g) {
        // The drawn line begins with the key itself, so matching the key prefix finds it.
        return g.texts.stream().map(GuiGraphics.Text::text).filter(t -> t.startsWith("hud.teldavo_cultivation.realm"))
                .findFirst().orElse(null);
    }

    /** Syncs, opens the cultivation screen and draws it once; the lines drawn. */
    static List<String> screen() {
        CapabilityEvents.syncToClient(Game.player());
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new CultivationScreen());
        try {
            GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            mc.f_91080_.m_88315_(g, 0, 0, 0.0F);
            return g.texts.stream().map(GuiGraphics.Text::text).toList();
        } finally {
            // Closed in finally so a failed render leaves no screen open.
            mc.m_91152_(null);
        }
    }

    @Test
    void theHudAndTheScreenNameTheLayer() {
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.FOUNDATION_BUILDING, SubStage.EARLY, 13);
        // After breaking through from early layer 13, the realm line must contain the stage-layer
        // text for layer 2 of 13, with an empty first argument.
        LayerBreakthroughTest.breakThrough(data);
        String line = realmLine(hud());
        assertTrue(line.contains(Game.text(LayerWords.STAGE_LAYER, "", 2, 13)), line);
        List<String> lines = screen();
        // Exactly two screen lines end with that text: the panel and the breakthrough tab.
        assertEquals(2, lines.stream().filter(l -> l.endsWith(Game.text(LayerWords.STAGE_LAYER, "", 2, 13))).count(),
                "the panel and the breakthrough tab: " + lines);
    }

    @Test
    void theHudShowsWithoutATechniqueOnlyWhenAlwaysShown() {
        LayerBreakthroughTest.playerAt(Realm.QI_REFINING, SubStage.EARLY, 1);
        // The config value is read first and restored in finally, so other tests see it as it was.
        boolean always = RealmExpansionConfig.HUD_ALWAYS_SHOWN.get();
        try {
            RealmExpansionConfig.HUD_ALWAYS_SHOWN.set(false);
            // At qi refining with no technique, the HUD draws no realm line unless it is always
            // shown.
            assertEquals(null, realmLine(hud()), "no technique, no HUD");
            RealmExpansionConfig.HUD_ALWAYS_SHOWN.set(true);
            assertTrue(realmLine(hud()) != null);
        } finally {
            RealmExpansionConfig.HUD_ALWAYS_SHOWN.set(always);
        }
    }

    @Test
    void onTheHeavenLadderTheLadderIsNamed() {
        CultivationData data = LayerBreakthroughTest.playerAt(Realm.TRUE_IMMORTAL, SubStage.EARLY, 13);
        ((IHeavenState) data).realmexp$setHeaven("TRUE_IMMORTAL", 3, 0L);
        try {
            // With the heaven state at TRUE_IMMORTAL step 3, the HUD realm line must open with the
            // bracketed key and contain the ladder's name.
            String name = HeavenLadder.name(data).getString();
            String line = realmLine(hud());
            assertTrue(line.startsWith("hud.teldavo_cultivation.realm [") && line.contains(name), line + " / " + name);
            String shown = HeavenLadder.displayName(data.getRealm(), data).getString();
            List<String> lines = screen();
            // The ladder's display name must be drawn exactly twice on the screen.
            assertEquals(2, lines.stream().filter(shown::equals).count(), "the panel and the tab: " + lines);
        } finally {
            ((IHeavenState) data).realmexp$setHeaven("", 0, 0L);
            // Resyncing after clearing the heaven state keeps the client from holding the ladder
            // for later tests.
            CapabilityEvents.syncToClient(Game.player());
        }
    }
}
