/*
 * Checks a player standing in a top-grade demonic liquid pond. Within 21 ticks he must be hurt,
 * poisoned, withered and lowered in morality, and a corrupts message must be sent. A second phase
 * puts a top-grade demonic piece in each of the four armour slots, clears the effects and heals
 * him. It then expects no damage and no poison, but a further morality drop. pond() builds the
 * three by three pond that the creature test also uses, and clear() removes poison and wither. The
 * finally block strips the armour, moves the player to a fresh spot and resets his health, effects
 * and morality.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Stepping into demonic liquid: it burns, poisons and corrupts a player; demonic armour keeps the harm off but not the corruption. */
class DemonicLiquidTest {

    @Test
    void aPlayerWadingInDemonicLiquidIsHurtPoisonedAndCorruptedUnlessHeWearsDemonicArmour() {
        ServerPlayer player = Game.player();
        EquipmentSlot[] armour = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        try {
            // Effects are cleared and health filled first, so the assertions below only see what
            // the pond does.
            clear(player);
            player.m_21153_(player.m_21233_());
            MoralityHelper.setMorality(player, 0);
            BlockPos pond = pond(WaterGrade.TOP);
            stand(pond.m_7918_(1, 0, 1), 0.0F, 0.0F);
            // The mark taken before ticking limits the message check to what was sent during this
            // phase.
            int mark = PondKit.mark();
            Game.host().tick(21);
            assertTrue(player.m_21223_() < player.m_21233_(), "hurt");
            assertNotNull(player.m_21124_(MobEffects.f_19614_), "poisoned");
            assertNotNull(player.m_21124_(MobEffects.f_19615_), "a top grade withers too");
            assertTrue(MoralityHelper.morality(player) < 0, "corrupted");
            assertTrue(PondKit.told(mark).stream().anyMatch(m -> Game.says(m, "message.teldavo_realm_expansion.demonic.corrupts")), "told");

            // all four pieces of demonic armour: no harm, but the morality still drains
            ItemStack[] worn = {new ItemStack(SpiritualGear.demonicOf(Items.f_42468_, WaterGrade.TOP)),
                    new ItemStack(SpiritualGear.demonicOf(Items.f_42469_, WaterGrade.TOP)),
                    new ItemStack(SpiritualGear.demonicOf(Items.f_42470_, WaterGrade.TOP)),
                    new ItemStack(SpiritualGear.demonicOf(Items.f_42471_, WaterGrade.TOP))};
            // Items are paired with slots by index: head, chest, legs, feet.
            for (int i = 0; i < 4; i++) player.m_8061_(armour[i], worn[i]);
            clear(player);
            player.m_21153_(player.m_21233_());
            // Morality is read after the first phase's drop, so the next assertion asks for a
            // further drop, not merely a value below zero.
            int morality = MoralityHelper.morality(player);
            Game.host().tick(21);
            // Full health after 21 ticks means the armour kept off all damage.
            assertEquals(player.m_21233_(), player.m_21223_(), "unhurt");
            assertNull(player.m_21124_(MobEffects.f_19614_));
            assertTrue(MoralityHelper.morality(player) < morality);
        } finally {
            for (EquipmentSlot slot : armour) player.m_8061_(slot, ItemStack.f_41583_);
            // The player is moved off the pond before the cleanup, so the liquid cannot apply its
            // effects again.
            stand(Game.freshSpot(), 0.0F, 0.0F);
            clear(player);
            player.m_20095_();
            player.m_21153_(player.m_21233_());
            MoralityHelper.setMorality(player, 0);
        }
    }

    /** A three by three pond of demonic liquid in spirit obsidian, at a fresh spot. */
    static BlockPos pond(WaterGrade grade) {
        // PondKit.pond lays the basin for the grade and returns its corner; fill then places the
        // liquid from that corner to two blocks further along x and z, which makes three by three.
        BlockPos pond = PondKit.pond(level(), Game.freshSpot(), 3, 3, grade);
        PondKit.fill(level(), pond, pond.m_7918_(2, 0, 2), DemonicLiquid.set(grade).block().get().m_49966_());
        return pond;
    }

    private static void clear(ServerPlayer player) {
        player.m_21195_(MobEffects.f_19614_);
        player.m_21195_(MobEffects.f_19615_);
    }
}
