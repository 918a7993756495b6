/*
 * Steeps two bread in supreme water and expects both to come out as supreme steeped bread. One is
 * then given to the shared player, who eats it. The test checks that one bread is left in his
 * hand, that bread's five is added to the 10 set beforehand, that cultivation progress rises from
 * 0 by the bread's qi, capped at his maximum, and that the qi message was sent since the mark.
 * Last, immortal water must have no golden apple to steep into.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Food steeped in the ponds: eaten, it feeds as the plain food does and gives qi besides. */
class SteepedFoodTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void breadSteepsAndEatingItGivesQi() {
        List<ItemStack> out = SteepingKit.steep(WaterGrade.SUPREME, new ItemStack(SteepingKit.item("minecraft:bread"), 2));
        Item bread = SteepingKit.item("teldavo_realm_expansion:" + SteepedFood.Rules.idOf(WaterGrade.SUPREME, "bread"));
        assertSame(bread, out.get(0).m_41720_());
        assertEquals(2, out.get(0).m_41613_());

        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        ServerPlayer player = SteepingKit.stand(level, at, out.get(0).m_41777_());
        // Set to 10 so that the 15 expected below is exactly bread's five more.
        player.m_36324_().m_38705_(10);
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        data.setCultivationProgress(0L);
        // Taken before eating so that toldSince only sees messages caused by this meal.
        int mark = SteepingKit.mark();
        int qi = SteepedFood.qiOf((SteepedFood.SteepedFoodItem) bread);
        assertTrue(qi > 0);

        bread.m_7203_(level, player, InteractionHand.MAIN_HAND);
        // The use call starts the eating, and 40 ticks then pass before anything is checked.
        Game.host().tick(40);

        assertEquals(1, player.m_21205_().m_41613_());
        assertEquals(15, player.m_36324_().m_38702_(), "bread feeds five");
        // Capped because progress can't pass the maximum: with qi 500 and a maximum of 300, the
        // expected value is 300.
        assertEquals(Math.min(qi, data.getMaxCultivation()), data.getCultivationProgress());
        assertTrue(SteepingKit.toldSince(mark).contains("message.teldavo_realm_expansion.steeped_food.qi"));
        assertNull(SteepedFood.Rules.steepInto("minecraft", "golden_apple", WaterGrade.IMMORTAL), "immortal water steeps no golden apple");
    }
}
