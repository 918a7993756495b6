/* Stand-in for Minecraft's FluidTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** The game's fluid tags the mod names; f_13131_ is water and f_13132_ lava. */
public final class FluidTags {
    private FluidTags() {
    }

    public static final TagKey<Fluid> f_13131_ = bind("water");
    public static final TagKey<Fluid> f_13132_ = bind("lava");

    /** Forge's create: the tag of that id */
    public static TagKey<Fluid> create(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_257020_, id);
    }

    private static TagKey<Fluid> bind(String name) {
        return TagKey.m_203882_(Registries.f_257020_, new ResourceLocation("minecraft", name));
    }
}
