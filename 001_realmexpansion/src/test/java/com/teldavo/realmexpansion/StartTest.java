package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import launcher.Host;
import org.junit.jupiter.api.Test;

/** The game loads the mod as Forge does; the typed command answers with the player's realm. */
class StartTest {

    @Test
    void statusCommandTellsThePlayersRealm() {
        List<String> told = Host.get().command("/realmexpansion status");
        assertTrue(told.stream().anyMatch(line -> line.contains("MORTAL")), told.toString());
    }
}
