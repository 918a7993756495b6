/* Stand-in for Minecraft's BlockState (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state;

import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block; the questions asked of it are answered by its block and the block's properties. */
public class BlockState extends StateHolder<Block, BlockState> {
    /** A state written as its block id with its property values, as "minecraft:oak_log[axis=y]". */
    public static final Codec<BlockState> f_61039_ = Codec.STRING.flatXmap(BlockState::parse,
            state -> DataResult.success(state.written()));

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    /**
     * This stub reads and writes a block state as one string such as "minecraft:oak_log[axis=y]",
     * unlike Minecraft, whose state codec uses a record with a Name field and a Properties map.
     */
    private static DataResult<BlockState> parse(String text) {
        int open = text.indexOf('[');
        String id = open < 0 ? text : text.substring(0, open);
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Block block = key == null ? null : BuiltInRegistries.f_256975_.m_7745_(key);
        if (block == null || !key.equals(BuiltInRegistries.f_256975_.m_7981_(block))) {
            return DataResult.error(() -> "Unknown block " + id);
        }
        BlockState state = block.m_49966_();
        if (open >= 0) {
            String inside = text.substring(open + 1, text.endsWith("]") ? text.length() - 1 : text.length());
            for (String pair : inside.split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                Property<?> property = block.m_49965_().m_61081_(kv[0].trim());
                if (property == null || kv.length < 2) return DataResult.error(() -> "Bad property " + pair + " of " + id);
                BlockState next = with(state, property, kv[1].trim());
                if (next == null) return DataResult.error(() -> "Bad value in " + pair + " of " + id);
                state = next;
            }
        }
        return DataResult.success(state);
    }

    private String written() {
        StringBuilder out = new StringBuilder(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(f_61112_)));
        String values = toString();
        int open = values.indexOf('[');
        if (open >= 0) out.append(values.substring(open));
        return out.toString();
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(null);
    }

    public Block m_60734_() {
        return f_61112_;
    }

    private BlockBehaviour.Properties props() {
        return f_61112_.f_60439_;
    }

    public boolean m_60713_(Block block) {
        return f_61112_ == block;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return BuiltInRegistries.f_256975_.m_263177_(f_61112_).m_203656_(tag);
    }

    public boolean m_60795_() {
        return props().isAir;
    }

    public FluidState m_60819_() {
        return f_61112_.m_5888_(this);
    }

    public boolean m_155947_() {
        return f_61112_ instanceof EntityBlock;
    }

    public boolean m_60823_() {
        return f_61112_.m_6724_(this);
    }

    /** randomTick */
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
        f_61112_.m_213898_(this, level, pos, random);
    }

    /** tick: a scheduled tick */
    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) {
        f_61112_.m_213897_(this, level, pos, random);
    }

    /**
     * Forge: the state a tool turns this one into, or null: the tool-modification event may change or cancel
     * it; otherwise the block decides.
     */
    public BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext context,
            net.minecraftforge.common.ToolAction action, boolean simulate) {
        net.minecraftforge.event.level.BlockEvent.BlockToolModificationEvent event =
                new net.minecraftforge.event.level.BlockEvent.BlockToolModificationEvent(context.m_43725_(),
                        context.m_8083_(), this, context.m_43723_(), context.m_43722_(), action);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return null;
        if (event.getFinalState() != this) return event.getFinalState();
        return f_61112_.getToolModifiedState(this, context, action, simulate);
    }

    /** entityInside */
    public void m_60682_(Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        f_61112_.m_7892_(this, level, pos, entity);
    }

    public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moved) {
        f_61112_.m_6807_(this, level, pos, old, moved);
    }

    public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moved) {
        f_61112_.m_6810_(this, level, pos, next, moved);
    }

    public BlockState m_60728_(Direction from, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return f_61112_.m_7417_(this, from, neighbour, level, pos, neighbourPos);
    }

    public void m_60690_(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {
        f_61112_.m_6861_(this, level, pos, from, fromPos, moved);
    }

    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return f_61112_.m_7898_(this, level, pos);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return props().destroyTime;
    }

    public int m_60791_() {
        return props().lightEmission.applyAsInt(this);
    }

    public PushReaction m_60811_() {
        return props().pushReaction;
    }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_61112_.m_5940_(this, level, pos, context);
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return m_60651_(level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_61112_.m_5939_(this, level, pos, context);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return m_60742_(level, pos, CollisionContext.m_82749_());
    }

    /** A full opaque cube. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        // The full-cube test here uses the outline shape, while Minecraft tests the block's
        // occlusion shape, which some blocks give differently.
        return props().canOcclude && Block.m_49916_(m_60808_(level, pos));
    }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
        return Block.m_49918_(m_60812_(level, pos), side);
    }

    public BlockState m_60717_(Rotation rotation) {
        return f_61112_.m_6843_(this, rotation);
    }

    public boolean m_60722_(Fluid fluid) {
        return f_61112_.m_5946_(this, fluid);
    }

    public boolean m_247087_() {
        return props().replaceable;
    }

    public boolean m_278200_() {
        return props().ignitedByLava;
    }

    /** Solid for movement: forced either way, else judged by the bounds of the collision shape. */
    public boolean m_280296_() {
        if (props().forceSolidOn) return true;
        if (props().forceSolidOff) return false;
        VoxelShape shape = m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
        if (shape.m_83281_()) return false;
        double minX = 1, minY = 1, minZ = 1, maxX = 0, maxY = 0, maxZ = 0;
        for (AABB box : shape.m_83299_()) {
            minX = Math.min(minX, box.f_82288_);
            minY = Math.min(minY, box.f_82289_);
            minZ = Math.min(minZ, box.f_82290_);
            maxX = Math.max(maxX, box.f_82291_);
            maxY = Math.max(maxY, box.f_82292_);
            maxZ = Math.max(maxZ, box.f_82293_);
        }
        return ((maxX - minX) + (maxY - minY) + (maxZ - minZ)) / 3.0 >= 0.7291666666666666 || maxY - minY >= 1.0;
    }
}
