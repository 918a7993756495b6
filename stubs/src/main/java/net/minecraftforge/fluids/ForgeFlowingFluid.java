/* Stand-in for Forge's ForgeFlowingFluid (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids;

public class ForgeFlowingFluid {
    public static class Flowing {
    }
    public static class Properties {
    }
    public static class Source {
    }
}
