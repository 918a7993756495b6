package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.Game;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class AfScratchTest {
    @Test
    void explore() {
        Game.host();
        System.out.println("DBG charted=" + Universe.charted() + " doors=" + Universe.doorsOf(Level.f_46428_) + " worlds=" + Universe.map().worlds().keySet() + " doorsOn=" + UniverseNumbers.doors + " seamless=" + UniverseNumbers.seamlessCrossing + " standsDown=" + UniverseGravity.standsDown() + " freeFlight=" + UniverseNumbers.freeFlight);
    }
}
