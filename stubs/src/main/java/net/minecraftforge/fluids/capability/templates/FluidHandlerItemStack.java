/* Stand-in for Forge's FluidHandlerItemStack (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids.capability.templates;

public class FluidHandlerItemStack {
}
