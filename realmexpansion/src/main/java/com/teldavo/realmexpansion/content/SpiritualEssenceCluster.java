/*
 * Defines the crystal block, with a FACING and STAGE state whose box and light come from
 * SpiritualEssence.Rules. It removes itself when the block behind it can no longer hold it. FACING
 * points away from the support, so the support sits one step opposite FACING;
 * SpiritualEssence.faces uses the same rule to recognise a cluster as OWN.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The crystal cluster the pond grows on a face of spirit obsidian. Four stages, each a
 * larger box; the light rises with the {@linkplain SpiritualEssence.Rules#light stage}.
 * It breaks when its supporting face goes.
 */
public final class SpiritualEssenceCluster extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * The upper bound is Rules.GROWN, so the property and stepTo's ceiling always agree.
     */
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, SpiritualEssence.Rules.GROWN);

    private static final float HARDNESS = 1.5f;

    /**
     * Indexed [stage][direction ordinal] and built once, so shape lookups allocate nothing.
     */
    private static final VoxelShape[][] SHAPES = new VoxelShape[SpiritualEssence.Rules.STAGES][Direction.values().length];

    static {
        for (int stage = 0; stage < SpiritualEssence.Rules.STAGES; stage++) {
            int height = SpiritualEssence.Rules.height(stage);
            int inset = SpiritualEssence.Rules.inset(stage);
            // far is the opposite edge: stage 0 with inset 4 spans 4..12 across and rises 3 px.
            int far = 16 - inset;
            // Each box sits flush against the support. UP stands on the cell floor (y 0..height),
            // DOWN hangs from the top, NORTH rests against the south wall (z 16-height..16), and
            // so on for each side.
            SHAPES[stage][Direction.UP.ordinal()] = m_49796_(inset, 0, inset, far, height, far);
            SHAPES[stage][Direction.DOWN.ordinal()] = m_49796_(inset, 16 - height, inset, far, 16, far);
            SHAPES[stage][Direction.NORTH.ordinal()] = m_49796_(inset, inset, 16 - height, far, far, 16);
            SHAPES[stage][Direction.SOUTH.ordinal()] = m_49796_(inset, inset, 0, far, far, height);
            SHAPES[stage][Direction.EAST.ordinal()] = m_49796_(0, inset, inset, height, far, far);
            SHAPES[stage][Direction.WEST.ordinal()] = m_49796_(16 - height, inset, inset, 16, far, far);
        }
    }

    SpiritualEssenceCluster() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283942_)
                .m_280606_()
                .m_60955_()
                .m_60918_(SoundType.f_154655_)
                .m_60978_(HARDNESS)
                .m_60953_(state -> SpiritualEssence.Rules.light(state.m_61143_(STAGE)))
                .m_278166_(PushReaction.DESTROY));
        // The default is UP and fully grown, so a cluster placed by hand starts at its last stage;
        // only FACING is changed at placement.
        this.m_49959_(this.m_49965_().m_61090_()
                .m_61124_(FACING, Direction.UP)
                .m_61124_(STAGE, SpiritualEssence.Rules.GROWN));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, STAGE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The lookup relies on STAGE staying in 0..GROWN, which the property range guarantees.
        return SHAPES[state.m_61143_(STAGE)][state.m_61143_(FACING).ordinal()];
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(FACING);
        BlockPos support = pos.m_121945_(facing.m_122424_());
        // The support is the block opposite FACING, and it must pass the face check toward FACING.
        return level.m_8055_(support).m_60783_(level, support, facing);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction from, BlockState neighbor, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Survival is rechecked only when the support side changes; on failure the returned state
        // replaces the cluster.
        if (from == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, from, neighbor, level, pos, neighborPos);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_43719_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring turn only FACING; the stage is kept.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }
}
