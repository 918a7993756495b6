/* Stand-in for Minecraft's SwordItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends Item {
    /** BASE_ATTACK_DAMAGE_UUID */
    static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");

    private final Tier tier;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
        // The attack speed argument is dropped and only a damage modifier is built, whereas
        // Minecraft's sword also adds an attack speed modifier.
        this.modifiers = weapon(attackDamage + tier.m_6631_());
    }

    /** The main-hand blow a weapon adds to the attack damage. */
    static Multimap<Attribute, AttributeModifier> weapon(double damage) {
        return ImmutableMultimap.of(Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID,
                "Weapon modifier", damage, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : ImmutableMultimap.of();
    }

    @Override
    public int m_6473_() {
        return tier.m_6601_();
    }
}
