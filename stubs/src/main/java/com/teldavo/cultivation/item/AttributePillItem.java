/* Stand-in for the base mod teldavo_cultivation's AttributePillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.world.item.Item;

/** Raises one zhenyuan attribute. */
public class AttributePillItem extends PillItem {
    /** Pill families and the attribute each raises. */
    public enum Family {
        SINEW(CultivationData.ZhenyuanAttr.CONSTITUTION),
        BODY_FORGING(CultivationData.ZhenyuanAttr.PHYSIQUE),
        LIGHTNESS(CultivationData.ZhenyuanAttr.AGILITY),
        SPELL_NURTURE(CultivationData.ZhenyuanAttr.SPELL_POWER),
        SEA_EXPANSION(CultivationData.ZhenyuanAttr.QI_SEA);

        private final CultivationData.ZhenyuanAttr attribute;

        Family(CultivationData.ZhenyuanAttr attribute) {
            this.attribute = attribute;
        }

        public CultivationData.ZhenyuanAttr attribute() {
            return attribute;
        }
    }

    private final Family family;
    private final int effectAmount;

    public AttributePillItem(Item.Properties properties, Family family, int effectAmount) {
        super(properties, 0);
        this.family = family;
        this.effectAmount = effectAmount;
    }

    public Family family() {
        return family;
    }

    public int effectAmount() {
        return effectAmount;
    }
}
