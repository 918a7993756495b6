/* Stand-in for Minecraft's FluidState (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

/** One state of a fluid; its questions are answered by the fluid. */
public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid fluid, Map<Property<?>, Comparable<?>> values) {
        super(fluid, values);
    }

    public Fluid m_76152_() {
        return f_61112_;
    }

    public boolean m_76170_() {
        return f_61112_.m_7444_(this);
    }

    public boolean m_76178_() {
        // Emptiness here means being the registered empty fluid; Minecraft asks the fluid itself
        // whether it is empty.
        return f_61112_ == Fluids.f_76191_;
    }

    public int m_76186_() {
        return f_61112_.m_7430_(this);
    }

    public BlockState m_76188_() {
        return f_61112_.m_5804_(this);
    }

    public boolean m_192917_(Fluid fluid) {
        return f_61112_ == fluid;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return f_61112_.m_205067_(tag);
    }

    public boolean m_76158_(BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        return f_61112_.m_5486_(this, level, pos, fluid, direction);
    }

    public void m_76163_(Level level, BlockPos pos) {
        f_61112_.m_213812_(level, pos, this);
    }
}
