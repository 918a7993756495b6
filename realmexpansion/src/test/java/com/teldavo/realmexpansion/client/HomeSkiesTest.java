/*
 * Checks that, with the layered-sky rules off, a home world draws extra sky content after the
 * game's sky when the player is high up, and draws none when the player is low down or the
 * homeSkies switch is off. The test changes two static switches in UniverseNumbers and sends a
 * SpaceSpheresPacket. The finally block therefore has to restore both switches, put the player
 * back and call forget, so later tests start from the same state.
 */
package com.teldavo.realmexpansion.client;

import static com.teldavo.realmexpansion.client.ClientTests.me;
import static com.teldavo.realmexpansion.client.ClientTests.place;
import static com.teldavo.realmexpansion.client.ClientTests.send;
import static com.teldavo.realmexpansion.client.ClientTests.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;
import java.util.List;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.junit.jupiter.api.Test;

/** The home skies, in a game whose space sleeps (no layered sky told): high up, the stars and the other worlds show. */
class HomeSkiesTest {

    @Test
    void highInAHomeWorldTheStarsAndTheOtherWorldsShowThrough() {
        double x = me().m_20185_(), y = me().m_20186_(), z = me().m_20189_();
        // The run's moon setting is saved before it is cleared, so the finally block can put back
        // whatever it was.
        boolean moon = UniverseNumbers.spiritMoonInSky;
        UniverseNumbers.spiritMoonInSky = false;
        try {
            // Two spheres are sent, and the packet's last argument matches the first sphere's
            // name.
            send(new SpaceSpheresPacket("minecraft:overworld", false, List.of(SpaceViewsTest.sphere("home", 0, -100, 0, 60, 0xA07BA4FF),
                    SpaceViewsTest.sphere("ember", 3000, 0, 0, 200, 0xA0FF8030)), 4.0, 400, "home"));
            // Height 390 is the high case, and stage is read as a count for that render stage, so
            // anything above zero means something drew there.
            place(x, 390, z, 0f, -30f);
            assertTrue(stage(RenderLevelStageEvent.Stage.AFTER_SKY) > 0);
            place(x, 100, z, 0f, -30f);
            assertEquals(0, stage(RenderLevelStageEvent.Stage.AFTER_SKY), "low down: only the game's sky");
            UniverseNumbers.homeSkies = false;
            // This is the same height as the first check, so the zero here comes from the switch
            // alone.
            place(x, 390, z, 0f, -30f);
            assertEquals(0, stage(RenderLevelStageEvent.Stage.AFTER_SKY));
        } finally {
            // The switch is set back to true whatever it was before, so the test assumes homeSkies
            // starts on.
            UniverseNumbers.homeSkies = true;
            UniverseNumbers.spiritMoonInSky = moon;
            place(x, y, z, 0f, 0f);
            SpaceSpheresPacket.forget();
        }
    }
}
