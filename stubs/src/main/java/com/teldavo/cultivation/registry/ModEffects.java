/* Stand-in for the base mod teldavo_cultivation's ModEffects (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.registry;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The pill effects: blood burn (strength bought with health), clear mind (wards off harm), divine stride (speed). */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, ModItems.MOD_ID);

    public static final RegistryObject<MobEffect> BLOOD_BURN = EFFECTS.register("blood_burn",
            () -> new Effect(MobEffectCategory.BENEFICIAL, 0xB0202A));
    public static final RegistryObject<MobEffect> CLEAR_MIND = EFFECTS.register("clear_mind",
            () -> new Effect(MobEffectCategory.BENEFICIAL, 0x9FE8F0));
    public static final RegistryObject<MobEffect> DIVINE_STRIDE = EFFECTS.register("divine_stride",
            () -> new Effect(MobEffectCategory.BENEFICIAL, 0xF0D060));

    private ModEffects() {
    }

    private static final class Effect extends MobEffect {
        private Effect(MobEffectCategory category, int colour) {
            super(category, colour);
        }
    }

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
