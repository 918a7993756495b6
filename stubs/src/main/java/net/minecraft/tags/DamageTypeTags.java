/* Stand-in for Minecraft's DamageTypeTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** The game's damage type tags the mod names; their ids here are the field names, as no tag list is loaded. */
public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    public static final TagKey<DamageType> f_268725_ = bind("f_268725_");
    public static final TagKey<DamageType> f_268738_ = bind("f_268738_");

    private static TagKey<DamageType> bind(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
