/* Stand-in for Forge's FluidInteractionRegistry (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids;

public class FluidInteractionRegistry {
    public static class InteractionInformation {
    }
}
