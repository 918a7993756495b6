/*
 * Registers the blood-seal talisman, a damageable item with USES uses, and decides whether a
 * carried talisman turns a beast away. carried finds the first talisman with damage still below
 * its maximum, and turnsAway damages it by one and reports true.
 * BeastBloodHunger.nearestCultivator calls turnsAway while choosing prey. register must be given
 * the mod event bus, which both registers the item and adds it to the creative tab.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The blood-seal talisman: while a player carries one with uses left, a
 * cultivating beast looking for prey turns away from them, spending one use.
 */
public final class BloodSeal {
    private BloodSeal() {}

    public static final String USE_KEY = "tooltip.teldavo_realm_expansion.blood_seal_talisman.use";
    public static final String THIEF_KEY = "tooltip.teldavo_realm_expansion.blood_seal_talisman.thief";

    /** Pure rules. */
    public static final class Rules {
        private Rules() {}

        /** Uses of one talisman. */
        public static final int USES = 100;

        /** Whether a seal still has a use left. */
        public static boolean seals(int damage, int uses) {
            // Example: with 100 uses, damage 99 still seals and damage 100 does not; a stack with
            // zero uses never seals.
            return uses > 0 && damage < uses;
        }
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final RegistryObject<Item> TALISMAN = ITEMS.register("blood_seal_talisman", TalismanItem::new);

    public static final class TalismanItem extends Item {
        public TalismanItem() {
            // USES becomes the item's maximum damage, which carried and the tooltip later read
            // back.
            super(new Properties().m_41503_(Rules.USES).m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            // remaining uses out of the maximum
            lines.add(Component.m_237110_(USE_KEY, stack.m_41776_() - stack.m_41773_(), stack.m_41776_())
                    .m_130940_(ChatFormatting.GOLD));
            // The thief line is shown whatever uses remain.
            lines.add(Component.m_237115_(THIEF_KEY).m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /**
     * The first talisman a player carries that still has a use left, or an empty stack.
     */
    public static ItemStack carried(Player player) {
        // For a null player, or before the item is registered, nothing counts as carried.
        if (player == null || !TALISMAN.isPresent()) return ItemStack.f_41583_;
        Item talisman = TALISMAN.get();
        // main inventory first, then the offhand
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // A worn-out talisman is skipped, so a later one that still has uses is found.
            if (stack.m_150930_(talisman) && Rules.seals(stack.m_41773_(), stack.m_41776_())) return stack;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(talisman) && Rules.seals(stack.m_41773_(), stack.m_41776_())) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Spends one use of a carried seal. True means the beast turns away from the player.
     */
    public static boolean turnsAway(Player player) {
        ItemStack talisman = carried(player);
        if (talisman.m_41619_()) return false;
        // The break callback does nothing; only the damage itself is applied.
        talisman.m_41622_(1, player, owner -> {});
        return true;
    }

    /** Adds the talisman to the mod's creative tab. */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key matches SpiritualWater's tab receives the talisman.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(TALISMAN);
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(BloodSeal::fillCreativeTab);
    }
}
