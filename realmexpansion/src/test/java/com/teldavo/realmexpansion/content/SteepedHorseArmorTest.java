/*
 * Steeps vanilla iron horse armour and a low diamond steeped piece together in high water. The
 * iron becomes the high iron piece, whose protection is iron's scaled by
 * WaterGrade.HIGH.gearScale(), rounded and at least 1. The low diamond piece is raised to the high
 * diamond piece.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Horse armour steeped in the ponds: the grade's piece, its protection scaled by the grade. */
class SteepedHorseArmorTest {

    @BeforeAll
    static void boot() {
        Game.host();
    }

    @Test
    void horseArmourSteepsAndProtectsByItsGrade() {
        HorseArmorItem iron = (HorseArmorItem) SteepingKit.item("minecraft:iron_horse_armor");
        List<ItemStack> out = SteepingKit.steep(WaterGrade.HIGH, new ItemStack(iron),
                new ItemStack(SteepingKit.item("teldavo_realm_expansion:" + SteepedHorseArmor.Rules.idOf(WaterGrade.LOW, "diamond_horse_armor"))));
        HorseArmorItem steeped = (HorseArmorItem) out.get(0).m_41720_();
        assertSame(SteepingKit.item("teldavo_realm_expansion:" + SteepedHorseArmor.Rules.idOf(WaterGrade.HIGH, "iron_horse_armor")), steeped);
        // Rounded, then floored at 1: 5 × 1.5 = 7.5 rounds to 8, and a scale small enough to round
        // to 0 still expects 1.
        assertEquals(Math.max(1, Math.round(iron.m_41368_() * WaterGrade.HIGH.gearScale())), steeped.m_41368_());
        assertSame(SteepingKit.item("teldavo_realm_expansion:" + SteepedHorseArmor.Rules.idOf(WaterGrade.HIGH, "diamond_horse_armor")), out.get(1).m_41720_());
    }
}
