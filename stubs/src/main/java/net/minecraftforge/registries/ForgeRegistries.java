/* Stand-in for Forge's ForgeRegistries (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;

/** Forge's names for the game registries; each reads and writes Minecraft's registry of that name. */
public class ForgeRegistries {
    /**
     * In this stub each field wraps a lookup made on first use; in Forge these are ForgeRegistry
     * objects made when the class loads.
     */
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.named("block");
    public static final IForgeRegistry<Fluid> FLUIDS = RegistryManager.named("fluid");
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.named("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = RegistryManager.named("mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.named("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.named("entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.named("block_entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = RegistryManager.named("particle_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.named("menu");
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = RegistryManager.named("recipe_serializer");
    public static final IForgeRegistry<Feature<?>> FEATURES = RegistryManager.named("worldgen/feature");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = RegistryManager.named("attribute");

    /**
     * Only the fluid type key is here, while Forge's Keys holds a key for each registry.
     */
    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES = ResourceKey.m_135788_(new ResourceLocation("forge", "fluid_type"));
    }
}
