/* Stand-in for Minecraft's Fluids (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Fluids {
    public static final Fluid f_76191_ = register("empty", new EmptyFluid());
    public static final FlowingFluid f_76192_ = register("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid f_76193_ = register("water", new WaterFluid.Source());
    public static final FlowingFluid f_76194_ = register("flowing_lava", new LavaFluid.Flowing());
    public static final FlowingFluid f_76195_ = register("lava", new LavaFluid.Source());

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.m_122961_(BuiltInRegistries.f_257020_, id, fluid);
    }
}
