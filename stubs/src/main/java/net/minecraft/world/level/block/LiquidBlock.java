/* Stand-in for Minecraft's LiquidBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidInteractionRegistry;

/**
 * The block form of a fluid. LEVEL 0 is a source; 1..7 flowing, thinner as it rises; 8 and up falling. Placed or
 * told of a change, it first meets its neighbours (Forge's fluid interactions), else schedules the fluid's tick.
 */
public class LiquidBlock extends Block implements BucketPickup {
    public static final IntegerProperty f_54688_ = IntegerProperty.m_61631_("level", 0, 15);
    private final Supplier<? extends FlowingFluid> supplier;

    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.supplier = fluid;
        m_49959_(m_49966_().m_61124_(f_54688_, 0));
    }

    public FlowingFluid getFluid() {
        return supplier.get();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54688_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always returns the empty shape, so nothing collides with or stands on the liquid in this
        // stub. In the game, a still source block gives a thin top surface to a mob that can stand
        // on that fluid and is above it.
        return Shapes.m_83040_();
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        int level = state.m_61143_(f_54688_);
        FlowingFluid fluid = getFluid();
        if (level == 0) return fluid.m_76068_(false);
        return level >= 8 ? fluid.m_75953_(8, true) : fluid.m_75953_(8 - level, false);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        if (!FluidInteractionRegistry.canInteract(level, pos)) {
            level.m_186469_(pos, state.m_60819_().m_76152_(), getFluid().m_6718_(level));
        }
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction from, BlockState neighbour, LevelAccessor level, BlockPos pos,
            BlockPos neighbourPos) {
        if (state.m_60819_().m_76170_() || neighbour.m_60819_().m_76170_()) {
            level.m_186469_(pos, state.m_60819_().m_76152_(), getFluid().m_6718_(level));
        }
        return state;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {
        if (!FluidInteractionRegistry.canInteract(level, pos)) {
            level.m_186469_(pos, state.m_60819_().m_76152_(), getFluid().m_6718_(level));
        }
    }

    @Override
    public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
        if (state.m_61143_(f_54688_) != 0) return ItemStack.f_41583_;
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        return new ItemStack(getFluid().m_6859_());
    }
}
