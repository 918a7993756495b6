/* Stand-in for Minecraft's ArmorMaterials (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Minecraft also has a TURTLE material, which this stub lacks.
 */
public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[]{1, 3, 2, 1}, 15, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42454_)),
    CHAIN("chainmail", 15, new int[]{2, 5, 4, 1}, 12, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42416_)),
    IRON("iron", 15, new int[]{2, 6, 5, 2}, 9, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.f_42416_)),
    GOLD("gold", 7, new int[]{2, 5, 3, 1}, 25, 0.0F, 0.0F, () -> Ingredient.m_43929_(Items.GOLD_INGOT)),
    DIAMOND("diamond", 33, new int[]{3, 8, 6, 3}, 10, 2.0F, 0.0F, () -> Ingredient.m_43929_(Items.DIAMOND)),
    NETHERITE("netherite", 37, new int[]{3, 8, 6, 3}, 15, 3.0F, 0.1F, () -> Ingredient.m_43929_(Items.NETHERITE_INGOT));

    /** Durability of each piece before the material's multiplier, by ArmorItem.Type order. */
    private static final int[] HEALTH_BY_TYPE = {11, 16, 15, 13};

    private final String name;
    private final int durabilityMultiplier;
    private final int[] defenseByType;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Ingredient> repairIngredient;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defenseByType, int enchantmentValue, float toughness,
                   float knockbackResistance, Supplier<Ingredient> repairIngredient) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defenseByType = defenseByType;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return HEALTH_BY_TYPE[type.ordinal()] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defenseByType[type.ordinal()];
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    /** getEquipSound: no sounds are played here. */
    @Override
    public SoundEvent m_7344_() {
        // Minecraft returns each material's armor equip sound here, while this stub gives null.
        return null;
    }

    @Override
    public Ingredient m_6230_() {
        return repairIngredient.get();
    }

    @Override
    public String m_6082_() {
        return name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
