/*
 * Checks the sound a spirit stone makes when picked up. A Low stone yields one clack at pitch 0.8,
 * and a High stone picked up two ticks later stays silent because it falls within the gap. After
 * the gap has passed, another High stone yields a chime. Sound packets are told apart from other
 * packets by their volume matching the rule's volume, and only packets sent after a recorded index
 * are counted.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Picking up a spirit stone sounds its grade's voice, at most once every ten ticks. */
class StoneChimesTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    /**
     * Returns the sound packets sent to the player from index from onward whose volume equals the
     * chime volume, so earlier sounds are left out.
     */
    private static List<ClientboundSoundPacket> chimes(ServerPlayer player, int from) {
        return player.f_8906_.sentPackets().subList(from, player.f_8906_.sentPackets().size()).stream()
                .filter(p -> p instanceof ClientboundSoundPacket).map(p -> (ClientboundSoundPacket) p)
                .filter(p -> p.volume() == StoneChimes.Rules.volume()).toList();
    }

    private static ItemEntity lay(ServerLevel level, BlockPos at, ItemStack stack) {
        ItemEntity item = SteepingKit.drop(level, at, stack);
        item.m_32010_(0);
        return item;
    }

    @Test
    void aPickedUpStoneSingsItsGradesVoiceButNotTwiceWithinTheGap() {
        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        ServerPlayer player = SteepingKit.stand(level, at, ItemStack.f_41583_);
        // The inventory is emptied and twelve ticks pass before the packet count is read, so the
        // player has room and any earlier chime is older than the ten-tick gap.
        player.m_150109_().m_6211_();
        Game.host().tick(12);
        int sent = player.f_8906_.sentPackets().size();

        lay(level, at, new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.LOW, 2)));
        Game.host().tick(2);
        lay(level, at, new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.HIGH, 2)));
        Game.host().tick(2);
        List<ClientboundSoundPacket> heard = chimes(player, sent);
        assertEquals(1, heard.size(), "the second stone came within the gap");
        assertEquals(StoneChimes.sound(StoneChimes.Rules.CLACK), heard.get(0).sound().m_203334_());
        assertEquals(0.8F, heard.get(0).pitch());

        // Waiting out the whole gap lets the next pickup sound again.
        Game.host().tick(StoneChimes.Rules.GAP_TICKS);
        sent = player.f_8906_.sentPackets().size();
        lay(level, at, new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.HIGH, 2)));
        Game.host().tick(2);
        heard = chimes(player, sent);
        assertEquals(1, heard.size());
        assertEquals(StoneChimes.sound(StoneChimes.Rules.CHIME), heard.get(0).sound().m_203334_());
        // Confirms the last High stone reached the inventory; the inventory is then emptied so
        // later tests start clean.
        assertTrue(player.m_150109_().m_36063_(new ItemStack(SpiritStoneLevels.item(SpiritStoneLevels.Rules.HIGH, 2))));
        player.m_150109_().m_6211_();
    }
}
