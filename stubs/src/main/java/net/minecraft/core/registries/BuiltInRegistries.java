/* Stand-in for Minecraft's BuiltInRegistries (plain stand-in written from the mod's callers). */
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Lifecycle;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.material.Fluid;

/**
 * The registries the game fills from code. They start empty here; whoever registers the game's and
 * the mods' objects puts them in with {@link Registry#m_122965_}. {@link #f_257047_} finds a registry
 * by its key's location.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** REGISTRY */
    public static final MappedRegistry<Registry<?>> f_257047_ =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("root")), Lifecycle.stable());

    /** BLOCK */
    public static final Registry<Block> f_256975_ = make(Registries.BLOCK);
    /**
     * BLOCK, FLUID and ITEM are plain mapped registries here; in the game they are defaulted
     * registries, where looking up an unknown id gives air for blocks and items and empty for
     * fluids.
     */
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    /** FLUID */
    public static final Registry<Fluid> f_257020_ = make(Registries.f_257020_);
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = make(Registries.f_256894_);
    /**
     * This one is plain here too, while the game's entity type registry is defaulted and falls
     * back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.f_256939_);
    /** BLOCK_ENTITY_TYPE */
    public static final Registry<BlockEntityType<?>> f_257049_ = make(Registries.f_257049_);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(Registries.RECIPE_SERIALIZER);
    public static final Registry<Feature<?>> FEATURE = make(Registries.FEATURE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.f_279569_);
    public static final Registry<PlacementModifierType<?>> PLACEMENT_MODIFIER_TYPE = make(Registries.f_256843_);
    public static final Registry<Codec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = make(Registries.f_256746_);
    public static final Registry<Codec<? extends BiomeSource>> BIOME_SOURCE = make(Registries.f_256826_);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = make(Registries.f_256938_);

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> make(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, Lifecycle.stable());
        f_257047_.m_255290_((ResourceKey) ResourceKey.m_135785_((ResourceKey) f_257047_.m_123023_(), key.m_135782_()),
                registry, Lifecycle.stable());
        return registry;
    }
}
