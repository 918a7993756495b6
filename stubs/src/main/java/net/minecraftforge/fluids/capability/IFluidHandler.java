/* Stand-in for Forge's IFluidHandler (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids.capability;

public class IFluidHandler {
    public static class FluidAction {
    }
}
