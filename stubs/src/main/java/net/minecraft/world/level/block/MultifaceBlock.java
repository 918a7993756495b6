/* Stand-in for Minecraft's MultifaceBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A growth that clings to any of the six faces around it (glow lichen, vines of the deep). */
public abstract class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = new EnumMap<>(Direction.class);

    static {
        FACES.put(Direction.UP, BlockStateProperties.f_61366_);
        FACES.put(Direction.DOWN, BlockStateProperties.f_61367_);
        FACES.put(Direction.NORTH, BlockStateProperties.f_61368_);
        FACES.put(Direction.EAST, BlockStateProperties.f_61369_);
        FACES.put(Direction.SOUTH, BlockStateProperties.f_61370_);
        FACES.put(Direction.WEST, BlockStateProperties.f_61371_);
    }

    protected MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState none = m_49966_();
        for (BooleanProperty face : FACES.values()) none = none.m_61124_(face, false);
        m_49959_(none);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction side : Direction.values()) builder.m_61104_(FACES.get(side));
    }

    public static BooleanProperty m_153933_(Direction face) {
        return FACES.get(face);
    }

    public static boolean m_153900_(BlockState state, Direction face) {
        BooleanProperty property = m_153933_(face);
        return state.m_61138_(property) && state.m_61143_(property);
    }

    /** Whether the block on that side gives a full face to cling to. */
    public static boolean m_153829_(BlockGetter level, Direction face, BlockPos pos, BlockState state) {
        return Block.m_49918_(state.m_60812_(level, pos), face.m_122424_());
    }

    /** Whether any face is held. */
    protected static boolean hasAnyFace(BlockState state) {
        for (Direction side : Direction.values()) {
            if (m_153900_(state, side)) return true;
        }
        return false;
    }
}
