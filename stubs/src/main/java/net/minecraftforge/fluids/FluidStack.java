/* Stand-in for Forge's FluidStack (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids;

public class FluidStack {
}
