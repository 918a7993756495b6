/* Stand-in for Minecraft's BiomeTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** The game's biome tags the mod names; their ids here are the field names, as no tag list is loaded. */
public final class BiomeTags {
    private BiomeTags() {
    }

    public static final TagKey<Biome> f_207602_ = bind("f_207602_");
    public static final TagKey<Biome> f_207603_ = bind("f_207603_");
    public static final TagKey<Biome> f_207604_ = bind("f_207604_");
    public static final TagKey<Biome> f_207605_ = bind("f_207605_");
    public static final TagKey<Biome> f_207606_ = bind("f_207606_");
    public static final TagKey<Biome> f_207607_ = bind("f_207607_");
    public static final TagKey<Biome> f_207609_ = bind("f_207609_");
    public static final TagKey<Biome> f_207610_ = bind("f_207610_");
    public static final TagKey<Biome> f_207611_ = bind("f_207611_");
    public static final TagKey<Biome> f_207612_ = bind("f_207612_");
    public static final TagKey<Biome> f_215816_ = bind("f_215816_");
    public static final TagKey<Biome> f_215818_ = bind("f_215818_");

    private static TagKey<Biome> bind(String name) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
