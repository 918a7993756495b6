/*
 * Checks that spheres in the xiao_system world stop entities at their shell while space is awake.
 * A cow dropped onto the first sphere comes to rest at the shell top, with its downward speed
 * cleared. A cow three radii to the side falls the full distance. Once space is asleep again, the
 * same world holds nothing.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The spheres hung in a space world are solid: a step into one is held at its shell and the fall into it stopped. */
class SolidSpheresTest {
    private static final String SPACE = "teldavo_realm_expansion:xiao_system";

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void aStepIntoASphereIsHeldAtItsShell() throws Exception {
        // The player is placed in the home world before space wakes, so they start outside it.
        SteepingKit.stand(SteepingKit.level(), SteepingKit.ground(SteepingKit.level(), Blocks.f_50652_), ItemStack.f_41583_);
        SteepingKit.spaceAwake(() -> {
            ServerLevel space = SteepingKit.level(SPACE);
            Universe.Sphere sphere = Universe.spheresIn(SPACE).get(0);
            // The resting height is the sphere's top plus a margin that the rule derives from the
            // radius and the configured sphere margin.
            double top = sphere.y() + sphere.radius() + SolidSpheres.Rules.floor(sphere.radius(), UniverseNumbers.sphereMargin);
            Cow cow = SteepingKit.cow(space, sphere.x(), top + 10, sphere.z());
            // A downward velocity is set first, so there is a fall for the shell to cancel.
            cow.m_20334_(0.0, -1.0, 0.0);
            // Starting 10 above the resting height, a 30-block drop would pass through it, so the
            // cow must stop exactly at top.
            cow.m_6478_(MoverType.SELF, new Vec3(0.0, -30.0, 0.0));
            assertEquals(top, cow.m_20186_(), 1e-6);
            assertEquals(0.0, cow.m_20184_().f_82480_, 1e-9, "its fall into the sphere is stopped");

            // Three radii east puts the cow's column clear of the sphere, so it falls the full 30
            // and ends at top + 10 - 30 = top - 20.
            Cow beside = SteepingKit.cow(space, sphere.x() + sphere.radius() * 3, top + 10, sphere.z());
            beside.m_6478_(MoverType.SELF, new Vec3(0.0, -30.0, 0.0));
            assertEquals(top - 20, beside.m_20186_(), 1e-6, "open space is not held");
            // A cow in the home world must not be treated as floorless.
            assertFalse(SolidSpheres.noFloor(SteepingKit.cow(SteepingKit.level(), 0, 0, 0)));
        });
        // Outside the spaceAwake call space is asleep, so a 1000-block drop from 1000 ends at 0
        // with nothing in the way.
        Cow asleep = SteepingKit.cow(SteepingKit.level(SPACE), 0, 1000, 0);
        asleep.m_6478_(MoverType.SELF, new Vec3(0.0, -1000.0, 0.0));
        assertEquals(0.0, asleep.m_20186_(), 1e-6, "asleep, space holds nothing");
    }
}
