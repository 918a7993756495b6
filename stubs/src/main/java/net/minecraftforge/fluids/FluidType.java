/* Stand-in for Forge's FluidType (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids;

public class FluidType {
    public static class Properties {
    }
}
