/*
 * Puts a stamped blood essence into the player's inventory. Within 21 ticks the player must be
 * marked, be told the taken line, and become the target of a nearby mortal-realm shulker. After
 * the stack leaves its slot and a finished-use event is posted for it, the mark must be gone and
 * the eaten line sent. Reset clears the inventory, removes the mark from persistent data and sends
 * the player home, so each test starts unmarked with nothing carried.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.registry.ModItems;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Carrying a risen essence taken from its body marks the thief: the beasts about hunt him until it is eaten. */
class EssenceThiefTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.m_150109_().m_6211_();
        player.getPersistentData().m_128473_(EssenceThief.KEY_MARK);
        AirWorlds.home(player);
    }

    /**
     * Only messages from index from onward are scanned, so lines sent during earlier steps cannot
     * satisfy a later check. Game.says decides whether a message matches the key.
     */
    private boolean told(int from, String key) {
        return player.receivedMessages().subList(from, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), key));
    }

    @Test
    void theThiefIsHuntedUntilHeEatsIt() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        Shulker beast = BeastBloodHungerTest.beast(level, spot.m_7918_(5, 0, 0), Realm.MORTAL);
        ItemStack taken = new ItemStack(ModItems.HUMAN_BLOOD_ESSENCE.get(1).get());
        // Stamping the stack is the only setup that makes it a taken essence; the player carries
        // no mark beforehand.
        EssenceThief.stamp(taken, "a-risen-essence");
        player.m_150109_().m_6836_(4, taken);
        // The current message count is kept so that told looks only at what arrives after the
        // stack is put in slot 4.
        int heard = player.receivedMessages().size();

        // The mark, the message and the beast's new target must all be in place within 21 ticks of
        // the stack entering the inventory.
        Game.host().tick(21);
        assertTrue(EssenceThief.marked(player));
        assertTrue(told(heard, EssenceThief.TAKEN_KEY));
        assertEquals(player, beast.m_5448_(), "the beast turns on the thief");

        heard = player.receivedMessages().size();
        // The slot is emptied first, as eating would empty it, so the player no longer carries the
        // essence when the finish event is handled.
        player.m_150109_().m_6836_(4, ItemStack.f_41583_);
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, taken, 0));
        assertFalse(EssenceThief.marked(player));
        assertTrue(told(heard, EssenceThief.EATEN_KEY));
    }
}
