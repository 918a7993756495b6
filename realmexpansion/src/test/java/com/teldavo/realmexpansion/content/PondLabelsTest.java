/*
 * Tests pond labels by counting the entities tagged with PondLabels.TAG near a spot. Showing twice
 * must leave a single label. Clearing must remove it once a tick has run. A tagged text display
 * made by hand, as an old save would hold, must be refused when added and must leave the count at
 * zero.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A pond label stands over a pond while shown and goes when cleared; a label left from an old save never comes back. */
class PondLabelsTest {

    /**
     * Counts every entity within two blocks of the spot that carries the label tag, so an old
     * label left beside a new one would count as 2.
     */
    private static int labels(ServerLevel level, BlockPos at) {
        return level.m_6249_(null, new AABB(at).m_82400_(2.0), e -> e.m_19880_().contains(PondLabels.TAG)).size();
    }

    @Test
    void aLabelIsShownReplacedAndClearedAndAStaleOneRefused() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PondLabels.show(level, pond, Component.m_237113_("1 / 64"));
        PondLabels.show(level, pond, Component.m_237113_("2 / 64"));
        assertEquals(1, labels(level, pond), "a new reading replaces the old label");
        PondLabels.clear(level, pond);
        // The clear is only checked after one server tick has run, so the removal may happen at
        // tick time rather than in the call.
        Game.host().tick(1);
        assertEquals(0, labels(level, pond));

        Display.TextDisplay stale = EntityType.f_268607_.m_20615_(level);
        stale.m_20049_(PondLabels.TAG);
        stale.m_6034_(pond.m_123341_() + 0.5, pond.m_123342_() + 1.6, pond.m_123343_() + 0.5);
        assertFalse(level.m_7967_(stale), "a label nobody shows is not let in");
        assertTrue(labels(level, pond) == 0);
    }
}
