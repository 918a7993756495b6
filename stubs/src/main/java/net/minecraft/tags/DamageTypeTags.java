/* Stand-in for Minecraft's DamageTypeTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The game's damage type tags the mod names (IS_LIGHTNING, BYPASSES_INVULNERABILITY); their members come from the game's tag files. */
public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    public static final TagKey<DamageType> f_268725_ = bind("is_lightning");
    public static final TagKey<DamageType> f_268738_ = bind("bypasses_invulnerability");

    private static TagKey<DamageType> bind(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
