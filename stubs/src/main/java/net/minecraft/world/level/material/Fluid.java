/* Stand-in for Minecraft's Fluid (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.fluids.FluidType;

/** A kind of fluid with its states; its block form and its bucket. */
public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> f_76144_;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        m_7180_(builder);
        this.f_76144_ = builder.m_61101_(Fluid::m_76145_, FluidState::new);
        m_76142_(f_76144_.m_61090_());
    }

    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    public StateDefinition<Fluid, FluidState> m_76144_() {
        return f_76144_;
    }

    protected final void m_76142_(FluidState state) {
        this.defaultFluidState = state;
    }

    public final FluidState m_76145_() {
        return defaultFluidState;
    }

    public abstract Item m_6859_();

    protected void m_213812_(Level level, BlockPos pos, FluidState state) {
    }

    protected abstract boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction);

    public abstract int m_6718_(LevelReader level);

    protected abstract BlockState m_5804_(FluidState state);

    public abstract boolean m_7444_(FluidState state);

    public abstract int m_7430_(FluidState state);

    public boolean m_6212_(Fluid fluid) {
        return fluid == this;
    }

    /** Forge: the fluid type that holds this fluid's physical qualities. */
    public FluidType getFluidType() {
        // Any fluid that does not override this gets the empty type here; Forge maps the vanilla
        // fluids to their own types and throws for any other fluid.
        return ForgeMod.EMPTY_TYPE.get();
    }

    public boolean m_205067_(TagKey<Fluid> tag) {
        return BuiltInRegistries.f_257020_.m_263177_(this).m_203656_(tag);
    }
}
