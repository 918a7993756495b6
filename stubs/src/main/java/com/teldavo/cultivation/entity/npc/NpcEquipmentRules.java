/* Stand-in for the base mod teldavo_cultivation's NpcEquipmentRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import com.teldavo.cultivation.item.equipment.TreasureEquipment;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/** Which held items an NPC treats as its fighting gear. */
public final class NpcEquipmentRules {
    public enum Kind {
        NONE, WEAPON, ARMOR, TREASURE
    }

    private NpcEquipmentRules() {
    }

    public static Kind kind(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return Kind.NONE;
        if (stack.m_41720_() instanceof TreasureEquipment) return Kind.TREASURE;
        if (stack.m_41720_() instanceof SwordItem) return Kind.WEAPON;
        if (stack.m_41720_() instanceof ArmorItem) return Kind.ARMOR;
        return Kind.NONE;
    }
}
