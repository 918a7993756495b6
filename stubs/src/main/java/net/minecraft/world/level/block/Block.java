/* Stand-in for Minecraft's Block (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;
import net.minecraftforge.common.ToolAction;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_OF_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.m_142535_(fallDistance, 1.0F, entity.m_269291_().m_268989_());
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    @Override
    public Item m_5456_() {
        return Item.m_41439_(this);
    }

    public String m_7705_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
            descriptionId = id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    /** Forge: whether a plant of the given kind may grow on this block's face. */
    public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing,
            IPlantable plantable) {
        // Forge's default also handles desert, nether, cave, water and beach plants and asks a
        // BushBlock's own rule; here those give false.
        if (facing != Direction.UP) return false;
        PlantType type = plantable.getPlantType(level, pos.m_121945_(facing));
        if (PlantType.CROP.equals(type)) return state.m_60713_(Blocks.f_50093_);
        if (PlantType.PLAINS.equals(type)) {
            return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_)
                    || state.m_60713_(Blocks.f_50599_) || state.m_60713_(Blocks.f_50093_);
        }
        return false;
    }

    /** Forge: fire lit on this block; nothing happens by default. */
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
    }

    /** Forge: the state a tool turns this one into; none by default. */
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ToolAction toolAction,
            boolean simulate) {
        // Forge's default returns the stripped, scraped, unwaxed or flattened state when the tool
        // can do that; this stub never does.
        return null;
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * Minecraft compares the whole shape with a full block, so several boxes filling it together
     * also count.
     */
    public static boolean m_49916_(VoxelShape shape) {
        for (AABB box : shape.m_83299_()) {
            if (box.f_82288_ <= 0 && box.f_82289_ <= 0 && box.f_82290_ <= 0 && box.f_82291_ >= 1 && box.f_82292_ >= 1
                    && box.f_82293_ >= 1) {
                return true;
            }
        }
        return false;
    }

    /** Whether one box of the shape covers the whole face on the given side. */
    public static boolean m_49918_(VoxelShape shape, Direction side) {
        int sx = side.m_122429_(), sy = side.m_122430_(), sz = side.m_122431_();
        for (AABB box : shape.m_83299_()) {
            boolean touches = sx > 0 ? box.f_82291_ >= 1 : sx < 0 ? box.f_82288_ <= 0
                    : sy > 0 ? box.f_82292_ >= 1 : sy < 0 ? box.f_82289_ <= 0
                    : sz > 0 ? box.f_82293_ >= 1 : box.f_82290_ <= 0;
            boolean spansX = sx != 0 || (box.f_82288_ <= 0 && box.f_82291_ >= 1);
            boolean spansY = sy != 0 || (box.f_82289_ <= 0 && box.f_82292_ >= 1);
            boolean spansZ = sz != 0 || (box.f_82290_ <= 0 && box.f_82293_ >= 1);
            if (touches && spansX && spansY && spansZ) return true;
        }
        return false;
    }

    /** The number of a state; states are numbered as they are first asked for. */
    public static synchronized int m_49956_(BlockState state) {
        if (state == null) return 0;
        // Minecraft takes ids from a table filled at registration; here they follow call order and
        // can differ between runs.
        Integer id = ID_OF_STATE.get(state);
        if (id == null) {
            id = STATE_BY_ID.size();
            STATE_BY_ID.add(state);
            ID_OF_STATE.put(state, id);
        }
        return id;
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also drops nothing when the doTileDrops game rule is off; this stub ignores
        // it.
        if (level.f_46443_ || stack.m_41619_()) return;
        RandomSource random = level.f_46441_;
        double x = pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (random.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32060_();
        level.m_7967_(item);
    }

    /** Drops what the block gives when it is broken. */
    public static void m_49950_(BlockState state, Level level, BlockPos pos) {
        // Minecraft's overload passes no block entity; this stub looks one up.
        m_49892_(state, level, pos, state.m_155947_() ? level.m_7702_(pos) : null);
    }

    public static void m_49892_(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity) {
        if (!(level instanceof ServerLevel server)) return;
        LootParams.Builder params = new LootParams.Builder(server).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287289_(LootContextParams.f_81461_, state).m_287289_(LootContextParams.f_81462_, blockEntity);
        // Minecraft then calls spawnAfterBreak; this stub does not.
        for (ItemStack drop : state.m_60734_().m_49635_(state, params)) m_49840_(server, pos, drop);
    }

    /** The new state; entities standing in the way are left where they are. */
    public static BlockState m_49897_(BlockState from, BlockState to, LevelAccessor level, BlockPos pos) {
        // Minecraft pushes such entities up out of the new shape.
        return to;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
