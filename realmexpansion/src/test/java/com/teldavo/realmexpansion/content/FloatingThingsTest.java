package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A thing dropped in space floats; carried back to a world it falls again, and a living thing is left alone. */
class FloatingThingsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void aDropFloatsInSpaceAndFallsAgainAtHome() {
        Game.host();
        Space.awake(() -> {
            ServerLevel space = Space.level("teldavo_realm_expansion:xiao_system");
            ItemEntity drop = new ItemEntity(space, 0.5, 200.0, 0.5, new ItemStack(Items.f_42416_));
            space.m_7967_(drop);
            assertTrue(drop.m_20068_(), "in space the drop has no gravity");

            // as the game carries it across: a copy restored from it joins the other world
            ItemEntity home = new ItemEntity(Game.overworld(), 0.5, 200.0, 0.5, ItemStack.f_41583_);
            home.m_20361_(drop);
            Game.overworld().m_7967_(home);
            assertFalse(home.m_20068_(), "back in a world it falls");
        });
    }
}
