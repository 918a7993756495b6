/* Stand-in for Forge's ForgeMod (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.registries.RegistryObject;

/** Forge's own entries: the empty, water and lava fluid types and the gravity attribute, made and registered on first use. */
public class ForgeMod {
    public static final RegistryObject<FluidType> EMPTY_TYPE = RegistryObject.create(
            new ResourceLocation("forge", "empty"), RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES));
    public static final RegistryObject<FluidType> WATER_TYPE = RegistryObject.create(
            new ResourceLocation("forge", "water"), RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES));
    public static final RegistryObject<FluidType> LAVA_TYPE = RegistryObject.create(
            new ResourceLocation("forge", "lava"), RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES));
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = RegistryObject.create(
            new ResourceLocation("forge", "entity_gravity"), ForgeRegistries.ATTRIBUTES);

    static {
        RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES).register(EMPTY_TYPE.getId(),
                new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air").motionScale(1D)
                        .canPushEntity(false).canSwim(false).canDrown(false).fallDistanceModifier(1F)));
        // Unlike Forge, which registers these types through deferred registration during the
        // registry events, this stub registers all three, plus the gravity attribute, directly in
        // a static block when the class first loads. Its water and lava types also carry no bucket
        // sounds, which Forge gives them.
        RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES).register(WATER_TYPE.getId(),
                new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water")
                        .fallDistanceModifier(0F).canExtinguish(true).canConvertToSource(true).supportsBoating(true).canHydrate(true)));
        RegistryManager.ACTIVE.getRegistry(ForgeRegistries.Keys.FLUID_TYPES).register(LAVA_TYPE.getId(),
                new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava")
                        .canSwim(false).canDrown(false).lightLevel(15).density(3000).viscosity(6000).temperature(1300)));
        ForgeRegistries.ATTRIBUTES.register(ENTITY_GRAVITY.getId(), new RangedAttribute("forge.entity_gravity", 0.08D, -8.0D, 8.0D));
    }
}
