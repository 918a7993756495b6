/*
 * Resolves an 8-block eastward thunder blink for a cow far out in the weightless world and for one
 * in the home world. It expects the first to travel 8 times the space blink factor and the second
 * exactly 8. The factor clamp and the handling of a negative reach are then checked directly.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.event.ThunderBlinkHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A thunder blink in a weightless world reaches the space factor times as far. */
class SpaceBlinksTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void aBlinkInWeightlessSpaceGoesFarther() throws Exception {
        // The player is put in the home world first, so waking space does not start them inside
        // it.
        SteepingKit.stand(SteepingKit.level(), SteepingKit.ground(SteepingKit.level(), Blocks.f_50652_), ItemStack.f_41583_);
        ServerLevel home = SteepingKit.level();
        Vec3 east = new Vec3(1.0, 0.0, 0.0);
        SteepingKit.spaceAwake(() -> {
            ServerLevel space = SteepingKit.level("teldavo_realm_expansion:xiao_system");
            // The cow stands at 50,000 on both axes, far from anything in the space world that
            // might cut the blink short.
            ThunderBlinkHandler.Destination far = ThunderBlinkHandler.resolveDestination(space, SteepingKit.cow(space, 50_000, 100, 50_000), east, 8.0);
            assertEquals(8.0 * UniverseNumbers.spaceBlinkFactor, far.travelled(), 1e-9);
            // The same distance and direction, but in the home world, which has weight.
            ThunderBlinkHandler.Destination near = ThunderBlinkHandler.resolveDestination(home, SteepingKit.cow(home, 50_000, 300, 50_000), east, 8.0);
            assertEquals(8.0, near.travelled(), 1e-9, "a world with weight keeps the blink as it is");
        });
        // 99 lies above the upper bound, so it is held at 20.
        assertEquals(20.0, SpaceBlinks.Rules.factor(99.0), "the factor is held to 1..20");
        // With these arguments, a negative reach of -3 comes back unchanged.
        assertEquals(-3.0, SpaceBlinks.Rules.reach(-3.0, true, 10.0), "no blink backwards is scaled");
    }
}
