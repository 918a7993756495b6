/*
 * Steeps a vanilla golden apple in an immortal-grade pool until it turns into the immortal apple.
 * A Golden Core player then eats from a stack of two. The first bite must raise cultivation
 * progress and put the item on cooldown. The second bite must leave progress unchanged.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A golden apple steeped in immortal water becomes an immortal apple: qi once a day, then it must wait. */
class ImmortalAppleTest {

    @Test
    void theAppleIsSteepedAndGivesQiOnceADay() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.IMMORTAL, 1);
        ItemEntity apple = PlayerActs.drop(level, pond, new ItemStack(ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("minecraft:golden_apple"))));
        // STEEP_TICKS plus two ticks gives the infusion its full time and one spare tick.
        Game.host().tick(Infusion.STEEP_TICKS + 2);
        assertEquals(ImmortalApple.APPLE.get(), apple.m_32055_().m_41720_());

        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.GOLDEN_CORE);
        // A stack of two leaves a second apple for the repeat bite.
        ItemStack eaten = new ItemStack(ImmortalApple.APPLE.get(), 2);
        eaten.m_41671_(level, player);
        long once = data.getCultivationProgress();
        assertTrue(once > 0);
        // The cooldown is checked on the item, so it blocks every stack of the apple, not just
        // this one.
        assertTrue(player.m_36335_().m_41519_(ImmortalApple.APPLE.get()), "the apple waits a day");
        // The second bite comes in the same tick as the first, so the cooldown must still be
        // active and the progress must stay at its earlier value.
        eaten.m_41671_(level, player);
        assertEquals(once, data.getCultivationProgress(), "no more qi the same day");
    }
}
