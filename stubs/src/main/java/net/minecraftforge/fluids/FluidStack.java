/* Stand-in for Forge's FluidStack (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/** An amount (in millibuckets) of one fluid, with an optional tag. */
public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private int amount;
    private CompoundTag tag;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public FluidStack(Fluid fluid, int amount, CompoundTag tag) {
        this(fluid, amount);
        if (tag != null) this.tag = tag.m_6426_();
    }

    public FluidStack(FluidStack stack, int amount) {
        this(stack.getFluid(), amount, stack.tag);
    }

    /** Reads a stack written by writeToNBT; EMPTY when the fluid is unknown. */
    public static FluidStack loadFluidStackFromNBT(CompoundTag nbt) {
        if (nbt == null || !nbt.m_128425_("FluidName", 8)) return EMPTY;
        ResourceLocation name = new ResourceLocation(nbt.m_128461_("FluidName"));
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(name);
        if (fluid == null || fluid == Fluids.f_76191_) return EMPTY;
        FluidStack stack = new FluidStack(fluid, nbt.m_128451_("Amount"));
        if (nbt.m_128425_("Tag", 10)) stack.tag = nbt.m_128469_("Tag");
        return stack;
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        nbt.m_128359_("FluidName", ForgeRegistries.FLUIDS.getKey(getFluid()).toString());
        nbt.m_128405_("Amount", amount);
        if (tag != null) nbt.m_128365_("Tag", tag);
        return nbt;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.f_76191_ : fluid;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid == null || fluid == Fluids.f_76191_;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void grow(int amount) {
        this.amount += amount;
    }

    public void shrink(int amount) {
        this.amount -= amount;
    }

    public String getTranslationKey() {
        return getFluid().getFluidType().getDescriptionId(this);
    }

    public Component getDisplayName() {
        return Component.m_237115_(getTranslationKey());
    }

    public FluidStack copy() {
        return new FluidStack(getFluid(), amount, tag);
    }

    /** Same fluid and same tag (amounts may differ). */
    public boolean isFluidEqual(FluidStack other) {
        // Forge's FluidStack also overrides equals with this same-fluid, same-tag test, but this
        // stub does not, so equals here compares identity only.
        return getFluid() == other.getFluid() && Objects.equals(tag, other.tag);
    }

    @Override
    public String toString() {
        return getAmount() + "mb " + ForgeRegistries.FLUIDS.getKey(getFluid());
    }
}
