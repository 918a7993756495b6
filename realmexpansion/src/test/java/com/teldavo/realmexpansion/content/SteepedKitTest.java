/*
 * Steeps shears, flint and steel and a fishing rod in mid water and expects each to become its mid
 * piece, named by SteepedKit.Rules.KINDS. It checks that the dispenser behaviour registered for
 * the steeped shears is the shears behaviour. The steeped flint is then used by a right-click
 * event posted on TNT beside the player, which must cancel the event, clear the TNT and wear the
 * flint by one. Last, a dispenser fires another copy of the flint forward and wears it by one.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.ShearsDispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shears, flint and steel and fishing rod steeped in the ponds; the steeped flint lights TNT and dispensers use the steeped shears. */
class SteepedKitTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void theKitSteepsAndASteepedFlintLightsTnt() {
        List<ItemStack> out = SteepingKit.steep(WaterGrade.MID, new ItemStack(SteepingKit.item("minecraft:shears")),
                new ItemStack(SteepingKit.item("minecraft:flint_and_steel")), new ItemStack(SteepingKit.item("minecraft:fishing_rod")));
        // Outputs are matched by index against KINDS, so the stacks given to steep must keep the
        // order of KINDS' first three entries.
        for (int i = 0; i < 3; i++) {
            assertSame(SteepingKit.item("teldavo_realm_expansion:" + SteepedKit.Rules.idOf(WaterGrade.MID, SteepedKit.Rules.KINDS.get(i))), out.get(i).m_41720_());
        }
        Item shears = out.get(0).m_41720_();
        assertTrue(DispenserBlock.f_52661_.get(shears) instanceof ShearsDispenseItemBehavior, "a dispenser shears with steeped shears");

        ServerLevel level = SteepingKit.level();
        BlockPos at = SteepingKit.ground(level, Blocks.f_50652_);
        BlockPos tnt = at.m_7918_(1, 0, 0);
        level.m_7731_(tnt, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "tnt")).m_49966_(), 3);
        ItemStack flint = out.get(1).m_41777_();
        ServerPlayer player = SteepingKit.stand(level, at, flint);
        // Built by hand and posted straight to the Forge bus, with the hit on the TNT's west face.
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, tnt,
                new BlockHitResult(Vec3.m_82512_(tnt), Direction.WEST, tnt, false));
        // Forge's post returns true when the event was cancelled, so a handler must have taken
        // over the click.
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertTrue(level.m_8055_(tnt).m_60795_(), "the TNT is lit and gone from its place");
        assertEquals(1, player.m_21205_().m_41773_());

        // a dispenser uses the steeped flint as the plain one: it lights the empty place before it
        BlockPos front = at.m_7918_(0, 1, 2);
        ItemStack dispensed = out.get(1).m_41777_();
        // The dispenser is placed one block north of front and faces south, so what it fires lands
        // in front.
        PondKit.dispense(level, front.m_7918_(0, 0, -1), Direction.SOUTH, dispensed);
        assertSame(Blocks.f_50083_, level.m_8055_(front).m_60734_());
        assertEquals(1, dispensed.m_41773_(), "and wears by one");
    }
}
