/* Stand-in for Minecraft's GlowLichenBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Glow lichen: lit while it holds any face; bone meal spreads it to a free face beside it. */
public class GlowLichenBlock extends MultifaceBlock implements BonemealableBlock {
    private static final BooleanProperty f_153282_ = BlockStateProperties.f_61362_;

    public GlowLichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_153282_, false));
    }

    public static ToIntFunction<BlockState> m_181222_(int light) {
        return state -> MultifaceBlock.hasAnyFace(state) ? light : 0;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(f_153282_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_153282_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    /**
     * Minecraft also counts spreading onto faces in neighbouring positions; this stub only checks
     * for free faces within this same block.
     */
    @Override
    public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
        for (Direction side : Direction.values()) {
            if (!m_153900_(state, side) && m_153829_(level, side, pos.m_121945_(side), level.m_8055_(pos.m_121945_(side)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    /**
     * Minecraft's bone meal can spread lichen into a neighbouring position, creating new lichen
     * there; this stub only adds one free face to this same block.
     */
    @Override
    public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        Direction[] sides = Direction.values();
        int start = random.m_188503_(sides.length);
        for (int i = 0; i < sides.length; i++) {
            Direction side = sides[(start + i) % sides.length];
            if (!m_153900_(state, side) && m_153829_(level, side, pos.m_121945_(side), level.m_8055_(pos.m_121945_(side)))) {
                level.m_7731_(pos, state.m_61124_(m_153933_(side), true), 2);
                return;
            }
        }
    }
}
