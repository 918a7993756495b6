/* Stand-in for Forge's IFluidHandler (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }

    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    /** Returns the amount taken in (or that would be, when simulating). */
    int fill(FluidStack resource, FluidAction action);

    /** Takes out up to resource's amount of that fluid. */
    FluidStack drain(FluidStack resource, FluidAction action);

    /** Takes out up to maxDrain of whatever is held. */
    FluidStack drain(int maxDrain, FluidAction action);
}
