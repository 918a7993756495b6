/*
 * Checks how spirit stones turn plain water into spiritual water or raise its grade. Stones tossed
 * by a player are used up, and any change comes back as low stones. Too few stones only charge the
 * water and report how many are still missing. Stones with no thrower, a stone that is too strong,
 * and stones put into a top-grade pond are all left whole, the latter two with a message to the
 * player. A stack clicked onto the water pays from the hand, does nothing while sneaking, and
 * stays whole in creative mode. plainPool, toss and stone build the pools and stone items shared
 * by all three tests.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Spirit stones put into a water source, thrown or clicked in by hand, turn it into spiritual water or raise its grade. */
class SpiritStoneDissolveTest {

    /**
     * Looks up a stone item by its path under the cultivation mod's namespace.
     */
    static Item stone(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_cultivation", path));
    }

    /** One plain water source, lined with spirit obsidian. */
    static BlockPos plainPool() {
        // An inferior pond is built for its lining, and its source is then overwritten with plain
        // water, so the water starts ungraded.
        BlockPos at = PondKit.pond(level(), Game.freshSpot(), 1, 1, WaterGrade.INFERIOR);
        level().m_7731_(at, Blocks.f_49990_.m_49966_(), 2);
        return at;
    }

    /** Stones the player tossed into the water at the spot (with no player, stones that fell in). */
    static ItemEntity toss(ServerPlayer player, BlockPos at, ItemStack stones) {
        // With a player, PlayerActs.toss throws the stack, so the item has that player as its
        // thrower.
        if (player != null) return PlayerActs.toss(player, at, stones);
        // Without a player, the stack is spawned at the centre of the block, 0.2 above its base,
        // with no motion and no thrower.
        ItemEntity item = new ItemEntity(level(), at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5, stones, 0.0, 0.0, 0.0);
        level().m_7967_(item);
        return item;
    }

    @Test
    void stonesTossedIntoPlainWaterMakeItSpiritualAndTheChangeComesBack() {
        ServerLevel level = level();
        BlockPos at = plainPool();
        ServerPlayer player = stand(at.m_7918_(0, 0, 3), 0.0F, 0.0F);
        int mark = PondKit.mark();
        // two mid stones pay the sixteen low stones plain water needs; four low stones come back
        ItemEntity mid = toss(player, at, new ItemStack(stone("mid_spirit_stone"), 2));
        Game.host().tick(1);
        assertEquals(WaterGrade.INFERIOR, SpiritualWater.tierOf(level.m_8055_(at)));
        assertTrue(mid.m_213877_());
        // Only low stone entities within one block of the pool are counted as change.
        List<ItemEntity> change = level.m_6443_(ItemEntity.class, new AABB(at).m_82400_(1.0),
                e -> e.m_32055_().m_41720_() == stone("low_spirit_stone"));
        assertEquals(4, change.stream().mapToInt(e -> e.m_32055_().m_41613_()).sum());
        assertTrue(PondKit.told(mark).stream().anyMatch(m -> Game.says(m, "message.teldavo_realm_expansion.spiritual_water.rose")));
        // The change is removed so it is not counted or absorbed in the next step.
        change.forEach(ItemEntity::m_146870_);

        // too few stones only charge plain water, and say how many are still wanting
        BlockPos other = plainPool();
        stand(other.m_7918_(0, 0, 3), 0.0F, 0.0F);
        mark = PondKit.mark();
        // Five low stones against the sixteen needed leave eleven wanting, the number the message
        // must carry.
        toss(player, other, new ItemStack(stone("low_spirit_stone"), 5));
        Game.host().tick(2);
        assertNull(SpiritualWater.tierOf(level.m_8055_(other)));
        assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.spiritual_water.plain", 11, "item.teldavo_cultivation.low_spirit_stone")),
                PondKit.told(mark).toString());
    }

    @Test
    void stonesNobodyMayThrowTooStrongStonesAndATopPondAreTurnedAway() {
        ServerLevel level = level();
        BlockPos at = plainPool();
        ServerPlayer player = stand(at.m_7918_(0, 0, 3), 0.0F, 0.0F);
        // Sixteen low stones is the full price for plain water, so only the missing thrower can be
        // why nothing happens.
        ItemEntity unowned = toss(null, at, new ItemStack(stone("low_spirit_stone"), 16));
        Game.host().tick(2);
        assertNull(SpiritualWater.tierOf(level.m_8055_(at)), "stones nobody threw do nothing");
        assertEquals(16, unowned.m_32055_().m_41613_());
        unowned.m_146870_();

        int mark = PondKit.mark();
        // A single supreme stone is refused outright: the water stays plain and the stack keeps
        // its one stone.
        ItemEntity strong = toss(player, at, new ItemStack(stone("supreme_spirit_stone"), 1));
        Game.host().tick(2);
        assertNull(SpiritualWater.tierOf(level.m_8055_(at)));
        assertEquals(1, strong.m_32055_().m_41613_());
        assertTrue(PondKit.told(mark).stream().anyMatch(m -> Game.says(m, "message.teldavo_realm_expansion.spiritual_water.stone_too_strong")));
        strong.m_146870_();

        // A MID pond is treated as top grade here; the refusal message names the mid tier.
        BlockPos top = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.MID);
        stand(top.m_7918_(0, 0, 3), 0.0F, 0.0F);
        mark = PondKit.mark();
        ItemEntity refused = toss(player, top, new ItemStack(stone("low_spirit_stone"), 1));
        Game.host().tick(2);
        assertEquals(WaterGrade.MID, SpiritualWater.tierOf(level.m_8055_(top)));
        assertEquals(1, refused.m_32055_().m_41613_());
        assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.spiritual_water.stones_top", Game.text("spiritual_water.teldavo_realm_expansion.tier.mid"))));
        refused.m_146870_();
    }

    @Test
    void aStoneClickedIntoWaterRaisesItCreativeKeepsTheStackAndSneakingDoesNothing() {
        ServerLevel level = level();
        BlockPos at = plainPool();
        // Unlike the toss tests, the player stands one block up and one over with a turned view,
        // because this test clicks the water itself.
        ServerPlayer player = stand(at.m_7918_(0, 1, 1), 180.0F, 60.0F);
        hold(player, new ItemStack(stone("low_spirit_stone"), 20));
        PondKit.useOn(player, at, Direction.UP);
        assertEquals(WaterGrade.INFERIOR, SpiritualWater.tierOf(level.m_8055_(at)));
        // Twenty held, sixteen paid for plain water, four left.
        assertEquals(4, player.m_21205_().m_41613_());

        BlockPos again = plainPool();
        stand(again.m_7918_(0, 1, 1), 180.0F, 60.0F);
        hold(player, new ItemStack(stone("low_spirit_stone"), 20));
        // Sneaking is reset in a finally block, so a failed assertion does not leave the player
        // sneaking.
        player.m_20260_(true);
        try {
            PondKit.useOn(player, again, Direction.UP);
            assertNull(SpiritualWater.tierOf(level.m_8055_(again)), "a sneaking player does not pour");
        } finally {
            player.m_20260_(false);
        }
        // Creative mode is set inside try/finally, which restores survival and empties the hand
        // whatever the outcome.
        player.m_143403_(GameType.CREATIVE);
        try {
            PondKit.useOn(player, again, Direction.UP);
            assertEquals(WaterGrade.INFERIOR, SpiritualWater.tierOf(level.m_8055_(again)));
            // In creative mode the water still rises, but the held stack keeps all twenty stones.
            assertEquals(20, player.m_21205_().m_41613_());
        } finally {
            player.m_143403_(GameType.SURVIVAL);
            hold(player, ItemStack.f_41583_);
        }
    }
}
