/*
 * Covers the woken aura's qi drain, its falling asleep when the main hand is emptied, and its
 * sweep on an attack. Both tests start from bearer(), which builds a golden-core cultivator with
 * full qi and a held item and wakes the aura through the toggle packet. Each test undoes its own
 * setup: the drain test resets the cultivation data, and the sweep test toggles the aura back and
 * removes its mobs in a finally block. This keeps shared player state from leaking into other
 * tests.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.network.AuraTogglePacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

/** The weapon aura, once woken: it drinks qi as it burns, sweeps the arc when its bearer strikes, and sleeps without a blade. */
class WeaponAuraTest {

    /** A golden-core cultivator with a sword and full qi, the aura woken by its key. */
    private static ServerPlayer bearer() {
        // The toggle packet is sent only after realm, qi and the held item are set, and the assert
        // confirms that it woke the aura.
        ServerPlayer player = MortalActs.freshPlayer();
        CultivationData data = MortalActs.freshData(player);
        data.setRealm(Realm.GOLDEN_CORE);
        data.setCurrentQi(data.getMaxQi());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        RealmExpansionNetwork.sendToServer(new AuraTogglePacket());
        assertTrue(WeaponAura.awake(player));
        return player;
    }

    @Test
    void theAwakeAuraDrinksQiUntilTheBladeIsPutAway() {
        ServerPlayer player = bearer();
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        long full = data.getCurrentQi();
        // Ticking exactly costEvery ticks should take one cost step, so the expected qi is full
        // minus Rules.cost(full, costPercent).
        Game.host().tick(AuraNumbers.costEvery);
        assertEquals(full - WeaponAura.Rules.cost(full, AuraNumbers.costPercent), data.getCurrentQi());

        // The message count is taken before the hand is emptied, so toldSince sees only what was
        // said after it.
        int before = player.receivedMessages().size();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Game.host().tick(1);
        assertFalse(WeaponAura.awake(player));
        assertTrue(MortalActs.toldSince(player, before).contains(Game.text("message.teldavo_realm_expansion.aura.sleeps")));
        MortalActs.freshData(player);
    }

    @Test
    void aStrikeSweepsTheOthersInTheArcButNotTheOneStruckNorThoseBehind() {
        ServerPlayer player = bearer();
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        // All three mobs are placed along z: struck 2 ahead, beside 3 ahead and 0.5 aside, behind
        // 3 back. The arc should reach only those in front.
        Shulker struck = MortalActs.mobAt(player.m_284548_(), x, y, z + 2);
        Shulker beside = MortalActs.mobAt(player.m_284548_(), x + 0.5, y, z + 3);
        Shulker behind = MortalActs.mobAt(player.m_284548_(), x, y, z - 3);
        try {
            // Only the attack event is posted and no ordinary hit is dealt, so a struck mob at
            // full health shows that the sweep skips its own target.
            MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, struck));
            assertEquals(struck.m_21233_(), struck.m_21223_(), "the struck one takes only the ordinary hit");
            assertTrue(beside.m_21223_() < beside.m_21233_());
            assertEquals(behind.m_21233_(), behind.m_21223_());
        } finally {
            struck.m_146870_();
            beside.m_146870_();
            behind.m_146870_();
            // A second toggle puts the aura back to sleep for later tests.
            RealmExpansionNetwork.sendToServer(new AuraTogglePacket());
            MortalActs.freshData(player);
        }
    }
}
