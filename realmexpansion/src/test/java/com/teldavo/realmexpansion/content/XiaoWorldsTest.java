/*
 * Starts the game with space once for the class, then checks that each name in XiaoWorlds.ALL
 * resolves to a level. Each stone item must also place its block in the overworld with hardness
 * XiaoWorlds.HARDNESS.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The small worlds: each world the mod names is a level of the server, and their placeholder stones are real blocks. */
class XiaoWorldsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void everyNamedSmallWorldIsALevelAndItsStonesAreBlocks() {
        // A null level fails with the world's name as the message.
        for (String world : XiaoWorlds.ALL) assertNotNull(Space.level(world), world);

        ServerLevel level = Game.overworld();
        BlockPos at = Game.freshSpot();
        // Each stone overwrites the same spot in turn. The cast expects every stone item to be a
        // BlockItem.
        for (RegistryObject<Item> stone : XiaoWorlds.stoneItems()) {
            BlockItem item = (BlockItem) stone.get();
            level.m_7731_(at, item.m_40614_().m_49966_(), 3);
            assertSame(item.m_40614_(), level.m_8055_(at).m_60734_(), stone.getId().toString());
            // Compared within 1e-6 because hardness is a float.
            assertEquals(XiaoWorlds.HARDNESS, level.m_8055_(at).m_60800_(level, at), 1e-6);
        }
    }
}
