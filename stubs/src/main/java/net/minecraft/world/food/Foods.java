/* Stand-in for Minecraft's Foods (plain stand-in written from the mod's callers). */
package net.minecraft.world.food;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Foods {
    /** GOLDEN_APPLE */
    public static final FoodProperties f_38830_ = new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F)
            .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 100, 1), 1.0F)
            .effect(() -> new MobEffectInstance(MobEffects.f_19617_, 2400, 0), 1.0F)
            .m_38765_().m_38767_();
}
