/*
 * Checks the universe chart built while space is awake: the xiao system's planets, Ember's gravity
 * and its sky door, and that the chart is empty again once Space.awake returns. Two further tests
 * rewrite the config text through MortalActs.withConfig. One turns the sky realm off, expects its
 * world and every overworld door to it to vanish, and expects both back once the config is
 * restored. The other enables the old door and checks it against a hand-set chart.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** The universe charted from the shipped cosmic data, and refolded when its settings change. */
class UniverseTest {

    private static final String SYSTEM = "teldavo_realm_expansion:xiao_system";
    private static final String EMBER = "teldavo_realm_expansion:ember";

    @Test
    void theChartIsReadFromTheCosmicDataWhileSpaceIsAwake() {
        Game.host();
        Space.awake(() -> {
            assertTrue(Universe.charted());
            Set<String> planets = Universe.spheresIn(SYSTEM).stream().map(Universe.Sphere::name).collect(Collectors.toSet());
            assertTrue(planets.containsAll(List.of("spirit_moon", "jade_giant", "ember", "frostvein", "petal_vale")), planets.toString());
            assertEquals(90.0, Universe.worldOf(EMBER).gravity());
            assertEquals(Universe.Kind.SPACE, Universe.worldOf(SYSTEM).kind());
            Universe.Door up = Universe.skyOf(EMBER);
            assertEquals(SYSTEM, up.target());
            // This is the height the doors test brackets with 1079 and 1081.
            assertEquals(1080.0, up.height());
        });
        // This runs after the lambda returns, so it shows the chart is cleared when space sleeps.
        assertTrue(Universe.spheresIn(SYSTEM).isEmpty(), "asleep, space hangs no planets");
        assertFalse(Universe.isSpace(SYSTEM));
    }

    @Test
    void switchingTheSkyRealmOffInTheConfigRefoldsTheChart() {
        Game.host();
        Space.awake(() -> {
            assertNotNull(Universe.worldOf(Universe.SKY_REALM));
            // Group 1 keeps the line's leading spaces, and only the first "skyRealm = true" is
            // flipped. If the config lacks that exact line, nothing changes and the assertions
            // below fail.
            MortalActs.withConfig(toml -> toml.replaceFirst("(?m)^(\\s*)skyRealm = true", "$1skyRealm = false"), () -> {
                assertFalse(UniverseNumbers.skyRealm);
                assertNull(Universe.worldOf(Universe.SKY_REALM));
                assertTrue(Universe.doorsOf("minecraft:overworld").stream().noneMatch(door -> Universe.SKY_REALM.equals(door.target())));
            });
            assertTrue(UniverseNumbers.skyRealm);
            assertNotNull(Universe.worldOf(Universe.SKY_REALM));
        });
    }

    @Test
    void anOverworldFloorDoorStandsBesideTheDoorUpIntoTheSkyRealm() {
        Game.host();
        Space.awake(() -> MortalActs.withConfig(toml -> toml.replaceFirst("(?m)^(\\s*)skyRealmOldDoor = false", "$1skyRealmOldDoor = true"), () -> {
            String earth = "minecraft:overworld";
            // The chart is replaced by one world with a single floor door at -64 leading to Ember.
            // The old-door setting must still put a sky-realm door beside it.
            Universe.set(new Universe.Chart(Map.of(earth, new Universe.World(earth, Universe.Kind.PLANET, 100.0, true)),
                    Map.of(earth, List.of(new Universe.Door(earth, -64.0, false, EMBER, 0.0, 100.0, 0.0, false))), Map.of()));
            List<Universe.Door> doors = Universe.doorsOf(earth);
            assertTrue(doors.stream().anyMatch(door -> door.above() && Universe.SKY_REALM.equals(door.target())), doors.toString());
            assertTrue(doors.stream().anyMatch(door -> !door.above() && EMBER.equals(door.target())), doors.toString());
        }));
    }
}
