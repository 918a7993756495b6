package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import org.junit.jupiter.api.Test;

/**
 * The cosmic gas particle is registered and its maker joined on the client: a wisp swirls round the point it was
 * given and fades away. (Wisps are let out only in the space worlds, asleep unless space is switched on.)
 */
class CosmicGasesTest {

    @Test
    void aWispIsMadeSwirlsAndFadesAway() {
        Game.host();
        Minecraft mc = Minecraft.m_91087_();
        Particle wisp = mc.f_91061_.m_107370_(CosmicGases.COSMIC_GAS.get(), 20, 64, 0, 0, 64, 0);
        assertNotNull(wisp, "a maker is registered for the type");
        int ticks = 0;
        while (wisp.m_107276_() && ticks < 400) {
            mc.f_91061_.m_107388_();
            ticks++;
        }
        assertFalse(wisp.m_107276_(), "gone at the end of its life");
        assertTrue(ticks >= 200, "lives two hundred ticks or more: " + ticks);
    }
}
