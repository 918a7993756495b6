/* Stand-in for Minecraft's DiggerItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The mining-tag checks are left out: the tool's tier, durability and blow are kept. */
public class DiggerItem extends Item {
    private final Tier tier;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
        this.modifiers = SwordItem.weapon(attackDamage + tier.m_6631_());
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
