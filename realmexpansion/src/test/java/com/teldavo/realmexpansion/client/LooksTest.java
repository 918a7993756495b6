/*
 * Checks what the client registers at start for looks: block-entity and entity renderers, item and
 * block tints, item property functions and fluid tints. The helpers reach the registered tables
 * through the host's client side and the Forge fluid extensions. Tests compare values across
 * grades rather than pinning exact colours, so changing a colour leaves them passing as long as
 * the grades still differ.
 */
package com.teldavo.realmexpansion.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.content.AirGauge;
import com.teldavo.realmexpansion.content.DemonicLiquid;
import com.teldavo.realmexpansion.content.DilutedWater;
import com.teldavo.realmexpansion.content.RisenEssence;
import com.teldavo.realmexpansion.content.RuinedWater;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.SteepedKit;
import com.teldavo.realmexpansion.content.TreeLooks;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.Map;

import launcher.ClientSide;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Renderers, tints and fluid looks: registered with the game at client start, and what each gives. */
class LooksTest {

    static ClientSide client() {
        return Game.host().clientSide;
    }

    /**
     * Fetches the tint the mod registered for item and calls it on a fresh stack at tint index 0.
     * If no tint was registered, the test fails with the item named.
     */
    static int tint(Item item) {
        ItemColor colour = client().itemColours.colors().get(item);
        assertNotNull(colour, "no tint for " + item);
        return colour.m_92671_(new ItemStack(item), 0);
    }

    /**
     * Reads the fluid type's tint through its client extension. Water types that got no extension
     * of their own would give the default colour here.
     */
    static int fluidTint(FluidType type) {
        return IClientFluidTypeExtensions.of(type).getTintColor();
    }

    @Test
    void theGaugeAndTheRisenEssenceHaveTheirRenderers() {
        // A lookup of null means the renderer was never registered for that block-entity or entity
        // type.
        assertNotNull(client().renderers.blockEntityRenderers().get(AirGauge.ENTITY.get()));
        assertNotNull(client().renderers.entityRenderers().get(RisenEssence.TYPE.get()));
    }

    @Test
    void gradedItemsAndBlocksAreTintedByTheirGrade() {
        Map<Item, ItemColor> items = client().itemColours.colors();
        // These are lower bounds only (more than 20 items, more than 5 blocks), so adding tints
        // never breaks these counts.
        assertTrue(items.size() > 20, "tinted items: " + items.size());
        assertTrue(client().blockColours.colors().size() > 5, "tinted blocks: " + client().blockColours.colors().size());
        // The same base item steeped at the lowest and highest grades must give different tints.
        int low = tint(SpiritualGear.steep(Items.f_42388_, WaterGrade.LOW));
        int immortal = tint(SpiritualGear.steep(Items.f_42388_, WaterGrade.IMMORTAL));
        assertNotEquals(low, immortal);
        // every tint the mod registered answers for its own item
        for (Map.Entry<Item, ItemColor> entry : items.entrySet()) {
            // The result is thrown away; the call only has to return, and an exception would fail
            // the test.
            entry.getValue().m_92671_(new ItemStack(entry.getKey()), 0);
        }
        assertNotNull(SpiritStoneLevels.item(1, 1));
    }

    @Test
    void elementalWoodShowsTheLookItKeepsAndASteepedRodItsCastLine() {
        // The host is started before the item property table is read.
        Game.host();
        ResourceLocation wood = new ResourceLocation("teldavo_realm_expansion", "wood");
        Item log = SpiritualLand.LOG_ITEMS.get(SpiritualLand.Element.values()[0]).get();
        ClampedItemPropertyFunction look = ItemProperties.m_117829_(log, wood);
        assertNotNull(look);
        ItemStack birch = SpiritualLand.LookItem.with(log, "wood", TreeLooks.Wood.BIRCH_LOG.id());
        // The property gives the look's ordinal divided by 64; a look with ordinal 3, for example,
        // would read 3 / 64 = 0.046875.
        assertEquals(TreeLooks.Wood.BIRCH_LOG.ordinal() / 64f, look.m_142187_(birch, null, null, 0));
        assertEquals(0f, look.m_142187_(new ItemStack(log), null, null, 0), "no look kept: the first");

        // Takes the first steeped-kit item that is a fishing rod. orElseThrow fails the test if
        // the kit has none.
        Item rod = SteepedKit.items().stream().map(RegistryObject::get).filter(i -> i instanceof FishingRodItem).findFirst().orElseThrow();
        ClampedItemPropertyFunction cast = ItemProperties.m_117829_(rod, new ResourceLocation("cast"));
        Player me = Minecraft.m_91087_().f_91074_;
        ItemStack held = new ItemStack(rod);
        // The rod goes into the main hand and is taken out again in finally.
        me.m_21008_(InteractionHand.MAIN_HAND, held);
        try {
            assertEquals(0f, cast.m_142187_(held, null, me, 0), "line in");
            // Putting a new hook into this field is what turns the property from 0 to 1. finally
            // sets the field back to null.
            me.f_36083_ = new FishingHook(me, me.m_9236_(), 0, 0);
            assertEquals(1f, cast.m_142187_(held, null, me, 0), "line out");
        } finally {
            me.f_36083_ = null;
            me.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void theWatersLookTheirGrade() {
        // Spiritual water at the lowest and highest grades must tint differently, and so must the
        // demonic liquid at LOW and IMMORTAL.
        int inferior = fluidTint(SpiritualWater.set(WaterGrade.INFERIOR).type().get());
        int immortal = fluidTint(SpiritualWater.set(WaterGrade.IMMORTAL).type().get());
        assertNotEquals(inferior, immortal);
        assertNotEquals(fluidTint(DemonicLiquid.set(WaterGrade.LOW).source().get().getFluidType()),
                fluidTint(DemonicLiquid.set(WaterGrade.IMMORTAL).source().get().getFluidType()));
        // 0xFFFFFFFF is opaque white, the plain untinted colour. The diluted and ruined waters
        // must each have a tint of their own.
        assertNotEquals(0xFFFFFFFF, fluidTint(DilutedWater.set(WaterGrade.MID).type().get()));
        assertNotEquals(0xFFFFFFFF, fluidTint(RuinedWater.set(0).source().get().getFluidType()));
        assertNotNull(IClientFluidTypeExtensions.of(DilutedWater.set(WaterGrade.MID).type().get()).getStillTexture());
    }
}
