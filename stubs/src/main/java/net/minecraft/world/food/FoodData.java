/* Stand-in for Minecraft's FoodData (plain stand-in written from the mod's callers). */
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** eat: nutrition fills the bar, saturation up to the food level. */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    /** needsFood */
    public boolean m_38721_() {
        return foodLevel < 20;
    }

    /** getFoodLevel */
    public int m_38702_() {
        return foodLevel;
    }

    public void m_38705_(int level) {
        this.foodLevel = level;
    }

    /** getSaturationLevel */
    public float m_38722_() {
        return saturationLevel;
    }

    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }

    /** setExhaustion */
    public void m_150378_(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }
}
