/* Stand-in for Minecraft's ChestBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A single chest holding its items in a chest block entity. */
public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_51480_ = BlockStateProperties.f_61362_;
    protected final Supplier<BlockEntityType<? extends ChestBlockEntity>> f_51481_;

    public ChestBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> type) {
        super(properties);
        this.f_51481_ = type;
        m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51480_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Unlike Minecraft's chest, there is no chest type property, so two chests never join into
        // a double chest.
        builder.m_61104_(f_51478_, f_51480_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Placement never sets waterlogged here, unlike Minecraft.
        return m_49966_().m_61124_(f_51478_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return f_51481_.get().m_155264_(pos, state);
    }
}
