/* Stand-in for Forge's BlockEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.level;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A player is about to break a block; cancelling keeps it. */
    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity placed a block; cancelling takes it back. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    /** A block changed and tells its neighbours on these sides; cancelling stops the updates. */
    @Cancelable
    public static class NeighborNotifyEvent extends BlockEvent {
        private final EnumSet<Direction> notifiedSides;

        public NeighborNotifyEvent(Level level, BlockPos pos, BlockState state, EnumSet<Direction> notifiedSides) {
            super(level, pos, state);
            this.notifiedSides = notifiedSides;
        }

        public EnumSet<Direction> getNotifiedSides() {
            return notifiedSides;
        }
    }

    /** Fluid flowing into a block makes a new one (lava meeting water); the new state is placed. */
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockState newState;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
            this.newState = state;
        }

        public BlockState getNewState() {
            return newState;
        }
    }

    /** A crop is about to grow: ALLOW forces the step, DENY stops it, DEFAULT leaves it to chance. */
    public static class CropGrowEvent extends BlockEvent {
        public CropGrowEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        public static class Pre extends CropGrowEvent {
            public Pre(Level level, BlockPos pos, BlockState state) {
                super(level, pos, state);
            }
        }
    }

    /** A tool is about to change a block (tilling, flattening, stripping); the final state is used. */
    @Cancelable
    public static class BlockToolModificationEvent extends BlockEvent {
        private final Player player;
        private final ItemStack heldItemStack;
        private final ToolAction toolAction;
        private BlockState state;

        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos, BlockState originalState, Player player,
                                          ItemStack heldItemStack, ToolAction toolAction) {
            super(level, pos, originalState);
            this.player = player;
            this.heldItemStack = heldItemStack;
            this.state = originalState;
            this.toolAction = toolAction;
        }

        public Player getPlayer() {
            return player;
        }

        public ItemStack getHeldItemStack() {
            return heldItemStack;
        }

        public ToolAction getToolAction() {
            return toolAction;
        }

        public void setFinalState(BlockState finalState) {
            state = finalState;
        }

        public BlockState getFinalState() {
            return state;
        }
    }
}
