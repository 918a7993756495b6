package com.teldavo.realmexpansion.content;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The "qi absorption" status effect: a beneficial marker that does nothing by
 * itself and only shows that qi is being absorbed.
 */
public final class QiAbsorption {
    private QiAbsorption() {}

    /** The effect's colour. */
    public static final int COLOUR = 0x3FE0B0;

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "teldavo_realm_expansion");

    public static final RegistryObject<MobEffect> QI_ABSORPTION =
            EFFECTS.register("qi_absorption", Badge::new);

    /** A marker effect that never ticks. */
    private static final class Badge extends MobEffect {
        private Badge() {
            super(MobEffectCategory.BENEFICIAL, COLOUR);
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            return false;
        }
    }

    /** An ambient instance without particles but with an icon, {@code ticks} long. */
    public static MobEffectInstance badge(int amplifier, int ticks) {
        return new MobEffectInstance(QI_ABSORPTION.get(), ticks, Math.max(0, amplifier), true, false, true);
    }

    public static void register(IEventBus modEventBus) {
        EFFECTS.register(modEventBus);
    }
}
